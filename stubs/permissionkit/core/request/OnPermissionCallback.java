// Stand-in for the permissionkit library: the result of a permission request.
package permissionkit.core.request;

import java.util.List;

public interface OnPermissionCallback {
    /** granted: the granted permissions; all: true when every requested one was granted. */
    void onGranted(List<String> granted, boolean all);

    /** denied: the refused permissions; never: true when the system will not ask again. */
    void onDenied(List<String> denied, boolean never);
}
