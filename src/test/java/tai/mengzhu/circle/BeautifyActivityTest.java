/*
 * Robolectric tests of the editor activity. Media is faked through the media player and metadata
 * retriever shadows, but clips that must be exported are real H.264 files made by the ffmpeg tool.
 * open() brings the editor to a paused, ready state before each test acts. Exports are checked by
 * decoding the first frame of the input and of the output to raw RGB and comparing pixels with
 * diff(). The tests wait for threads named rxffmpeg-worker before asserting on toasts and files.
 */
package tai.mengzhu.circle;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.Ui.*;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aaiiu.iknpn.aj.R;
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import tai.mengzhu.circle.activty.BeautifyActivity;

/** The editor: text sticker and filter exports, the untouched-video notice, the player controls. */
@RunWith(RobolectricTestRunner.class)
public class BeautifyActivityTest {
    /**
     * The size used both in the faked metadata and in the ffmpeg source, so frame() can expect
     * W*H*3 bytes and diff() can index pixels.
     */
    private static final int W = 320, H = 240;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text and overlay image need real pixels
    public void textStickerAppliedAndSavedIsBurntIntoTheExportedVideo() throws Exception {
        String src = blueClip();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BeautifyActivity activity = open(src, 2000, 9);
        LinearLayout strip = activity.findViewById(R.id.ll_beautify_frame);
        RecyclerView faces = activity.findViewById(R.id.recycler_typeface);
        // A 2000 ms clip gets one faked frame (at 1 s), hence one child in the strip; the three
        // typefaces must also have loaded before the test taps one.
        await(() -> strip.getChildCount() == 1 && faces.getAdapter().getItemCount() == 3); // default + assets

        faces.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.findViewById(R.id.qib_add_text).performClick();
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(input, EditText.class, null).setText("HELLO");
        // With a null text, find returns the first Button found depth first in the dialog, which
        // confirms the typed text.
        find(input, Button.class, null).performClick();
        activity.findViewById(R.id.qib_save).performClick();
        idle();
        // This second dialog appears after save and is answered by the TextView whose text is
        // exactly 应用.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "应用").performClick();
        awaitWorkers();

        // Success means the editor's export toast and the activity finishing.
        assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        File[] out = new File(App.getContext().getVideoPath()).listFiles();
        assertEquals(1, out.length);
        byte[] before = frame(src), after = frame(out[0].getPath());
        int textPixels = 0;
        // For 320x240 this scans rows 100..139 and columns 80..239. A pixel counts when its RGB
        // channels differ by more than 200 in sum.
        for (int y = H / 2 - 20; y < H / 2 + 20; y++) {
            for (int x = W / 4; x < W * 3 / 4; x++) {
                if (diff(before, after, x, y) > 200) textPixels++;
            }
        }
        assertTrue("text pixels: " + textPixels, textPixels > 100);
        // The 30x30 corner may differ by less than 40 in sum, which allows for re-encoding noise
        // only.
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 30; x++) assertTrue(diff(before, after, x, y) < 40);
        }
    }

    @Test
    public void aChosenFilterIsRenderedBeforeSaving() throws Exception {
        String src = blueClip();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BeautifyActivity activity = open(src, 2000, 8);
        RecyclerView filters = activity.findViewById(R.id.recycler_filter);
        // Only the filter is chosen, with no text or sticker, so this export tests the filter
        // alone.
        filters.findViewHolderForAdapterPosition(1).itemView.performClick(); // INVERT

        activity.findViewById(R.id.qib_save).performClick();
        idle();
        awaitWorkers();

        assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
        File[] out = new File(App.getContext().getVideoPath()).listFiles();
        assertTrue(out.length > 0);
        byte[] before = frame(src);
        for (File f : out) {
            // Inverting pure blue (0,0,255) gives yellow (255,255,0), a summed difference of 765,
            // so 600 leaves room for encoding noise. Every output file must show it.
            assertTrue(diff(before, frame(f.getPath()), W / 2, H / 2) > 600); // blue became yellow
        }
    }

    @Test
    public void savingAnUntouchedVideoWritesNothingAndSaysSo() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BeautifyActivity activity = open(tmp.getRoot() + "/a.mp4", 2000, 8);

        activity.findViewById(R.id.qib_save).performClick();
        idle();

        View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // find returns null unless a TextView has exactly this text, so assertNotNull proves the
        // notice was shown.
        assertNotNull(find(tip, TextView.class, "未修改视频，无需导出"));
        assertEquals(0, new File(App.getContext().getVideoPath()).list().length);
    }

    @Test
    public void unmuteRestoresTheEarlierVolumeAndASettledScrollSeeks() throws Exception {
        // 8000 ms gives seven faked frames (at 1 to 7 s), which the strip check below relies on.
        BeautifyActivity activity = open(tmp.getRoot() + "/b.mp4", 8000, 8);
        NiceVideoFilterPlayer player = activity.findViewById(R.id.video_filter_player);
        int volume = player.getVolume();
        // A volume of 0 here would let the restore check pass without proving anything.
        assertTrue(volume > 0);

        activity.findViewById(R.id.qtv_mute).performClick();
        assertEquals(0, player.getVolume());
        activity.findViewById(R.id.qtv_mute).performClick(); // muting again keeps the saved volume
        activity.findViewById(R.id.qtv_voice).performClick();
        assertEquals(volume, player.getVolume());

        // one 50dp frame per second: a strip settled 100dp in seeks to 2 s
        LinearLayout strip = activity.findViewById(R.id.ll_beautify_frame);
        await(() -> strip.getChildCount() == 7);
        View timeline = activity.findViewById(R.id.hsv_beautify);
        // The scroll happens between a touch down and its release, so it counts as a user scroll
        // that has stopped.
        timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        timeline.scrollTo(100, 0);
        timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        idleFor(200);
        assertEquals(2000, player.getCurrentPosition());
        // The text shows current/total as mm:ss: 2000 ms reads 00:02 and 8000 ms reads 00:08.
        assertEquals("00:02/00:08", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
    }

    /**
     * Opens the editor with the intent the app sends, for a video the device knows as W x H of the
     * given length; once it is ready it plays, and the user pauses it.
     */
    private BeautifyActivity open(String path, int durationMs, int type) {
        // The negative preparation delay keeps the fake player from finishing preparation by
        // itself; the test triggers it below through invokePreparedListener.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, -1));
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "" + W);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "" + H);
        // Frames are added at whole seconds strictly before the end, with times in microseconds.
        // For 2000 ms that is one frame, at 1 s; for 8000 ms it is seven.
        for (long s = 1; s * 1000 < durationMs; s++) {
            ShadowMediaMetadataRetriever.addFrame(path, s * 1000000, Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
        }
        ShadowMediaPlayer[] device = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the activity creates, so the prepared callback can be
        // fired after setup.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> device[0] = shadow);
        Intent intent = new Intent(app, BeautifyActivity.class).putExtra("PATH", path).putExtra("type", type);
        BeautifyActivity activity = Robolectric.buildActivity(BeautifyActivity.class, intent).setup().get();
        device[0].invokePreparedListener();
        NiceVideoFilterPlayer player = activity.findViewById(R.id.video_filter_player);
        // Being prepared starts playback. The play button then pauses it, so each test starts from
        // a paused editor.
        assertTrue(player.isPlaying());
        activity.findViewById(R.id.qib_play).performClick();
        idle();
        return activity;
    }

    private String blueClip() throws Exception {
        String src = tmp.getRoot() + "/src.mp4";
        // The lavfi color source makes a solid blue W x H clip lasting 2 s. It is encoded as H.264
        // in yuv420p, and -y overwrites any earlier file.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=" + W + "x" + H + ":d=2", "-c:v", "libx264",
                "-pix_fmt", "yuv420p", src);
        return src;
    }

    /** Waits for the ffmpeg jobs, then runs what they posted. */
    private static void awaitWorkers() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Waits up to 60 s for each such thread; threads that have already finished return at
            // once.
            if (t.getName().equals("rxffmpeg-worker")) t.join(60000);
        }
        idle();
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // One fixed point (10, 10) with no meta state. Down and up carry the same time, since only
        // the action matters here.
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        // The search is depth first in child order and returns the first match. When text is
        // given, the cast assumes the requested type is a TextView.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int diff(byte[] a, byte[] b, int x, int y) {
        int d = 0;
        for (int c = 0; c < 3; c++) {
            // rgb24 packs three bytes per pixel row by row, so with W 320, pixel (0, 1) starts at
            // index 960. Masking with 0xff reads the bytes as 0..255, so d ranges from 0 to 765.
            int i = (y * W + x) * 3 + c;
            d += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return d;
    }

    private byte[] frame(String video) throws Exception {
        File raw = new File(tmp.getRoot(), "frame.rgb");
        // Decodes only the first frame to raw rgb24, reusing one file that -y overwrites on each
        // call.
        run("ffmpeg", "-v", "error", "-y", "-i", video, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath());
        byte[] bytes = Files.readAllBytes(raw.toPath());
        // 320*240*3 = 230400 bytes confirms that exactly one frame of the original size was
        // decoded.
        assertEquals(W * H * 3, bytes.length);
        return bytes;
    }
}
