// Stand-in for the quexin pickmedialib library: one picked media entry.
package com.quexin.pickmedialib;

public class l {
    private final String path;

    public l(String path) {
        this.path = path;
    }

    /** The file path of the picked media. */
    public String l() {
        return path;
    }
}
