// Stand-in for the quexin pickmedialib library: removes a file's entry from the MediaStore.
package com.quexin.pickmedialib;

import android.content.Context;
import android.provider.MediaStore;

public class MediaStoreUtils {
    public static void removeFromMediaStore(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception ignored) {
            // nothing indexed or no access: nothing to remove
        }
    }
}
