// Stand-in for the NiceVideoPlayer library's time helper: formats a millisecond count as "mm:ss".
package com.xiao.nicevideoplayer;

import java.util.Locale;

public final class c {

    private c() {
    }

    /** Milliseconds as "mm:ss" (minutes are not wrapped into hours). */
    public static String a(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
