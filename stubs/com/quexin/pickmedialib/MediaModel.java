// Stand-in for the quexin pickmedialib library: one picked media entry.
package com.quexin.pickmedialib;

public class MediaModel {
    private final String path;

    public MediaModel(String path) {
        this.path = path;
    }

    /** The file path of the picked media. */
    public String getPath() {
        return path;
    }
}
