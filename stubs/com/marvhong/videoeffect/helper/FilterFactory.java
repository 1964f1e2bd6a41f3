// Stand-in for the videoeffect library (com.marvhong.videoeffect): creates the filter of a type
// (the same as i.a.c).
package com.marvhong.videoeffect.helper;

import com.marvhong.videoeffect.filter.GlFilter;
import com.marvhong.videoeffect.i.a;
import com.marvhong.videoeffect.i.b;

public final class FilterFactory {
    private FilterFactory() {
    }

    public static GlFilter createFilter(b type) {
        return a.c(type);
    }
}
