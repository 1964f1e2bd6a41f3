// Stand-in for an obfuscated permission helper (e.c.a.j_2): tells whether a permission is granted.
package e.c.a;

import android.content.Context;

import lib.permission.core.PermissionChecker;

public class j_2 {
    public static boolean d(Context context, String permission) {
        return PermissionChecker.hasPermission(context, permission);
    }
}
