// Stand-in for the NiceVideoPlayer library's filter player: a FrameLayout that plays one path with
// android.media.MediaPlayer on a TextureView, keeps its own volume, reports its states to a
// NoneVideoPlayerController and hands the chosen filter on as a VideoEffectConfig for export
// (the preview itself shows the video unfiltered).
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.marvhong.videoeffect.Resolution;
import com.marvhong.videoeffect.VideoEffectConfig;
import com.marvhong.videoeffect.filter.GlFilter;

public class NiceVideoFilterPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;
    /** Not a state of its own: reported once the video size is known. */
    public static final int STATE_VIDEO_SIZE = 8;

    private static final int MAX_VOLUME = 100;

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private NoneVideoPlayerController controller;
    private GlFilter filter;
    private String path;
    private int state = STATE_IDLE;
    private boolean startWhenPrepared;
    private long pendingSeek = -1;
    private int volume = MAX_VOLUME;
    private int metaWidth;
    private int metaHeight;

    public NiceVideoFilterPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoFilterPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    public void setController(NoneVideoPlayerController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.mNiceVideoPlayer = this;
        }
    }

    /** Opens the path and starts playing as soon as it is prepared. */
    public void setUpStart(String path) {
        releasePlayer();
        this.path = path;
        startWhenPrepared = true;
        metaWidth = metaHeight = 0;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        applyVolume();
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(path);
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(STATE_ERROR);
        }
    }

    /** Starts or resumes playback. */
    public void start() {
        switch (state) {
            case STATE_PREPARING:
                startWhenPrepared = true;
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_COMPLETED:
                mediaPlayer.start();
                setState(STATE_PLAYING);
                break;
            case STATE_BUFFERING_PAUSED:
                mediaPlayer.start();
                setState(STATE_BUFFERING_PLAYING);
                break;
            case STATE_IDLE:
            case STATE_ERROR:
                if (path != null) {
                    setUpStart(path);
                }
                break;
            default:
                break;
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        } else if (state == STATE_PREPARING) {
            startWhenPrepared = false;
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** Playing, but waiting for data. */
    public boolean isBufferingPlaying() {
        return state == STATE_BUFFERING_PLAYING;
    }

    /** Paused while waiting for data. */
    public boolean isBufferingPaused() {
        return state == STATE_BUFFERING_PAUSED;
    }

    public void seekTo(long ms) {
        if (hasMedia()) {
            mediaPlayer.seekTo((int) ms);
        } else if (state == STATE_PREPARING) {
            pendingSeek = ms;
        }
    }

    public long getDuration() {
        return hasMedia() ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return hasMedia() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getVolume() {
        return volume;
    }

    /** Volume of this player only, 0..getMaxVolume(). */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
        applyVolume();
    }

    public int getMaxVolume() {
        return MAX_VOLUME;
    }

    public int getVideoWidth() {
        int w = hasMedia() ? mediaPlayer.getVideoWidth() : 0;
        return w > 0 ? w : metaWidth;
    }

    public int getVideoHeight() {
        int h = hasMedia() ? mediaPlayer.getVideoHeight() : 0;
        return h > 0 ? h : metaHeight;
    }

    public void setFilter(GlFilter filter) {
        this.filter = filter;
    }

    /** Export parameters: the playing path with the current filter, at the video's size. */
    public VideoEffectConfig getComproserParams() {
        VideoEffectConfig config = new VideoEffectConfig();
        config.setSrcPath(path);
        config.setFilter(filter);
        if (getVideoWidth() > 0 && getVideoHeight() > 0) {
            config.setOutputResolution(new Resolution(getVideoWidth(), getVideoHeight()));
        }
        return config;
    }

    /** Releases the MediaPlayer and stops the controller's timer. */
    public void release() {
        releasePlayer();
        if (controller != null) {
            controller.cancelUpdateProgressTimer();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            pendingSeek = -1;
            setState(STATE_IDLE);
        }
    }

    private boolean hasMedia() {
        return mediaPlayer != null && state != STATE_IDLE && state != STATE_PREPARING
                && state != STATE_ERROR;
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float v = volume / (float) MAX_VOLUME;
            mediaPlayer.setVolume(v, v);
        }
    }

    private void setState(int newState) {
        state = newState;
        report(newState);
    }

    private void report(int code) {
        if (controller != null) {
            controller.onPlayStateChanged(code);
        }
    }

    /** Video size from the file's metadata, for when the player reports none. */
    private void readMetaSize() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int w = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            boolean swap = rotation == 90 || rotation == 270;
            metaWidth = swap ? h : w;
            metaHeight = swap ? w : h;
        } catch (Exception ignored) {
            // no metadata: the size stays unknown
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- MediaPlayer callbacks ----

    @Override
    public void onPrepared(MediaPlayer mp) {
        setState(STATE_PREPARED);
        if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
            metaWidth = mp.getVideoWidth();
            metaHeight = mp.getVideoHeight();
        } else {
            readMetaSize();
        }
        if (getVideoWidth() > 0 && getVideoHeight() > 0) {
            report(STATE_VIDEO_SIZE);
        }
        if (pendingSeek >= 0) {
            mp.seekTo((int) pendingSeek);
            pendingSeek = -1;
        }
        if (startWhenPrepared) {
            mp.start();
            setState(STATE_PLAYING);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (width > 0 && height > 0 && (width != metaWidth || height != metaHeight)
                && state != STATE_PREPARING) {
            metaWidth = width;
            metaHeight = height;
            report(STATE_VIDEO_SIZE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // -38 is "called in a wrong state", which the original player ignores as well
        if (what != -38) {
            setState(STATE_ERROR);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (state == STATE_PLAYING) {
                setState(STATE_BUFFERING_PLAYING);
            } else if (state == STATE_PAUSED) {
                setState(STATE_BUFFERING_PAUSED);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (state == STATE_BUFFERING_PLAYING) {
                setState(STATE_PLAYING);
            } else if (state == STATE_BUFFERING_PAUSED) {
                setState(STATE_PAUSED);
            }
        }
        return true;
    }

    // ---- TextureView callbacks ----

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
