/*
 * From MainActivity's tools tab, taps the joiner entry and plays the part of the system video
 * picker. A cancelled pick must start nothing more. Two successful picks must start JoinerActivity
 * with both paths, in the order they were picked.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.Ui.find;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.aaiiu.iknpn.aj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

import tai.mengzhu.circle.activty.JoinerActivity;
import tai.mengzhu.circle.activty.MainActivity;

/** The tools tab opens the joiner on two picked videos, in the order they were picked. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTabTest {

    @Test
    public void joinerEntryPicksTwoVideosInTurn() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tab_tools).performClick();
        View joiner = find(activity.findViewById(R.id.fl_main), "视频拼接");
        assertTrue(joiner.isShown());
        ShadowActivity shadow = shadowOf(activity);

        joiner.performClick();
        // Each tap starts a picker for result; getNextStartedActivityForResult takes it off the
        // for-result queue.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        // a cancelled pick opens nothing: the picker was the only start
        assertEquals(picker, shadow.getNextStartedActivity());
        // getNextStartedActivity pops one start per call, so the picker comes back once and then
        // null.
        assertNull(shadow.getNextStartedActivity());

        joiner.performClick();
        // The first pick's result must itself start the second picker, which the next pick()
        // takes.
        pick(shadow, "/sdcard/a.mp4");
        pick(shadow, "/sdcard/b.mp4");
        Intent next = shadow.getNextStartedActivity();
        assertEquals(JoinerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4"), next.getStringArrayListExtra("videoPaths"));
        // the picks are not screen capture answers: the recorder tab never saw them
        assertTrue(ShadowLog.getLogsForTag("LuPinFragment").isEmpty());
    }

    private static void pick(ShadowActivity shadow, String path) {
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals("video/*", picker.getType());
        // The result carries only a file Uri, so the code must turn it back into a plain path for
        // the extra asserted below.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
    }
}
