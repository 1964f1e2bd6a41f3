// Stand-in for the videoeffect library (com.marvhong.videoeffect): per filter type its name string
// and its icon.
package com.marvhong.videoeffect.helper;

import com.marvhong.videoeffect.FilterType;
import com.marvhong.videoeffect.R;

public final class FilterTypeHelper {
    /** Indexed by FilterType.ordinal(). */
    private static final int[] NAMES = {R.string.filter_none, R.string.filter_invert, R.string.filter_sepia,
            R.string.filter_blackandwhite, R.string.filter_temperature, R.string.filter_overlay,
            R.string.filter_barrelblur, R.string.filter_posterize, R.string.filter_contrast, R.string.filter_gamma,
            R.string.filter_hue, R.string.filter_crossprocess, R.string.filter_grayscale,
            R.string.filter_cgacolorspace};
    private static final int[] ICONS = {R.mipmap.filter_none, R.mipmap.filter_invert, R.mipmap.filter_sepia,
            R.mipmap.filter_blackandwhite, R.mipmap.filter_temperature, R.mipmap.filter_overlay,
            R.mipmap.filter_barrelblur, R.mipmap.filter_posterize, R.mipmap.filter_contrast, R.mipmap.filter_gamma,
            R.mipmap.filter_hue, R.mipmap.filter_crossprocess, R.mipmap.filter_grayscale,
            R.mipmap.filter_cgacolorspace};

    private FilterTypeHelper() {
    }

    /** The string resource of the filter's name. */
    public static int getFilterNameRes(FilterType type) {
        return NAMES[type.ordinal()];
    }

    /** The icon (mipmap) resource of the filter. */
    public static int getFilterIconRes(FilterType type) {
        return ICONS[type.ordinal()];
    }
}
