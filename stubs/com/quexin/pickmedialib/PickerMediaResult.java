// Stand-in for the quexin pickmedialib library: the result of one media-pick request.
package com.quexin.pickmedialib;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaResult {
    private final List<MediaModel> picked = new ArrayList<>();
    private final int requestCode;

    public PickerMediaResult(List<MediaModel> picked, int requestCode) {
        if (picked != null) this.picked.addAll(picked);
        this.requestCode = requestCode;
    }

    /** True when something was picked. */
    public boolean isPicked() {
        return !picked.isEmpty();
    }

    /** The picked entries. */
    public List<MediaModel> getResultData() {
        return picked;
    }

    /** The value given to {@link PickerMediaParameter#requestCode(int)}. */
    public int getRequestCode() {
        return requestCode;
    }
}
