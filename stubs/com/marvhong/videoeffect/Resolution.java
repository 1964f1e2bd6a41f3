// Stand-in for the videoeffect library (com.marvhong.videoeffect): an output frame size.
package com.marvhong.videoeffect;

public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
