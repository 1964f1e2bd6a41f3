/*
 * Drives the home screen in Robolectric from a tile tap to MoreActivity's tutorial list and on to
 * SimplePlayer, checking each hop's intent extras against entries read straight from the bundled
 * asset 1.json. Robolectric records activity starts instead of performing them, so each activity
 * is built from the intent the previous one recorded. The main looper is idled after each setup or
 * click so posted work lands before the asserts. The second test repeats the first hop for four
 * tiles, each paired with its expected type extra, first asset index and list size.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.Ui.*;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.aaiiu.iknpn.aj.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

import tai.mengzhu.circle.activty.MainActivity;
import tai.mengzhu.circle.activty.MoreActivity;
import tai.mengzhu.circle.activty.SimplePlayer;
import tai.mengzhu.circle.entity.DataModel;

/** Home tab to tutorial list to player. */
@RunWith(RobolectricTestRunner.class)
public class HomeTutorialsTest {

    @Test
    public void heartListsTutorials16To30AndAnEntryPlaysInSimplePlayer() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Setup alone leaves posted work, such as list loading, undone until the main looper runs.
        idle();
        main.findViewById(R.id.heart).performClick();
        idle();
        // getNextStartedActivity pops the recorded start; it is null if the click started nothing,
        // and the next line would then throw.
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1, more.getIntExtra("type", -1));

        MoreActivity moreActivity = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        idle();
        RecyclerView list = moreActivity.findViewById(R.id.list);
        // Type 1 lists a slice of 15 entries, asset indices 15 to 29, so position 14 holds entry
        // 29 (15 + 14).
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals(entry(29).getString("title"), titleAt(list, 14));
        JSONObject first = entry(15);
        // Reads the first laid-out row, so the bound view is checked as well as the adapter data.
        assertEquals(first.getString("title"), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        list.getChildAt(0).performClick();
        Intent play = shadowOf(moreActivity).getNextStartedActivity();
        assertEquals(SimplePlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(first.getString("title"), play.getStringExtra("title"));
        assertEquals(first.getString("url"), play.getStringExtra("path"));

        // No idle follows setup here: the asserts expect setup itself to set the video path and
        // start playback.
        SimplePlayer player = Robolectric.buildActivity(SimplePlayer.class, play).setup().get();
        QMUITopBarLayout topBar = player.findViewById(R.id.topBar);
        assertEquals(first.getString("title"), topBar.getTitleView().getText().toString());
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(first.getString("url"), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        player.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void bgvTestAndTabIconsOpenTheirOwnSlices() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        RecyclerView tabs = main.findViewById(R.id.tabList);
        // The four arrays are parallel: tap i must start MoreActivity with types[i], listing
        // sizes[i] entries that begin at asset index firsts[i]. For example, the test button gives
        // type 2 and entries 30 to 39. Tab children 1 and 3 are picked by position, so reordering
        // the tabs changes which types they map to.
        View[] taps = {main.findViewById(R.id.bgv), main.findViewById(R.id.test), tabs.getChildAt(1), tabs.getChildAt(3)};
        int[] types = {0, 2, 1, 3};
        int[] firsts = {0, 30, 15, 40};
        int[] sizes = {15, 10, 15, 10};
        for (int i = 0; i < taps.length; i++) {
            taps[i].performClick();
            idle();
            Intent more = shadowOf(main).getNextStartedActivity();
            assertEquals(types[i], more.getIntExtra("type", -1));
            MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
            idle();
            RecyclerView list = activity.findViewById(R.id.list);
            assertEquals(sizes[i], list.getAdapter().getItemCount());
            assertEquals(entry(firsts[i]).getString("title"), titleAt(list, 0));
        }
    }

    private static String titleAt(RecyclerView list, int position) {
        // Reads the title from the adapter's data rather than from a view, so rows that are not
        // laid out, such as position 14, still work; the adapter must be a BaseQuickAdapter of
        // DataModel.
        return ((DataModel) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(position)).getTitle();
    }

    private static JSONObject entry(int index) throws Exception {
        // Re-reads and parses the whole asset on every call; the "\\A" delimiter makes Scanner
        // return the stream as one token. An index past the array's end throws.
        try (InputStream in = App.getContext().getAssets().open("1.json")) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject(index);
        }
    }
}
