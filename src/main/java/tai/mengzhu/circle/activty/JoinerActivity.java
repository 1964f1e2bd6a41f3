/*
 * Lets the user trim two videos and joins the trimmed parts into one file. Each VideoView player
 * has its own VideoSliceSeekBar, whose left and right bounds in milliseconds are stored as whole
 * seconds in the startSec/endSec fields. Each player also has a main-looper handler that polls
 * playback every 50 ms and stops it at the right bound. The export button pauses both players and
 * asks for storage permission; onStoragePermitted then runs ProcessRunnable on a new thread, which
 * reads both videos' sizes, clips the first video, clips the second from the first clip's success
 * callback, and merges both clips from the second's success callback at the taller video's size.
 * The two clipped files are removed after the merge whether it succeeds or fails, and a successful
 * result opens in the preview screen.
 */
package tai.mengzhu.circle.activty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.aaiiu.iknpn.aj.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.FileUtils;
import com.quexin.pickmedialib.MediaStoreUtils;
import com.quexin.pickmedialib.PreviewVideoActivity;

import videoeditor.VideoEditor;
import videoeditor.VideoSource;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.util.VideoUtils;
import tai.mengzhu.circle.view.VideoSliceSeekBar;

public final class JoinerActivity extends BaseFunActivity {
    public static final Companion Companion = new Companion();
    /**
     * Trim bounds of the first video in whole seconds, written by its range listener as progress /
     * 1000, so 2500 ms becomes 2. ProcessRunnable clips from startSec1 for endSec1 - startSec1
     * seconds.
     */
    private int startSec1;
    private int endSec1;
    private int startSec2;
    private int endSec2;
    /**
     * Created in initPlayers before the play buttons get listeners; each play button calls
     * sendTick on its handler to start the polling loop.
     */
    private Video1ProgressHandler seekHandler1;
    private Video2ProgressHandler seekHandler2;
    /**
     * Set by probeVideoSizes on the worker thread before any clip runs, then read by joinVideos as
     * the merge output size; both stay 0 until then.
     */
    private int outWidth;
    private int outHeight;

    /**
     * Polls the first player. Each message copies the player position to seek bar 1, and while the
     * video plays and is still before the right bound, it posts tickRunnable 50 ms later, which
     * sends the next message. Once playback has stopped or reached the bound, the loop ends: the
     * player is paused, the button shows play, and the bar's slice is unblocked and its playback
     * marker stopped.
     */
    @SuppressLint("HandlerLeak")
    private final class Video1ProgressHandler extends Handler {
        /**
         * Closes the loop: postDelayed runs this, and it sends a fresh empty message, so
         * handleMessage alone decides whether polling continues. The message content is never
         * read.
         */
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public final void run() {
                sendTick();
            }
        };

        public Video1ProgressHandler() {
            // Bound to the main looper, so every tick and every view call in handleMessage runs on
            // the UI thread.
            super(Looper.getMainLooper());
        }

