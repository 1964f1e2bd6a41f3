// Stand-in for the videoeffect library (com.marvhong.videoeffect): the filter types, in list order.
package com.marvhong.videoeffect;

public enum FilterType {
    NONE, INVERT, SEPIA, BLACKANDWHITE, TEMPERATURE, OVERLAY, BARRELBLUR, POSTERIZE, CONTRAST, GAMMA, HUE,
    CROSSPROCESS, GRAYSCALE, CGACOLORSPACE
}
