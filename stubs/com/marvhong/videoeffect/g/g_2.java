// Stand-in for the videoeffect library (com.marvhong.videoeffect): the short-named face of
// composer.VideoComposer (listener b, i() start, f() cancel); it delegates all work to it.
package com.marvhong.videoeffect.g;

import com.marvhong.videoeffect.VideoEffectConfig;
import com.marvhong.videoeffect.composer.VideoComposer;

public class g_2 {

    public interface b {
        /** Progress from 0 to 1. */
        void a(double progress);

        /** Failed. */
        void b(Exception exception);

        /** Completed. */
        void c();
    }

    private final VideoComposer composer;

    public g_2(VideoEffectConfig config) {
        composer = new VideoComposer(config);
    }

    public g_2 h(final b listener) {
        composer.setListener(new VideoComposer.Listener() {
            @Override
            public void onProgress(double progress) {
                listener.a(progress);
            }

            @Override
            public void onFailed(Exception exception) {
                listener.b(exception);
            }

            @Override
            public void onCompleted() {
                listener.c();
            }
        });
        return this;
    }

    public g_2 i() {
        composer.start();
        return this;
    }

    public void f() {
        composer.cancel();
    }
}
