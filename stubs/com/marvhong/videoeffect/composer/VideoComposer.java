// Stand-in for the videoeffect library (com.marvhong.videoeffect): renders srcPath into destPath with
// the filter, at the output resolution if one is set. The real one encodes on the GPU; this one hands
// an ffmpeg argument list to the RxFFmpeg stand-in (the one ffmpeg runner) on a worker thread and
// calls the Listener from that thread.
package com.marvhong.videoeffect.composer;

import com.marvhong.videoeffect.Resolution;
import com.marvhong.videoeffect.VideoEffectConfig;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.a;
import io.microshow.rxffmpeg.c;

public class VideoComposer {

    public interface Listener {
        /** Progress from 0 to 1. */
        void onProgress(double progress);

        void onFailed(Exception exception);

        void onCompleted();
    }

    private final VideoEffectConfig config;
    private Listener listener;
    private c task;

    public VideoComposer(VideoEffectConfig config) {
        this.config = config;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        String vf = config.getFilter() == null ? null : config.getFilter().getFfmpegFilter();
        Resolution size = config.getOutputResolution();
        String scale = size != null && size.width() > 1 && size.height() > 1
                ? "scale=" + (size.width() & ~1) + ":" + (size.height() & ~1)
                : "scale=trunc(iw/2)*2:trunc(ih/2)*2";
        final a cmd = new a().a("-i").a(config.getSrcPath())
                .a("-vf").a(vf == null ? scale : vf + "," + scale)
                .a("-c:v").a("libx264").a("-pix_fmt").a("yuv420p").a("-c:a").a("aac")
                .a(config.getDestPath());
        task = new c() {
            @Override
            public void c(int progress, long progressTime) {
                if (listener != null) listener.onProgress(progress / 100.0);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                if (listener != null) listener.onFailed(new RuntimeException(message));
            }

            @Override
            public void onFinish() {
                if (listener != null) listener.onCompleted();
            }
        };
        final c job = task;
        RxFFmpegInvoke.background(new Runnable() {
            @Override
            public void run() {
                RxFFmpegInvoke.a().c(cmd.b()).run(job);
            }
        });
    }

    /** Stops a running render; the listener hears nothing more. */
    public void cancel() {
        if (task != null) {
            task.a();
        }
    }
}
