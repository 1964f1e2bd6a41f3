// Stand-in for the videoeffect library (com.marvhong.videoeffect): what to render — source,
// destination, output size and filter — for VideoComposer.
package com.marvhong.videoeffect;

import com.marvhong.videoeffect.filter.GlFilter;

public class VideoEffectConfig {
    private String srcPath;
    private String destPath;
    private Resolution outputResolution;
    private GlFilter filter;

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public Resolution getOutputResolution() {
        return outputResolution;
    }

    public void setOutputResolution(Resolution outputResolution) {
        this.outputResolution = outputResolution;
    }

    public GlFilter getFilter() {
        return filter;
    }

    public void setFilter(GlFilter filter) {
        this.filter = filter;
    }
}
