// Stand-in for the videoeffect library (com.marvhong.videoeffect): renders srcPath into destPath with
// the filter, at the output resolution if one is set. The real one encodes on the GPU; this one hands
// an ffmpeg argument list to the RxFFmpeg stand-in (the one ffmpeg runner) on a worker thread and
// calls the Listener from that thread.
package com.marvhong.videoeffect.composer;

import com.marvhong.videoeffect.Resolution;
import com.marvhong.videoeffect.VideoEffectConfig;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class VideoComposer {

    public interface Listener {
        /** Progress from 0 to 1. */
        void onProgress(double progress);

        void onFailed(Exception exception);

        void onCompleted();
    }

    private final VideoEffectConfig config;
    private Listener listener;
    private RxFFmpegSubscriber task;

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
        final RxFFmpegCommandList cmd = new RxFFmpegCommandList().append("-i").append(config.getSrcPath())
                .append("-vf").append(vf == null ? scale : vf + "," + scale)
                .append("-c:v").append("libx264").append("-pix_fmt").append("yuv420p").append("-c:a").append("aac")
                .append(config.getDestPath());
        task = new RxFFmpegSubscriber() {
            @Override
            public void onProgress(int progress, long progressTime) {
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
        final RxFFmpegSubscriber job = task;
        RxFFmpegInvoke.background(new Runnable() {
            @Override
            public void run() {
                RxFFmpegInvoke.getInstance().runCommand(cmd.build()).run(job);
            }
        });
    }

    /** Stops a running render; the listener hears nothing more. */
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }
}
