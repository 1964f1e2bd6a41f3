// Stand-in for the lib.screenrecord library: told when a screen recording ends.
package lib.screenrecord.core.callback;

import java.io.File;

public class MediaRecorderCallback {
    /** The recording was finished into this file. */
    public void onSuccess(File file) {
    }

    /** The recording could not be made. */
    public void onFail() {
    }
}
