// Stand-in for the videoeffect library (com.marvhong.videoeffect): a filter. The real one is a GPU
// shader; this one names its type and the ffmpeg video filter (-vf) that renders the same look.
package com.marvhong.videoeffect.filter;

import com.marvhong.videoeffect.FilterType;

public class GlFilter {
    private final FilterType type;

    public GlFilter(FilterType type) {
        this.type = type;
    }

    public FilterType getType() {
        return type;
    }

    /** The ffmpeg filter expression of this filter; null for NONE. */
    public String getFfmpegFilter() {
        switch (type) {
            case INVERT:
                return "negate";
            case SEPIA:
                return "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
            case BLACKANDWHITE:
                return "hue=s=0,eq=contrast=1.8";
            case TEMPERATURE:
                return "colortemperature=temperature=4000";
            case OVERLAY:
                return "drawbox=x=0:y=0:w=iw:h=ih:color=orange@0.3:t=fill";
            case BARRELBLUR:
                return "boxblur=2:1";
            case POSTERIZE:
                return "lutrgb=r='bitand(val,192)':g='bitand(val,192)':b='bitand(val,192)'";
            case CONTRAST:
                return "eq=contrast=1.5";
            case GAMMA:
                return "eq=gamma=1.5";
            case HUE:
                return "hue=h=90";
            case CROSSPROCESS:
                return "curves=preset=cross_process";
            case GRAYSCALE:
                return "hue=s=0";
            case CGACOLORSPACE:
                return "lutrgb=r='if(gt(val,127),255,0)':g='if(gt(val,127),255,0)':b='if(gt(val,127),255,0)'";
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return "GlFilter(" + type + ")";
    }
}
