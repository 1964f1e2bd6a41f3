// Stand-in for the RxFFmpeg library (io.microshow.rxffmpeg): the subscriber of one ffmpeg job.
// RxFFmpegInvoke reports progress, cancel, error and finish to it; cancel() stops the running job.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {
    private Process process;
    private boolean cancelled;

    /** Progress in percent (0..100) and the position reached in the output, in milliseconds. */
    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    public abstract void onFinish();

    /** Cancels the job: the ffmpeg process is stopped and the job ends with onCancel. */
    public void cancel() {
        synchronized (this) {
            cancelled = true;
            if (process != null) {
                process.destroy();
            }
        }
    }

    /** Ties the started process to this subscriber; it is stopped at once if already cancelled. */
    synchronized void attach(Process p) {
        process = p;
        if (cancelled) {
            p.destroy();
        }
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }
}
