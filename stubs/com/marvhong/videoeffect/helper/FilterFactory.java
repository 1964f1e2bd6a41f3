// Stand-in for the videoeffect library (com.marvhong.videoeffect): creates the filter of a type.
package com.marvhong.videoeffect.helper;

import com.marvhong.videoeffect.filter.GlFilter;
import com.marvhong.videoeffect.FilterType;

public final class FilterFactory {
    private FilterFactory() {
    }

    public static GlFilter createFilter(FilterType type) {
        return new GlFilter(type);
    }
}
