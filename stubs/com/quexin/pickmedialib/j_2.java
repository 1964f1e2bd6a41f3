// Stand-in for the quexin pickmedialib library (obfuscated name): deletes a file.
package com.quexin.pickmedialib;

public class j_2 {
    public static boolean d(String path) {
        return FileUtils.deleteFile(path);
    }
}
