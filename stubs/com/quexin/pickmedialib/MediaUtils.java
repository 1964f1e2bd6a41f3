// Stand-in for the quexin pickmedialib library: media-scan requests and mm:ss time text.
package com.quexin.pickmedialib;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.Locale;

public class MediaUtils {
    /** Asks the media scanner to (re)scan the file so galleries see it. */
    public static void refreshMedia(Context context, String path) {
        if (context == null || path == null) return;
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static void refreshSystemMedia(Context context, String path) {
        refreshMedia(context, path);
    }

    /** Milliseconds as "mm:ss". */
    public static String formatDuration(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
