// Stand-in for the quexin pickmedialib library: the parameters of one media-pick request.
package com.quexin.pickmedialib;

public class o {
    boolean videoOnly;
    int requestValue;

    /** Asks for videos only. */
    public o t() {
        videoOnly = true;
        return this;
    }

    /** A value carried through to the result ({@link p#b()}). */
    public o s(int value) {
        requestValue = value;
        return this;
    }
}
