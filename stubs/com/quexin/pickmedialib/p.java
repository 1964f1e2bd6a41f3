// Stand-in for the quexin pickmedialib library: the result of one media-pick request.
package com.quexin.pickmedialib;

import java.util.ArrayList;
import java.util.List;

public class p {
    private final List<l> picked = new ArrayList<>();
    private final int requestValue;

    public p(List<l> picked, int requestValue) {
        if (picked != null) this.picked.addAll(picked);
        this.requestValue = requestValue;
    }

    /** True when something was picked. */
    public boolean d() {
        return !picked.isEmpty();
    }

    /** The picked entries. */
    public List<l> c() {
        return picked;
    }

    /** The value given to {@link o#s(int)}. */
    public int b() {
        return requestValue;
    }
}
