// Stand-in for the quexin pickmedialib library (obfuscated name): media scan of one file.
package com.quexin.pickmedialib;

import android.content.Context;

public class m {
    public static void m(Context context, String path) {
        MediaUtils.refreshMedia(context, path);
    }
}
