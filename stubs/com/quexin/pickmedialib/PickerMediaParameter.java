// Stand-in for the quexin pickmedialib library: the parameters of one media-pick request.
package com.quexin.pickmedialib;

public class PickerMediaParameter {
    boolean videoOnly;
    int requestCode;

    /** Asks for videos only. */
    public PickerMediaParameter video() {
        videoOnly = true;
        return this;
    }

    /** A value carried through to the result ({@link PickerMediaResult#getRequestCode()}). */
    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }
}
