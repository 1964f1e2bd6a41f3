// Stand-in for the videoeffect library (com.marvhong.videoeffect): told when the preview's surface exists.
package com.marvhong.videoeffect;

import android.graphics.SurfaceTexture;

public interface SurfaceCreatedListener {
    void onSurfaceCreated(SurfaceTexture surfaceTexture);
}