        public final void sendTick() {
            sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoSliceSeekBar video_seek_bar1 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar1);
            VideoView video_view1 = (VideoView) _$_findCachedViewById(R.id.video_view1);
            // Runs on every tick, including the last one, so the marker shows the final position
            // before playback stops.
            video_seek_bar1.setCurrentPosition(video_view1.getCurrentPosition());
            VideoView video_view12 = (VideoView) _$_findCachedViewById(R.id.video_view1);
            if (video_view12.isPlaying()) {
                VideoView video_view13 = (VideoView) _$_findCachedViewById(R.id.video_view1);
                int currentPosition = video_view13.getCurrentPosition();
                VideoSliceSeekBar video_seek_bar12 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar1);
                // Example: with a right bound of 9800 ms, a position of 9750 keeps polling, while
                // 9810 falls through and pauses. Because the check runs only every 50 ms, playback
                // can pass the bound by up to about one tick.
                if (currentPosition < video_seek_bar12.getRightProgress()) {
                    postDelayed(tickRunnable, 50L);
                    return;
                }
            }
            VideoView video_view14 = (VideoView) _$_findCachedViewById(R.id.video_view1);
            if (video_view14.isPlaying()) {
                ((VideoView) _$_findCachedViewById(R.id.video_view1)).pause();
            }
            ((QMUIAlphaImageButton) _$_findCachedViewById(R.id.play_btn1)).setImageResource(R.mipmap.ic_play);
            ((VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar1)).setSliceBlocked(false);
            ((VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar1)).stopPlayback();
        }
    }

    /**
     * Same polling loop as Video1ProgressHandler, wired to video_view2, video_seek_bar2 and
     * play_btn2.
     */
    @SuppressLint("HandlerLeak")
    private final class Video2ProgressHandler extends Handler {
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public final void run() {
                sendTick();
            }
        };

        public Video2ProgressHandler() {
            super(Looper.getMainLooper());
        }

        public final void sendTick() {
            sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoSliceSeekBar video_seek_bar2 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar2);
            VideoView video_view2 = (VideoView) _$_findCachedViewById(R.id.video_view2);
            video_seek_bar2.setCurrentPosition(video_view2.getCurrentPosition());
            VideoView video_view22 = (VideoView) _$_findCachedViewById(R.id.video_view2);
            if (video_view22.isPlaying()) {
                VideoView video_view23 = (VideoView) _$_findCachedViewById(R.id.video_view2);
                int currentPosition = video_view23.getCurrentPosition();
                VideoSliceSeekBar video_seek_bar22 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar2);
                if (currentPosition < video_seek_bar22.getRightProgress()) {
                    postDelayed(tickRunnable, 50L);
                    return;
                }
            }
            VideoView video_view24 = (VideoView) _$_findCachedViewById(R.id.video_view2);
            if (video_view24.isPlaying()) {
                ((VideoView) _$_findCachedViewById(R.id.video_view2)).pause();
            }
            ((QMUIAlphaImageButton) _$_findCachedViewById(R.id.play_btn2)).setImageResource(R.mipmap.ic_play);
            ((VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar2)).setSliceBlocked(false);
            ((VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar2)).stopPlayback();
        }
    }

    /**
     * Removes both intermediate clips from the media store, then deletes the files. joinVideos
     * calls it through deleteInputFiles after the merge ends either way.
     */
    private final void removeVideoFiles(String firstPath, String secondPath) {
        MediaStoreUtils.removeFromMediaStore(getApplicationContext(), firstPath);
        MediaStoreUtils.removeFromMediaStore(getApplicationContext(), secondPath);
        FileUtils.deleteFile(firstPath);
        FileUtils.deleteFile(secondPath);
    }

    /**
     * Takes the output size from whichever of the two videos is taller.
     */
    private final void probeVideoSizes() {
        // Runs first on ProcessRunnable's worker thread, so the sizes are set before joinVideos
        // reads them. One retriever is used for both paths and released once.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(this.videoPaths.get(0));
        // Both files must report numeric values, because Integer.parseInt throws NumberFormatException
        // on null or text.
        int width1 = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height1 = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        mediaMetadataRetriever.setDataSource(this.videoPaths.get(1));
        int width2 = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height2 = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // The sizes are already read at this point, so a failure while releasing is ignored.
        try {
            mediaMetadataRetriever.release();
        } catch (java.io.IOException ignored) {
        }
        System.out.println("w1=" + width1 + ", h1=" + height1);
        System.out.println("w2=" + width2 + ", h2=" + height2);
        // The strictly taller video wins; on equal heights the second video's size is used.
        // Example: 1920x1080 and 1280x720 gives 1920x1080, while 720x1280 and 1080x1920 gives
        // 1080x1920.
        if (height1 > height2) {
            this.outWidth = width1;
            this.outHeight = height1;
            return;
        }
        this.outWidth = width2;
        this.outHeight = height2;
    }

    /**
     * Cuts the selected ranges of both videos one after the other, then joins the results.
     */
    private static final class ProcessRunnable implements Runnable {
        final JoinerActivity activity;

        ProcessRunnable(JoinerActivity joinerActivity) {
            this.activity = joinerActivity;
        }

        @Override
        public final void run() {
            // The blocking metadata reads happen here on the worker thread, before the clip chain
            // starts.
            JoinerActivity.probeSizesFor(activity);
            StringBuilder sb = new StringBuilder();
            // Both intermediate names use a second-resolution timestamp that may be the same for
            // the two, so the _1 and _2 suffixes keep them apart. The final file from joinVideos
            // carries no suffix.
            sb.append(App.getContext().getOutputDir());
            sb.append("/vid_");
            sb.append(FileUtils.formatCurrentTime("yyyyMMdd_HHmmss"));
            sb.append("_1.mp4");
            final String firstOutput = sb.toString();
            StringBuilder sb3 = new StringBuilder();
            sb3.append(App.getContext().getOutputDir());
            sb3.append("/vid_");
            sb3.append(FileUtils.formatCurrentTime("yyyyMMdd_HHmmss"));
            sb3.append("_2.mp4");
            final String secondOutput = sb3.toString();
            final VideoSource firstVideo = new VideoSource(activity.videoPaths.get(0));
            // clip takes a start and a length in seconds. With startSec1 2 and endSec1 9, the clip
            // covers 7 seconds from second 2. A range chosen inside a single second, such as 2100
            // to 2900 ms, truncates to 2 and 2 and gives a length of 0.
            firstVideo.clip(JoinerActivity.getStartSec1(activity), JoinerActivity.getEndSec1(activity) - JoinerActivity.getStartSec1(activity));
            // Only the VideoEditor calls move back to the UI thread; the path and clip setup above
            // ran on the worker thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The second video is clipped only from this success callback, so the two
                    // encodes never overlap. onFailure does nothing here, so after a failed first
                    // clip the chain goes no further.
                    VideoEditor.exec(firstVideo, new VideoEditor.OutputOption(firstOutput), activity.createSaveCallback(firstOutput, false, new BaseFunActivity.Callback() {
                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void success() {
                            // The progress text switches to the second step before its encode
                            // starts.
                            activity.showProgress("处理第二个视频...");
                            VideoSource secondVideo = new VideoSource(activity.videoPaths.get(1));
                            // Uses the same whole-second range rule as the first clip, with
                            // startSec2 and endSec2 from the second seek bar.
                            secondVideo.clip(JoinerActivity.getStartSec2(activity), JoinerActivity.getEndSec2(activity) - JoinerActivity.getStartSec2(activity));
                            VideoEditor.exec(secondVideo, new VideoEditor.OutputOption(secondOutput), activity.createSaveCallback(secondOutput, false, new BaseFunActivity.Callback() {
                                @Override
                                public void onFailure() {
                                }

                                @Override
                                public void success() {
                                    // The merge starts only after both intermediate clips have
                                    // been written, and it receives their two paths in order.
                                    JoinerActivity.joinVideosFor(activity, firstOutput, secondOutput);
                                }
                            }));
                        }
                    }));
                }
            });
        }
    }

    /**
     * Merges the two clipped files in order, first then second, into a new file sized outWidth by
     * outHeight. probeVideoSizes must already have set those sizes earlier in the same
     * ProcessRunnable.
     */
    private final void joinVideos(final String firstPath, final String secondPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(App.getContext().getOutputDir());
        sb.append("/vid_");
        sb.append(FileUtils.formatCurrentTime("yyyyMMdd_HHmmss"));
        sb.append(".mp4");
        final String outputPath = sb.toString();
        ArrayList<VideoSource> arrayList = new ArrayList<>();
        arrayList.add(new VideoSource(firstPath));
        arrayList.add(new VideoSource(secondPath));
        VideoEditor.OutputOption outputOption = new VideoEditor.OutputOption(outputPath);
        outputOption.setWidth(this.outWidth);
        outputOption.setHeight(this.outHeight);
        // The intermediate clips are deleted in both outcomes, so on success only the merged file
        // remains. The preview opens only after the deletion.
        VideoEditor.merge(arrayList, outputOption, createSaveCallback(outputPath, true, new Callback() {
            @Override
            public void onFailure() {
                deleteInputFiles(JoinerActivity.this, firstPath, secondPath);
            }

            @Override
            public void success() {
                deleteInputFiles(JoinerActivity.this, firstPath, secondPath);
                PreviewVideoActivity.show(activity, outputPath);
            }
        }));
    }

    /**
     * Static entry point for opening this screen.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Passes the path list as the videoPaths extra through Anko's intent helper. The code
         * below reads videoPaths only at index 0 and 1, so entries past the second are never used.
         */
        public final void start(Context context, ArrayList<String> paths) {
            AnkoInternals.internalStartActivity(context, JoinerActivity.class, new Pair[]{TuplesKt.to("videoPaths", paths)});
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_function_joiner;
    }

    /**
     * The top bar is set up first, so the back button works even when the paths are rejected.
     */
    @Override
    protected void init() {
        ((QMUITopBarLayout) _$_findCachedViewById(R.id.topbar)).setTitle("视频拼接");
        ((QMUITopBarLayout) _$_findCachedViewById(R.id.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                JoinerActivity.this.finish();
            }
        });
        // When parseVideoPaths returns false, the screen shows a toast and closes before any
        // banners or players are created, so none of the setup below runs.
        if (!parseVideoPaths()) {
            Toast.makeText(this, "视频地址有误！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadBanner((FrameLayout) _$_findCachedViewById(R.id.banner_container1), (FrameLayout) _$_findCachedViewById(R.id.banner_container2));
        initPlayers();
    }

    /**
     * Wires player 1: it loads the first path, configures the seek bar once the media is prepared,
     * resets the play icon on completion, and toggles playback from its play button.
     */
    private final void setupVideo1() {
        ((VideoView) _$_findCachedViewById(R.id.video_view1)).setVideoPath(this.videoPaths.get(0));
        ((VideoView) _$_findCachedViewById(R.id.video_view1)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // The range listener and bounds are set only after preparation, when getDuration is
            // available. The range starts as the whole video, from 0 to the duration, with no
            // minimum gap.
            @Override
            public final void onPrepared(MediaPlayer mediaPlayer) {
                ((VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar1)).setSeekBarChangeListener(new VideoSliceSeekBar.RangeChangeListener() {
                    @Override
                    public final void onRangeChanged(int leftProgress, int rightProgress) {
                        VideoSliceSeekBar video_seek_bar1 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar1);
                        // While the bar reports thumb 1 as selected, the player seeks to the left
                        // bound, so the view shows the frame at the new start.
                        if (video_seek_bar1.getSelectedThumb() == 1) {
                            VideoView video_view1 = (VideoView) _$_findCachedViewById(R.id.video_view1);
                            VideoSliceSeekBar video_seek_bar12 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar1);
                            video_view1.seekTo(video_seek_bar12.getLeftProgress());
                        }
                        ((TextView) _$_findCachedViewById(R.id.tv_time1_1)).setText(VideoUtils.formatDuration(leftProgress));
                        ((TextView) _$_findCachedViewById(R.id.tv_time2_1)).setText(VideoUtils.formatDuration(rightProgress));
                        // Milliseconds are truncated to whole seconds here; for example, 2500 ms
                        // stores 2. ProcessRunnable clips with these truncated values, not the
                        // exact bounds.
                        JoinerActivity.setStartSec1(JoinerActivity.this, leftProgress / 1000);
                        JoinerActivity.setEndSec1(JoinerActivity.this, rightProgress / 1000);
                        ((TextView) _$_findCachedViewById(R.id.tv_video_cutter_time1)).setText(VideoUtils.INSTANCE.formatCountdown("裁剪时长：", JoinerActivity.getEndSec1(JoinerActivity.this), JoinerActivity.getStartSec1(JoinerActivity.this)));
                    }
                });
                VideoSliceSeekBar video_seek_bar1 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar1);
                video_seek_bar1.setMaxValue(mediaPlayer.getDuration());
                VideoSliceSeekBar video_seek_bar12 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar1);
                video_seek_bar12.setLeftProgress(0);
                VideoSliceSeekBar video_seek_bar13 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar1);
                video_seek_bar13.setRightProgress(mediaPlayer.getDuration());
                ((VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar1)).setProgressMinDiff(0);
            }
        });
        ((VideoView) _$_findCachedViewById(R.id.video_view1)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Reaching the end of the file only resets the icon here. The tick handler ends its
            // own loop on its next message, because isPlaying is then false.
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) {
                ((QMUIAlphaImageButton) JoinerActivity.this._$_findCachedViewById(R.id.play_btn1)).setImageResource(R.mipmap.ic_play);
            }
        });
        ((QMUIAlphaImageButton) _$_findCachedViewById(R.id.play_btn1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Pausing the other player first means these buttons never leave both videos
                // playing.
                VideoView video_view2 = (VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view2);
                if (video_view2.isPlaying()) {
                    ((VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view2)).pause();
                    ((QMUIAlphaImageButton) JoinerActivity.this._$_findCachedViewById(R.id.play_btn2)).setImageResource(R.mipmap.ic_play);
                }
                VideoView video_view1 = (VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view1);
                // A press while playing acts as stop: it pauses, shows play, unblocks the slice
                // and stops the bar's playback marker, the same steps that end the handler loop.
                if (video_view1.isPlaying()) {
                    ((VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view1)).pause();
                    ((QMUIAlphaImageButton) JoinerActivity.this._$_findCachedViewById(R.id.play_btn1)).setImageResource(R.mipmap.ic_play);
                    ((VideoSliceSeekBar) JoinerActivity.this._$_findCachedViewById(R.id.video_seek_bar1)).setSliceBlocked(false);
                    ((VideoSliceSeekBar) JoinerActivity.this._$_findCachedViewById(R.id.video_seek_bar1)).stopPlayback();
                    return;
                }
                VideoView video_view12 = (VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view1);
                VideoSliceSeekBar video_seek_bar1 = (VideoSliceSeekBar) JoinerActivity.this._$_findCachedViewById(R.id.video_seek_bar1);
                // Playback always restarts from the left bound, not from where it paused, and the
                // bar marker moves there before the first tick.
                video_view12.seekTo(video_seek_bar1.getLeftProgress());
                ((VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view1)).start();
                VideoSliceSeekBar video_seek_bar12 = (VideoSliceSeekBar) JoinerActivity.this._$_findCachedViewById(R.id.video_seek_bar1);
                VideoSliceSeekBar video_seek_bar13 = (VideoSliceSeekBar) JoinerActivity.this._$_findCachedViewById(R.id.video_seek_bar1);
                video_seek_bar12.setCurrentPosition(video_seek_bar13.getLeftProgress());
                ((QMUIAlphaImageButton) JoinerActivity.this._$_findCachedViewById(R.id.play_btn1)).setImageResource(R.mipmap.ic_pause);
                // Starts the 50 ms polling loop that stops playback at the right bound.
                JoinerActivity.getSeekHandler1(JoinerActivity.this).sendTick();
            }
        });
    }

    /**
     * Mirror of setupVideo1 for the second path, using video_view2, video_seek_bar2, play_btn2 and
     * the startSec2/endSec2 fields.
     */
    private final void setupVideo2() {
        ((VideoView) _$_findCachedViewById(R.id.video_view2)).setVideoPath(this.videoPaths.get(1));
        ((VideoView) _$_findCachedViewById(R.id.video_view2)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mediaPlayer) {
                ((VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar2)).setSeekBarChangeListener(new VideoSliceSeekBar.RangeChangeListener() {
                    @Override
                    public final void onRangeChanged(int leftProgress, int rightProgress) {
                        VideoSliceSeekBar video_seek_bar2 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar2);
                        if (video_seek_bar2.getSelectedThumb() == 1) {
                            VideoView video_view2 = (VideoView) _$_findCachedViewById(R.id.video_view2);
                            VideoSliceSeekBar video_seek_bar22 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar2);
                            video_view2.seekTo(video_seek_bar22.getLeftProgress());
                        }
                        ((TextView) _$_findCachedViewById(R.id.tv_time1_2)).setText(VideoUtils.formatDuration(leftProgress));
                        ((TextView) _$_findCachedViewById(R.id.tv_time2_2)).setText(VideoUtils.formatDuration(rightProgress));
                        // Same truncation to whole seconds as for the first video.
                        JoinerActivity.setStartSec2(JoinerActivity.this, leftProgress / 1000);
                        JoinerActivity.setEndSec2(JoinerActivity.this, rightProgress / 1000);
                        ((TextView) _$_findCachedViewById(R.id.tv_video_cutter_time2)).setText(VideoUtils.INSTANCE.formatCountdown("裁剪时长：", JoinerActivity.getEndSec2(JoinerActivity.this), JoinerActivity.getStartSec2(JoinerActivity.this)));
                    }
                });
                VideoSliceSeekBar video_seek_bar2 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar2);
                video_seek_bar2.setMaxValue(mediaPlayer.getDuration());
                VideoSliceSeekBar video_seek_bar22 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar2);
                video_seek_bar22.setLeftProgress(0);
                VideoSliceSeekBar video_seek_bar23 = (VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar2);
                video_seek_bar23.setRightProgress(mediaPlayer.getDuration());
                ((VideoSliceSeekBar) _$_findCachedViewById(R.id.video_seek_bar2)).setProgressMinDiff(0);
            }
        });
        ((VideoView) _$_findCachedViewById(R.id.video_view2)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) {
                ((QMUIAlphaImageButton) JoinerActivity.this._$_findCachedViewById(R.id.play_btn2)).setImageResource(R.mipmap.ic_play);
            }
        });
        ((QMUIAlphaImageButton) _$_findCachedViewById(R.id.play_btn2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Pauses player 1 first, so starting this video never leaves both playing.
                VideoView video_view1 = (VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view1);
                if (video_view1.isPlaying()) {
                    ((VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view1)).pause();
                    ((QMUIAlphaImageButton) JoinerActivity.this._$_findCachedViewById(R.id.play_btn1)).setImageResource(R.mipmap.ic_play);
                }
                VideoView video_view2 = (VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view2);
                if (video_view2.isPlaying()) {
                    ((VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view2)).pause();
                    ((QMUIAlphaImageButton) JoinerActivity.this._$_findCachedViewById(R.id.play_btn2)).setImageResource(R.mipmap.ic_play);
                    ((VideoSliceSeekBar) JoinerActivity.this._$_findCachedViewById(R.id.video_seek_bar2)).setSliceBlocked(false);
                    ((VideoSliceSeekBar) JoinerActivity.this._$_findCachedViewById(R.id.video_seek_bar2)).stopPlayback();
                    return;
                }
                VideoView video_view22 = (VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view2);
                VideoSliceSeekBar video_seek_bar2 = (VideoSliceSeekBar) JoinerActivity.this._$_findCachedViewById(R.id.video_seek_bar2);
                video_view22.seekTo(video_seek_bar2.getLeftProgress());
                ((VideoView) JoinerActivity.this._$_findCachedViewById(R.id.video_view2)).start();
                VideoSliceSeekBar video_seek_bar22 = (VideoSliceSeekBar) JoinerActivity.this._$_findCachedViewById(R.id.video_seek_bar2);
                VideoSliceSeekBar video_seek_bar23 = (VideoSliceSeekBar) JoinerActivity.this._$_findCachedViewById(R.id.video_seek_bar2);
                video_seek_bar22.setCurrentPosition(video_seek_bar23.getLeftProgress());
                ((QMUIAlphaImageButton) JoinerActivity.this._$_findCachedViewById(R.id.play_btn2)).setImageResource(R.mipmap.ic_pause);
                JoinerActivity.getSeekHandler2(JoinerActivity.this).sendTick();
            }
        });
    }

    /**
     * Both handlers are created before the setup methods attach the play button listeners that
     * call them.
     */
    private final void initPlayers() {
        this.seekHandler1 = new Video1ProgressHandler();
        this.seekHandler2 = new Video2ProgressHandler();
        setupVideo1();
        setupVideo2();
        ((QMUITopBarLayout) _$_findCachedViewById(R.id.topbar)).addRightImageButton(R.mipmap.icon_export, R.id.topbar_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Export pauses both players so nothing plays during processing, then requests
                // storage permission; the work continues in onStoragePermitted.
                VideoView video_view1 = (VideoView) _$_findCachedViewById(R.id.video_view1);
                if (video_view1.isPlaying()) {
                    ((VideoView) _$_findCachedViewById(R.id.video_view1)).pause();
                    ((QMUIAlphaImageButton) _$_findCachedViewById(R.id.play_btn1)).setImageResource(R.mipmap.ic_play);
                }
                VideoView video_view2 = (VideoView) _$_findCachedViewById(R.id.video_view2);
                if (video_view2.isPlaying()) {
                    ((VideoView) _$_findCachedViewById(R.id.video_view2)).pause();
                    ((QMUIAlphaImageButton) _$_findCachedViewById(R.id.play_btn2)).setImageResource(R.mipmap.ic_play);
                }
                requestStoragePermission();
            }
        });
    }

    /**
     * Shows the first step's progress, then runs ProcessRunnable on a plain new thread, so the
     * metadata reads stay off the UI thread.
     */
    @Override
    protected void onStoragePermitted() {
        showProgress("处理第一个视频...");
        new Thread(new ProcessRunnable(this)).start();
    }

    @Override
    protected void onPause() {
        // Each position is saved before the player pauses, so onResume can seek back to it.
        VideoView video_view1 = (VideoView) _$_findCachedViewById(R.id.video_view1);
        this.position1 = video_view1.getCurrentPosition();
        VideoView video_view12 = (VideoView) _$_findCachedViewById(R.id.video_view1);
        if (video_view12.isPlaying()) {
            ((VideoView) _$_findCachedViewById(R.id.video_view1)).pause();
            ((QMUIAlphaImageButton) _$_findCachedViewById(R.id.play_btn1)).setImageResource(R.mipmap.ic_play);
        }
        VideoView video_view2 = (VideoView) _$_findCachedViewById(R.id.video_view2);
        this.position2 = video_view2.getCurrentPosition();
        VideoView video_view22 = (VideoView) _$_findCachedViewById(R.id.video_view2);
        if (video_view22.isPlaying()) {
            ((VideoView) _$_findCachedViewById(R.id.video_view2)).pause();
            ((QMUIAlphaImageButton) _$_findCachedViewById(R.id.play_btn2)).setImageResource(R.mipmap.ic_play);
        }
        super.onPause();
    }

    /**
     * Restores the positions saved in onPause. Before any pause, both positions are still 100 ms,
     * so that first resume seeks each player to 100 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((VideoView) _$_findCachedViewById(R.id.video_view1)).seekTo(this.position1);
        ((VideoView) _$_findCachedViewById(R.id.video_view2)).seekTo(this.position2);
    }

    /**
     * Static accessors give the nested classes and listeners access to the private handlers, trim
     * fields and helper methods.
     */
    public static final Video1ProgressHandler getSeekHandler1(JoinerActivity activity) {
        return activity.seekHandler1;
    }

    public static final Video2ProgressHandler getSeekHandler2(JoinerActivity activity) {
        return activity.seekHandler2;
    }

    public static final void deleteInputFiles(JoinerActivity activity, String firstPath, String secondPath) {
        activity.removeVideoFiles(firstPath, secondPath);
    }

    public static final int getEndSec1(JoinerActivity activity) {
        return activity.endSec1;
    }

    public static final int getEndSec2(JoinerActivity activity) {
        return activity.endSec2;
    }

    public static final int getStartSec1(JoinerActivity activity) {
        return activity.startSec1;
    }

    public static final int getStartSec2(JoinerActivity activity) {
        return activity.startSec2;
    }

    public static final void joinVideosFor(JoinerActivity activity, String firstPath, String secondPath) {
        activity.joinVideos(firstPath, secondPath);
    }

    public static final void probeSizesFor(JoinerActivity activity) {
        activity.probeVideoSizes();
    }

    /**
     * The trim setters are called only from the seek bar range listeners, with values in whole
     * seconds.
     */
    public static final void setEndSec1(JoinerActivity activity, int i) {
        activity.endSec1 = i;
    }

    public static final void setEndSec2(JoinerActivity activity, int i) {
        activity.endSec2 = i;
    }

    public static final void setStartSec1(JoinerActivity activity, int i) {
        activity.startSec1 = i;
    }

    public static final void setStartSec2(JoinerActivity activity, int i) {
        activity.startSec2 = i;
    }

    /**
     * View lookup cache keyed by id, created lazily on the first lookup.
     */
    private HashMap _$_findViewCache;
    /**
     * Last playback positions in ms, written in onPause and read in onResume; 100 is the value
     * used before the first pause.
     */
    private int position1 = 100;
    private int position2 = 100;

    /**
     * Returns the cached view for an id, or looks it up once with findViewById and caches it. A
     * null result is stored too, but get returns null for it, so later calls look it up again.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
