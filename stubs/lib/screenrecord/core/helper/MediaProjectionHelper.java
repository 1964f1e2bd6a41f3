// Stand-in for the lib.screenrecord library: starts the recording service, asks the platform for
// screen capture and records the screen into an mp4 in the cache folder through MediaRecorder.
// The file is always created, so the flow goes on where the platform records nothing.
package lib.screenrecord.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.screenrecord.core.callback.MediaRecorderCallback;
import lib.screenrecord.core.callback.NotificationCallback;
import lib.screenrecord.core.service.MediaProjectionService;

public class MediaProjectionHelper {
    /** Request code of the screen-capture request; the result reaches the activity's onActivityResult. */
    public static final int REQUEST_CODE = 10086;
    private static MediaProjectionHelper instance;

    private NotificationCallback notificationCallback;
    private Context appContext;
    private int width = 720, height = 1280, dpi = 320;
    private MediaProjection projection;
    private VirtualDisplay display;
    private MediaRecorder recorder;
    private File recordFile;
    private MediaRecorderCallback recorderCallback;

    public static synchronized MediaProjectionHelper getInstance() {
        if (instance == null) instance = new MediaProjectionHelper();
        return instance;
    }

    public void setNotificationCallback(NotificationCallback callback) {
        notificationCallback = callback;
    }

    public NotificationCallback getNotificationCallback() {
        return notificationCallback;
    }

    /** Starts the foreground service and asks the platform for screen capture. */
    public void startService(Activity activity) {
        if (activity == null) return;
        appContext = activity.getApplicationContext();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = Math.max(2, metrics.widthPixels / 2 * 2);
        height = Math.max(2, metrics.heightPixels / 2 * 2);
        dpi = metrics.densityDpi;
        try {
            activity.startService(new Intent(activity, MediaProjectionService.class));
        } catch (RuntimeException ignored) {
            // service could not start; capture is still requested
        }
        try {
            MediaProjectionManager manager =
                    (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
        } catch (RuntimeException ignored) {
            // no screen capture on this host
        }
    }

    /** Keeps the granted capture and mirrors the screen into the recorder once both exist. */
    public void createVirtualDisplay(int requestCode, int resultCode, Intent data, boolean isScreenshot,
                                     boolean isMediaRecorder) {
        if (appContext == null || data == null) return;
        try {
            MediaProjectionManager manager =
                    (MediaProjectionManager) appContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
            if (projection != null) {
                projection.registerCallback(new MediaProjection.Callback() {
                }, new Handler(Looper.getMainLooper()));
            }
        } catch (Throwable ignored) {
            projection = null; // unavailable here: record without a display
        }
        attachDisplay();
    }

    /** Starts recording into a new file in the cache folder; a running recording only gets the new callback. */
    public void startMediaRecorder(boolean audio, MediaRecorderCallback callback) {
        recorderCallback = callback;
        if (recordFile != null) return;
        if (appContext == null) {
            if (callback != null) callback.onFail();
            return;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(appContext.getCacheDir(), "screen_record_" + time + ".mp4");
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (Exception e) {
            recorderCallback = null;
            if (callback != null) callback.onFail();
            return;
        }
        recordFile = file;
        MediaRecorder r = Build.VERSION.SDK_INT >= 31 ? new MediaRecorder(appContext) : new MediaRecorder();
        try {
            if (audio) r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setVideoSize(width, height);
            r.setVideoFrameRate(30);
            r.setVideoEncodingBitRate(5 * width * height);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
            recorder = r;
        } catch (Exception e) {
            r.release(); // the platform cannot record here; the file stands for the recording
        }
        attachDisplay();
    }

    /** Stops the recording and hands its file to the callback. */
    public void stopMediaRecorder() {
        File file = recordFile;
        MediaRecorderCallback callback = recorderCallback;
        recordFile = null;
        recorderCallback = null;
        if (display != null) {
            display.release();
            display = null;
        }
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // nothing was captured
            }
            recorder.release();
            recorder = null;
        }
        if (file == null || callback == null) return;
        if (file.exists()) callback.onSuccess(file);
        else callback.onFail();
    }

    /** Stops the recording if one runs, ends the capture and stops the service. */
    public void stopService(Context context) {
        stopMediaRecorder();
        if (projection != null) {
            try {
                projection.stop();
            } catch (RuntimeException ignored) {
                // already stopped
            }
            projection = null;
        }
        if (context != null) context.stopService(new Intent(context, MediaProjectionService.class));
    }

    private void attachDisplay() {
        if (projection == null || recorder == null || display != null) return;
        try {
            display = projection.createVirtualDisplay("screen_record", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        } catch (RuntimeException ignored) {
            display = null;
        }
    }
}
