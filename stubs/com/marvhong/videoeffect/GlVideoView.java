// Stand-in for the videoeffect library (com.marvhong.videoeffect): the filter preview view.
// The real one renders the video through the filter on the GPU; this one is a plain TextureView that
// hands its SurfaceTexture to the player and keeps the chosen filter (the export applies it).
package com.marvhong.videoeffect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.marvhong.videoeffect.filter.GlFilter;

public class GlVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private SurfaceCreatedListener listener;
    private GlFilter filter;

    public GlVideoView(Context context) {
        this(context, null);
    }

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** The listener gets the SurfaceTexture now if it exists, else as soon as it is available. */
    public void init(SurfaceCreatedListener listener) {
        this.listener = listener;
        if (isAvailable()) {
            listener.onSurfaceCreated(getSurfaceTexture());
        }
    }

    public void setFilter(GlFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (listener != null) {
            listener.onSurfaceCreated(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
