/*
 * Tests the record tab of MainActivity: setUp opens the activity on that tab and tearDown runs it
 * down, so each test starts fresh. Recording goes in steps, and the test plays the platform's part
 * in each. The start button starts MediaProjectionService and asks for screen capture.
 * grantCapture answers that request, and only then does a screen_record_ file appear in the cache
 * directory. A second start tap stops recording, leaves one vid_ file in the save directory and
 * scans it, then either shows a toast or opens BeautifyActivity when the watermark option is on.
 * Other tests cover the storage and microphone dialogs, the resolution menu and the orientation
 * buttons.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.Ui.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aaiiu.iknpn.aj.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import lib.screenrecord.core.helper.MediaProjectionHelper;
import lib.screenrecord.core.service.MediaProjectionService;
import tai.mengzhu.circle.activty.BeautifyActivity;
import tai.mengzhu.circle.activty.MainActivity;

/** The recorder tab of MainActivity records, saves and hands the recording on. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    /**
     * Kept so that tearDown can drive the activity's lifecycle through to destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start, resume and visible in turn.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Every test begins on the record tab.
        click(R.id.tab_record);
    }

    @After
    public void tearDown() {
        // Completes the lifecycle before the next test builds a new activity.
        controller.pause().stop().destroy();
    }

    @Test
    public void startThenStopSavesRecording() {
        // Without this permission, start only shows a dialog, as the permission test shows.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.qib_start);
        // The service start is recorded on the application context, not on the activity.
        Intent service = shadowOf(App.getContext()).getNextStartedService();
        assertEquals(MediaProjectionService.class.getName(), service.getComponent().getClassName());
        assertTrue(activity.findViewById(R.id.qib_start).isSelected());
        assertEquals(0, recordings().length); // nothing records before the projection exists
        // The test plays the platform's part by building the service from the recorded intent and
        // running startCommand. The service must then post a foreground notification on the
        // "system" channel.
        Notification shown = shadowOf(Robolectric.buildService(MediaProjectionService.class, service)
                .create().startCommand(0, 1).get()).getLastForegroundNotification();
        assertEquals("system", shown.getChannelId());
        assertEquals(activity.getString(R.string.service_start), shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        // Answering the capture request is what makes the recorder create its one cache file.
        grantCapture();
        assertEquals(1, recordings().length);

        // A second tap on the same button stops recording.
        click(R.id.qib_start);
        // Once recording stops, the cache file is gone and the save directory holds exactly one
        // vid_*.mp4.
        assertEquals(0, recordings().length);
        File[] saved = saved();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("vid_.+\\.mp4"));
        // The shadow keeps every path passed to the media scanner, so this shows the saved file
        // was scanned.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertEquals("录屏已保存！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.qib_start).isSelected());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void watermarkOpensEditorOnSavedFile() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Turning watermark on before starting changes what stop does: it opens the editor on the
        // saved file instead of showing the toast.
        click(R.id.qib_watermark);
        click(R.id.qib_start);
        grantCapture();
        click(R.id.qib_start);
        File[] saved = saved();
        assertEquals(1, saved.length);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeautifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), next.getStringExtra("PATH"));
        // The editor receives 11 as its type extra; the test pins only the value.
        assertEquals(11, next.getIntExtra("type", 0));
        // A null toast shows that the saved toast is skipped in this mode.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStoragePermissionStartAsksAndRecordsNothing() {
        // No permission has been granted in this test.
        click(R.id.qib_start);
        assertTrue(dialogText().contains("未授予存储权限，无法保存录屏"));
        // No service start was recorded, so nothing begins until the permission exists.
        assertNull(shadowOf(App.getContext()).getNextStartedService());
        assertEquals(0, recordings().length);
        assertFalse(activity.findViewById(R.id.qib_start).isSelected());

        clickDialog("去授权");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The permission is granted in the shadow as well as reported in the result array, so a
        // later check by the code also finds it.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // After the grant, recording has started (the button is selected), but as before no cache
        // file exists until capture is answered.
        assertEquals(0, recordings().length);
        assertTrue(activity.findViewById(R.id.qib_start).isSelected());
        grantCapture();
        assertEquals(1, recordings().length);
        // Stops the recording before tearDown runs.
        click(R.id.qib_start);
    }

    @Test
    public void soundNeedsRecordAudioAndResolutionIsPicked() {
        TextView voice = activity.findViewById(R.id.tv_voice);
        // Without RECORD_AUDIO, the voice toggle only shows a dialog and stays off.
        voice.performClick();
        assertTrue(dialogText().contains("未授予麦克风权限，无法打开声音设置"));
        assertEquals("关", voice.getText().toString());
        // Closed so it does not stay showing over the later steps.
        ShadowDialog.getLatestDialog().dismiss();

        grant(Manifest.permission.RECORD_AUDIO);
        voice.performClick();
        assertEquals("开", voice.getText().toString());
        voice.performClick();
        assertEquals("关", voice.getText().toString());

        click(R.id.tv_resolution);
        // Picking a menu item must write its label into the resolution view and close the menu.
        clickDialog("超清");
        assertEquals("超清", ((TextView) activity.findViewById(R.id.tv_resolution)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void orientationButtonsTurnTheScreen() {
        click(R.id.qib_ver);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.qib_hor);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    private void click(int id) {
        // Every click idles the main looper, so posted dialogs and starts exist before the
        // asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    /** The platform grants the screen capture; MainActivity hands the result on to the recorder tab. */
    private void grantCapture() {
        // The capture request is the next activity started for result. Its request code must be
        // MediaProjectionHelper's, since receiveResult routes the RESULT_OK answer by that code.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaProjectionHelper.REQUEST_CODE, capture.requestCode);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
    }

    private void grant(String permission) {
        // Grants on the application's shadow, which the permission checks made through the app
        // read.
        shadowOf(App.getContext()).grantPermissions(permission);
    }

    private File[] recordings() {
        // Only files with the screen_record_ prefix count. listFiles returns null if the cache
        // directory is missing.
        return App.getContext().getCacheDir().listFiles((dir, name) -> name.startsWith("screen_record_"));
    }

    private File[] saved() {
        // Lists everything in the save directory; this is null if the directory does not exist.
        return new File(App.getContext().getSaveDir()).listFiles();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Joins the text of every TextView under the latest dialog, one per line, so contains()
        // finds a message wherever it sits in the layout.
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void clickDialog(String label) {
        // Climbs from the matched TextView to the first ancestor that has a click listener, or
        // that is a QMUI menu item view, which ends the climb even without one.
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        while (!view.hasOnClickListeners() && !(view instanceof QMUIDialogMenuItemView)) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static void collect(View view, StringBuilder text) {
        // Visits the tree depth first and writes each text followed by a newline.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
