// Stand-in for the NiceVideoPlayer library's controller without UI: receives the player's state
// changes in onPlayStateChanged(int) and, once started with startUpdateProgressTimer(), calls the
// progress hook updateProgress() every second.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NoneVideoPlayerController {

    private static final long TICK_MS = 1000;

    protected final Context mContext;
    /** The player this controller is attached to; set by NiceVideoFilterPlayer.setController. */
    protected NiceVideoFilterPlayer mNiceVideoPlayer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public NoneVideoPlayerController(Context context) {
        mContext = context;
    }

    /** Called on every state change of the player (see NiceVideoFilterPlayer.STATE_*). */
    public abstract void onPlayStateChanged(int playState);

    /** Starts (or restarts) the progress timer that calls updateProgress(). */
    public void startUpdateProgressTimer() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /** Stops the progress timer. */
    public void cancelUpdateProgressTimer() {
        handler.removeCallbacks(tick);
    }

    /** Progress hook, called by the timer; does nothing by default. */
    public void updateProgress() {
    }
}
