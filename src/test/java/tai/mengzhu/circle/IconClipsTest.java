/*
 * Exercises IconActivity's list of 20 bundled clips. Tapping a clip starts SimplePlayer on its
 * file under the material path. Its download button copies the clip's asset into the save
 * directory when write permission is granted; when permission is refused, it walks through the
 * permission dialogs and writes nothing. start() builds the activity and checks the clip count,
 * clip() reaches a row by adapter position, and shows() tests whether the latest dialog is showing
 * a given text. The download completes asynchronously, so the first test polls until the
 * completion dialog appears.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.Ui.*;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aaiiu.iknpn.aj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import tai.mengzhu.circle.activty.IconActivity;
import tai.mengzhu.circle.activty.SimplePlayer;

/** The bundled clips of IconActivity: play and save. */
@RunWith(RobolectricTestRunner.class)
public class IconClipsTest {
    /**
     * The storage permission that the download path checks and requests.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void downloadOfClip3WithPermissionWritesItsBytesUnderItsTitle() throws Exception {
        // Granting before the activity starts lets the download go ahead without any permission
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        IconActivity activity = start();
        // Position 2 is the third clip, which matches the expected file name and the asset v3.mp4.
        clip(activity, 2).findViewById(R.id.download).performClick();
        // Wall-clock polling: the sleep gives the copy time to run, and idle() delivers the posted
        // completion dialog. After 10 s the loop ends and the assert below fails instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!shows(ShadowDialog.getLatestDialog(), "下载完成") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(shows(ShadowDialog.getLatestDialog(), "下载完成"));
        File saved = new File(App.getContext().getSaveDir(), "素材（3）.mp4");
        // A byte-for-byte comparison with the asset shows that the saved file is an exact copy.
        assertArrayEquals(asset("video/v3.mp4"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void refusedPermissionShowsTheDialogsAndWritesNothing() {
        // No permission is granted in this test, so the click is expected to show the explanatory
        // dialog first.
        IconActivity activity = start();
        clip(activity, 2).findViewById(R.id.download).performClick();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(shows(ask, "未授予储存权限，无法保存视频到手机"));
        find(ask.getWindow().getDecorView(), "去授权").performClick();
        idle();

        // The shadow records requestPermissions instead of showing a system prompt, so the test
        // answers the request itself with a denial.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(WRITE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, new String[]{WRITE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(shows(refused, "未授予相关权限，功能无法正常使用，是否去授权？"));
        assertFalse(new File(App.getContext().getSaveDir(), "素材（3）.mp4").exists());

        // The confirm button of the refusal dialog is expected to open this app's details page in
        // system settings.
        find(refused.getWindow().getDecorView(), "是").performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void tapOnAClipPlaysItsFile() {
        IconActivity activity = start();
        // Position 4 maps to clip number 5: the title ends in 5 and the file is v5.mp4.
        clip(activity, 4).performClick();
        idle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimplePlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("素材（5）", play.getStringExtra("title"));
        File file = new File(play.getStringExtra("path"));
        assertEquals(new File(App.getContext().getMaterialPath(), "v5.mp4"), file);
        // A non-zero length shows that the file exists with content, not merely that its path was
        // formed.
        assertTrue(file.length() > 0);
    }

    private static IconActivity start() {
        IconActivity activity = Robolectric.setupActivity(IconActivity.class);
        idle();
        RecyclerView list = activity.findViewById(R.id.list1);
        // Every test goes through here, so a change in the number of bundled clips fails all three
        // tests.
        assertEquals(20, list.getAdapter().getItemCount());
        return activity;
    }

    private static View clip(IconActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list1);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // positions used must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shows(Dialog dialog, String text) {
        // Guarding against null matters: before any dialog exists, getLatestDialog returns null,
        // and the polling loop calls this from the start.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static byte[] asset(String name) throws Exception {
        try (InputStream in = App.getContext().getAssets().open(name)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the asset in 4 KB chunks until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
