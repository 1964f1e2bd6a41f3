/*
 * Runs AddFilterActivity, FilterActivity, MirrorActivity and JoinerActivity under Robolectric on
 * tiny clips generated by the ffmpeg command line in a temporary folder. Exported files are
 * checked by decoding single pixels or by probing size and duration with ffprobe. Robolectric has
 * no media stack, so helpers play the device's part. media() registers a clip length with
 * ShadowMediaPlayer, giveSurface() reports a TextureView surface, and openJoiner() prepares the
 * players and supplies their metadata. Activities are launched through their own launcher methods,
 * and started() pulls the recorded intent to build them from. Exports finish asynchronously, so
 * results are awaited before the preview or toast is checked.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.Ui.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.aaiiu.iknpn.aj.R;
import com.quexin.pickmedialib.PreviewVideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.*;
import java.util.function.BooleanSupplier;

import tai.mengzhu.circle.activty.*;
import tai.mengzhu.circle.view.VideoSliceSeekBar;

/** Filter pick, filter, mirror and joiner on small clips made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * A fresh folder for each test holds the generated clips and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The launchers start activities on the application, so started() reads the recorded intent
     * from its shadow.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pickingAVideoAfterTheFirstCellOpensFilterWithPos1() {
        AddFilterActivity activity = Robolectric.setupActivity(AddFilterActivity.class);
        idle();
        RecyclerView grid = activity.findViewById(R.id.list1);
        // The grid holds 13 filter cells.
        assertEquals(13, grid.getAdapter().getItemCount());
        View first = grid.getChildAt(0);
        // The first cell shows the invert filter's name with a suffix; its title view is found by
        // an id from the androidx.media R class.
        assertEquals(activity.getString(R.string.filter_invert) + "风格", text(first.findViewById(androidx.media.R.id.title)));

        first.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals("video/*", picker.getType());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/a.mp4"))));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/a.mp4", next.getStringExtra("videoPath"));
        // Grid position 0 is expected to give pos 1, so filter indices run one ahead of grid
        // positions.
        assertEquals(1, next.getIntExtra("pos", -1));
    }

    @Test
    public void filterExportWithInvertWritesAnInvertedCopy() throws Exception {
        // A 1-second, 64x48 solid-colour clip; "null" is ffmpeg's pass-through video filter.
        String src = clip("src.mp4", "color=c=0x2040c0:s=64x48:d=1", "null");
        FilterActivity activity = openFilter(src, 1).get();
        // The label reads position over duration, from the 1000 ms that openFilter registers.
        assertEquals("00:00/00:01", text(activity.findViewById(R.id.tv_time)));
        // With a filter preset (pos 1), the filter list stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_filter).getVisibility());

        export(activity);
        // A successful export finishes the activity, so isFinishing serves as the completion
        // signal.
        await(activity::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(App.getContext().getSavePath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("video_.+\\.mp4"));
        // Samples the centre pixel (32, 24) of the first frame in both files.
        int[] in = rgb(src, 32, 24), out = rgb(saved[0].getPath(), 32, 24);
        // Invert maps each channel c to 255 - c, allowing 12 for lossy encoding. For example, the
        // source's blue of 0xc0 (192) must come out near 63.
        for (int i = 0; i < 3; i++) assertEquals(255 - in[i], out[i], 12);
    }

    @Test
    public void filterExportWithoutFilterOrOfABrokenVideoWritesNothing() throws Exception {
        // An empty file is a video that cannot be processed; pos -1 opens with no preset filter,
        // so the list is shown.
        FilterActivity activity = openFilter(tmp.newFile("empty.mp4").getPath(), -1).get();
        RecyclerView list = activity.findViewById(R.id.recycler_filter);
        assertEquals(View.VISIBLE, list.getVisibility());
        export(activity);
        // Exporting with no filter chosen only shows a tip.
        assertTrue(tipShows("未选择滤镜，无需保存"));

        // Selects the filter at adapter position 1, so the next export actually tries the empty
        // file and fails.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        export(activity);
        await(() -> tipShows("保存失败！视频可能被处理过"));
        assertFalse(activity.isFinishing());
        // The failed export leaves the save path empty.
        assertEquals(0, new File(App.getContext().getSavePath()).list().length);
    }

    @Test
    public void filterPreviewProgressRunsAgainWhenTheScreenReturns() throws Exception {
        ActivityController<FilterActivity> c = openFilter(tmp.newFile("p.mp4").getPath(), -1);
        ImageView button = c.get().findViewById(R.id.playPauseView);
        // Pausing should pause the preview; idleFor moves the clock 100 ms so its posted updates
        // run.
        c.pause();
        idleFor(100);
        // getCreatedFromResId shows which mipmap the button's drawable was loaded from.
        assertEquals(R.mipmap.ic_video_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        c.resume();
        idle();
        assertEquals(R.mipmap.ic_video_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mirrorPlaysFromTheDraggedPointOrAfterTheEndFromTheStartAndReleasesItsPlayer() throws Exception {
        // Collects each MediaPlayer as it is created, so the test can check at the end that the
        // activity's player was released.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers the file as a 1000 ms clip.
        MirrorActivity.Launcher.start(app, media(tmp.newFile("m.mp4").getPath(), 1000));
        ActivityController<MirrorActivity> c = Robolectric.buildActivity(MirrorActivity.class, started()).setup();
        giveSurface(c.get(), R.id.texture_view);
        SeekBar bar = c.get().findViewById(R.id.seek_bar);
        View play = c.get().findViewById(R.id.qib_play);
        play.performClick();
        idleFor(300);
        play.performClick(); // pauses at 400 ms
        idleFor(100);
        // Setting the progress and calling onStopTrackingTouch does what a finished drag would: it
        // seeks to 700 ms.
        bar.setProgress(700);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        play.performClick();
        // Play after the drag starts from the dragged point, not from where playback paused.
        assertEquals(700, bar.getProgress());
        idleFor(500); // plays to the end
        play.performClick();
        // Play after reaching the end restarts from the start rather than staying at the end.
        assertEquals(100, bar.getProgress());

        c.pause();
        TextureView view = c.get().findViewById(R.id.texture_view);
        // Destroying the surface is what releases the player, and the shadow then reports it in
        // state END.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void mirrorExportSwapsTheHalvesAndOpensThePreview() throws Exception {
        // Left half red, right half blue: the drawbox filter fills from x = 32 with a width of 32.
        String src = clip("lr.mp4", "color=c=red:s=64x48:d=1", "drawbox=x=32:w=32:color=blue:t=fill");
        MirrorActivity.Launcher.start(app, media(src, 1000));
        MirrorActivity activity = Robolectric.buildActivity(MirrorActivity.class, started()).setup().get();
        giveSurface(activity, R.id.texture_view);
        // The duration label comes from the 1000 ms that media() registers.
        assertEquals("00:01", text(activity.findViewById(R.id.tv_time2)));

        export(activity);
        String out = previewPath(activity);
        assertTrue(out.startsWith(App.getContext().getSavePath() + "/vid_") && out.endsWith(".mp4"));
        // x = 8 and x = 56 fall in the left and right halves. After the swap, the left must be
        // blue (high b, low r) and the right red.
        int[] left = rgb(out, 8, 24), right = rgb(out, 56, 24);
        assertTrue(left[2] > 200 && left[0] < 60);
        assertTrue(right[0] > 200 && right[2] < 60);
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joinerPlaysInsideTheRangesAndJoinsThemAtTheTallerSize() throws Exception {
        JoinerActivity activity = openJoiner();
        // Both bars span 0 to 4000 ms. Bar 1's thumbs move from 0 to 1500 and from 4000 to 3500;
        // bar 2's end thumb moves from 4000 to 1500. The labels give the cut lengths as
        // hours:minutes:seconds, and their sum, 2 + 1 = 3 s, is the joined length expected below.
        drag(activity, R.id.video_seek_bar1, 0, 1500);
        drag(activity, R.id.video_seek_bar1, 4000, 3500);
        drag(activity, R.id.video_seek_bar2, 4000, 1500);
        assertEquals("裁剪时长：00:00:02", text(activity.findViewById(R.id.tv_video_cutter_time1)));
        assertEquals("裁剪时长：00:00:01", text(activity.findViewById(R.id.tv_video_cutter_time2)));
        VideoView v1 = activity.findViewById(R.id.video_view1), v2 = activity.findViewById(R.id.video_view2);
        // Tapping play 2 and then play 1 must leave only video 1 playing, starting at its range
        // start of 1500 ms.
        activity.findViewById(R.id.play_btn2).performClick();
        activity.findViewById(R.id.play_btn1).performClick();
        idle();
        assertTrue(v1.isPlaying() && !v2.isPlaying());
        assertEquals(1500, v1.getCurrentPosition(), 30);
        // 3600 lies past bar 1's end of 3500, so within 60 ms of clock the view must have stopped.
        v1.seekTo(3600);
        idleFor(60);
        assertFalse(v1.isPlaying());

        export(activity);
        String out = previewPath(activity);
        // Only the joined file remains in the output directory.
        assertEquals(Arrays.asList(new File(out).getName()), Arrays.asList(new File(App.getContext().getOutputDir()).list()));
        // The output takes the taller clip's size, 48x96 from clip b.
        assertEquals("48x96", probe(out, "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.2);
    }

    @Test
    public void joinerWithoutPathsClosesWithAToast() {
        // An empty path list must make the activity toast and finish during setup.
        JoinerActivity.Companion.start(app, new ArrayList<>());
        JoinerActivity activity = Robolectric.buildActivity(JoinerActivity.class, started()).setup().get();
        assertEquals("视频地址有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * FilterActivity from its launcher's intent; the preview's surface comes before the resume, whose start()
     * of the unopened player does nothing on a device but fails in Robolectric.
     */
    private ActivityController<FilterActivity> openFilter(String path, int pos) {
        // A negative pos means no preset filter.
        if (pos < 0) FilterActivity.Launcher.start(app, path);
        else FilterActivity.Launcher.startWithFilter(app, path, pos);
        // Registers the clip length before the activity is built, so its player can open the path.
        media(path, 1000);
        ActivityController<FilterActivity> c = Robolectric.buildActivity(FilterActivity.class, started()).create().start();
        giveSurface(c.get(), R.id.video_view);
        return c.resume().visible();
    }

    /** JoinerActivity on a 64x48 and a 48x96 clip of 4 s, each view's player prepared (the device's part). */
    private JoinerActivity openJoiner() throws Exception {
        String a = clip("a.mp4", "color=c=red:s=64x48:d=4", "null");
        String b = clip("b.mp4", "color=c=blue:s=48x96:d=4", "null");
        JoinerActivity.Companion.start(app, new ArrayList<>(Arrays.asList(a, b)));
        JoinerActivity activity = Robolectric.buildActivity(JoinerActivity.class, started()).setup().get();
        int[][] views = {{R.id.video_view1, 64, 48}, {R.id.video_view2, 48, 96}};
        for (int i = 0; i < 2; i++) {
            String path = i == 0 ? a : b;
            // Supplies the clip's width and height from views[i] as metadata for its path.
            ShadowMediaMetadataRetriever.addMetadata(path, 18, "" + views[i][1]);
            ShadowMediaMetadataRetriever.addMetadata(path, 19, "" + views[i][2]);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(media(path, 4000));
            player.prepare();
            // Hands the prepared player to the VideoView's own listener, as the platform would.
            shadowOf((VideoView) activity.findViewById(views[i][0])).getOnPreparedListener().onPrepared(player);
        }
        return activity;
    }

    /** Drags a thumb of a 0..4000 ms bar. */
    private static void drag(Activity activity, int barId, int fromMs, int toMs) {
        VideoSliceSeekBar bar = activity.findViewById(barId);
        // r is a 10 dp inset at each end and w the track width between them. Times map linearly,
        // so 1500 of 4000 lands at r + 0.375w.
        float r = 10 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
        // The down event at the from position takes the thumb there, and the up event at the to
        // position drops it; no move events come between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r + w * fromMs / 4000, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r + w * toMs / 4000, 5, 0));
    }

    private void export(Activity activity) {
        // Both storage permissions are granted so the export skips its permission dialogs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.topbar_right_btn).performClick();
    }

    /** The device's part: a player opening the path plays a clip of ms milliseconds. */
    private static String media(String path, int ms) {
        // MediaInfo takes the duration and a preparation delay, here 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return path;
    }

    /** The device's part: the TextureView's surface exists. */
    private static void giveSurface(Activity activity, int id) {
        ((TextureView) activity.findViewById(id)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 64);
        // Runs the work that the surface-available callback posted.
        idle();
    }

    private Intent started() {
        // Pops the start that the launcher recorded on the application's shadow.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The path of the preview that the export opens. */
    private static String previewPath(Activity activity) throws InterruptedException {
        // Waits with peek, which leaves the intent queued, then pops it below.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        // The preview must open on the path without finishing itself.
        assertFalse(Robolectric.buildActivity(PreviewVideoActivity.class, preview).setup().get().isFinishing());
        return preview.getStringExtra("path");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Whether the latest dialog (the tips are QMUITipDialogs) shows the text. */
    private static boolean tipShows(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private String clip(String name, String source, String vf) throws Exception {
        String path = new File(tmp.getRoot(), name).getPath();
        // -y overwrites any existing file; the lavfi source generates the frames, which are
        // encoded with libx264 in yuv420p.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", source, "-vf", vf, "-c:v", "libx264", "-pix_fmt", "yuv420p", path);
        return path;
    }

    /** The colour {r, g, b} of one pixel of the first frame. */
    private static int[] rgb(String video, int x, int y) throws Exception {
        // Crops the first frame to the single pixel at (x, y) in rgb24 and writes its 3 raw bytes
        // to stdout.
        String b = run("ffmpeg", "-v", "error", "-i", video, "-vf", "format=rgb24,crop=1:1:" + x + ":" + y,
                "-frames:v", "1", "-f", "rawvideo", "-");
        // run() decodes with ISO-8859-1, which maps each byte to a char of the same value, 0 to
        // 255, so charAt yields each channel.
        return new int[]{b.charAt(0), b.charAt(1), b.charAt(2)};
    }

    private static String probe(String video, String entries) throws Exception {
        // CSV output with an x separator and no section prefix prints width,height as 48x96 and
        // the duration as a bare number.
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "csv=s=x:p=0", video).trim();
    }
}
