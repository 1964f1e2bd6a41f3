/*
 * Runs a screen-recording tab: the user sets microphone audio, a watermark flag, a resolution
 * label and orientation, and the start button calls showAd. openSelectedPage, the AdFragment hook,
 * checks storage permission and then starts or stops the MediaProjectionHelper service, flipping
 * the shared recording flag. When the capture result arrives in onScreenCaptureResult with a
 * non-null intent, a virtual display is created and the recorder starts with the current voice
 * flag. A finished recording is copied into the app save folder and the temporary file deleted. It
 * then either opens BeautifyActivity or shows a toast.
 */
package tai.mengzhu.circle.fragment;

import android.Manifest;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aaiiu.iknpn.aj.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.quexin.pickmedialib.FileUtils;
import com.quexin.pickmedialib.MediaUtils;

import lib.permission.core.PermissionChecker;
import lib.screenrecord.core.callback.MediaRecorderCallback;
import lib.screenrecord.core.callback.NotificationCallback;
import lib.screenrecord.core.helper.MediaProjectionHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.activty.BeautifyActivity;
import tai.mengzhu.circle.ad.AdFragment;
import tai.mengzhu.circle.entity.OrientationEvent;
import tai.mengzhu.circle.notification.NotificationHelper;
import tai.mengzhu.circle.util.PermissionUtils;
import tai.mengzhu.circle.util.StorageInfo;

public final class Tab2Fragment extends AdFragment {

    /**
     * True from startScreenCapture until stopScreenCapture; openSelectedPage reads it to choose
     * between starting and stopping, and to set the start button's selected state.
     */
    private boolean recording;
    /**
     * Read only when startRecording is called, so toggling it during a recording does not change
     * the file being recorded.
     */
    private boolean voiceEnabled;
    /**
     * Mirrors the watermark button's selected state and is checked only after a recording
     * succeeds.
     */
    private boolean watermarkEnabled;
    /**
     * Raw map from view id to the view found for it; a lookup that found nothing stores null, so
     * that id is searched again next time.
     */
    private HashMap viewCache;

    /**
     * Hands the recorder a callback; onSuccess runs later, when the recording ends, not during
     * this call.
     */
    private void startRecording(boolean recordAudio) {
        Log.d("LuPinFragment", "doMediaRecorderStart");
        MediaProjectionHelper.getInstance().startMediaRecorder(recordAudio, new MediaRecorderCallback() {
            @Override
            public void onFail() {
                super.onFail();
                Log.d("LuPinFragment", "失败");
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                Log.d("LuPinFragment", "MediaProjectionHelper onSuccess");
                System.out.println(file.getAbsoluteFile());
                Log.d("LuPinFragment", "file.absoluteFile " + file.getAbsoluteFile());
                // Declared final so the Runnable below can capture it; the name is the save folder
                // plus "vid_", a generated name and ".mp4".
                final String outputPath = App.getContext().getSaveDir() + "/vid_" + FileUtils.createFileName() + ".mp4";
                // Move the recording into the app's save folder
                FileUtils.copyFile(file.getAbsolutePath(), outputPath);
                // Runs after the copy so the media store indexes the new path; the source file is
                // deleted only after that.
                MediaUtils.refreshMedia(getActivity(), outputPath);
                FileUtils.deleteFile(file.getAbsolutePath());
                // post queues the launch on the button's UI message queue, since this callback is
                // not assumed to run on the main thread.
                if (watermarkEnabled) {
                    ((QMUIAlphaImageButton) findCachedViewById(R.id.qib_watermark)).post(new Runnable() {
                        @Override
                        public final void run() {
                            // Passes the saved path and the value 11 on to the activity unchanged.
                            BeautifyActivity.Companion.start(getContext(), outputPath, 11);
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "录屏已保存！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void startScreenCapture() {
        // Set before the service call, so openSelectedPage can mark the start button selected
        // right after this returns.
        recording = true;
        MediaProjectionHelper.getInstance().startService(getActivity());
    }

    private void stopScreenCapture() {
        // Cleared first, so the button state is reset even if stopping the service has no effect.
        recording = false;
        MediaProjectionHelper.getInstance().stopService(getActivity());
    }

    /**
     * Registered from initData, before any start-button press can call startService, so the
     * service has this notification builder ready.
     */
    private void setupForegroundService() {
        MediaProjectionHelper.getInstance().setNotificationCallback(new NotificationCallback() {
            @Override
            public final Notification createNotification() {
                String content = Tab2Fragment.this.getString(R.string.service_start);
                // Ongoing keeps the notification from being swiped away while the service runs.
                // DEFAULT_ALL requests every default sound, light and vibration.
                return NotificationHelper.getInstance().createSystemBuilder()
                        .setOngoing(true)
                        .setTicker(content)
                        .setContentText(content)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .build();
            }
        });
    }

    /**
     * Sets the initial "off" label and unselected buttons to match the default false values of
     * voiceEnabled and watermarkEnabled, then wires every control.
     */
    private void initViews() {
        ((QMUITopBarLayout) findCachedViewById(R.id.qtb)).setTitle("录屏").setTextColor(Color.WHITE);
        ((TextView) findCachedViewById(R.id.tv_memory)).setText(StorageInfo.getStorageInfo(requireContext()));

        ((TextView) findCachedViewById(R.id.tv_voice)).setSelected(false);
        ((QMUIAlphaImageButton) findCachedViewById(R.id.qib_watermark)).setSelected(false);
        ((TextView) findCachedViewById(R.id.tv_voice)).setText("关");
        ((TextView) findCachedViewById(R.id.tv_voice)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With microphone permission the flag toggles at once; without it a dialog offers
                // cancel or a permission request.
                if (PermissionChecker.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    voiceEnabled = !voiceEnabled;
                    if (voiceEnabled) {
                        ((TextView) findCachedViewById(R.id.tv_voice)).setText("开");
                    } else {
                        ((TextView) findCachedViewById(R.id.tv_voice)).setText("关");
                    }
                } else {
                    QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity());
                    builder.setTitle("提示：");
                    builder.setMessage("未授予麦克风权限，无法打开声音设置");
                    builder.addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public final void onClick(QMUIDialog dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    builder.addAction("去授权", new QMUIDialogAction.ActionListener() {
                        @Override
                        public final void onClick(QMUIDialog dialog, int i) {
                            PermissionUtils.requestPermissions(requireActivity(), new PermissionUtils.PermissionCallback() {
                                @Override
                                public final void onGranted() {
                                    // Toggles after the grant, so a first grant turns voice on:
                                    // false becomes true and the label shows the "on" text.
                                    voiceEnabled = !voiceEnabled;
                                    if (voiceEnabled) {
                                        ((TextView) findCachedViewById(R.id.tv_voice)).setText("开");
                                    } else {
                                        ((TextView) findCachedViewById(R.id.tv_voice)).setText("关");
                                    }
                                }
                            }, Manifest.permission.RECORD_AUDIO);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        ((QMUIAlphaImageButton) findCachedViewById(R.id.qib_start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showAd();
            }
        });

        ((QMUIAlphaImageButton) findCachedViewById(R.id.qib_watermark)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The button's selected state is the source of truth; the flag is copied from it
                // after each flip.
                QMUIAlphaImageButton watermarkButton = (QMUIAlphaImageButton) findCachedViewById(R.id.qib_watermark);
                watermarkButton.setSelected(!watermarkButton.isSelected());
                watermarkEnabled = watermarkButton.isSelected();
            }
        });

        ((TextView) findCachedViewById(R.id.tv_resolution)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showResolutionPicker();
            }
        });

        ((QMUIAlphaImageButton) findCachedViewById(R.id.qib_hor)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The horizontal button posts true and the vertical one posts false.
                EventBus.getDefault().post(new OrientationEvent(true));
            }
        });

        ((QMUIAlphaImageButton) findCachedViewById(R.id.qib_ver)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventBus.getDefault().post(new OrientationEvent(false));
            }
        });
    }

    /**
     * Changes only the label text; index 1 is preselected on every opening, whatever the label
     * currently shows.
     */
    private void showResolutionPicker() {
        final String[] resolutions = {"超清", "高清", "流畅"};
        QMUIDialog.CheckableDialogBuilder builder = new QMUIDialog.CheckableDialogBuilder(getActivity());
        builder.setCheckedIndex(1);
        builder.addItems(resolutions, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ((TextView) findCachedViewById(R.id.tv_resolution)).setText(resolutions[i]);
                // Dismissed by hand because picking an item does not close the checkable dialog by
                // itself here.
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Public so the host can forward the screen-capture permission result. A non-null intent means
     * capture was granted. A null intent means it was refused or cancelled, so state, service and
     * recorder are all reset.
     */
    public final void onScreenCaptureResult(int requestCode, int resultCode, Intent intent) {
        Log.d("LuPinFragment", "luping data" + intent);
        if (intent != null) {
            Log.d("LuPinFragment", "luping 开始录屏");
            // The display must exist before startRecording, since the recorder captures what this
            // display shows.
            MediaProjectionHelper.getInstance().createVirtualDisplay(requestCode, resultCode, intent, true, true);
            startRecording(voiceEnabled);
        } else {
            Log.d("LuPinFragment", "luping 停止屏幕录制");
            recording = false;
            stopScreenCapture();
            MediaProjectionHelper.getInstance().stopMediaRecorder();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab2;
    }

    @Override
    protected void initData() {
        super.initData();
        initViews();
        setupForegroundService();
    }

    @Override
    protected void openSelectedPage() {
        ((QMUIAlphaImageButton) findCachedViewById(R.id.qib_start)).post(new Runnable() {
            @Override
            public final void run() {
                // Storage permission is required whether the press will start or stop capture.
                if (PermissionChecker.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (recording) {
                        stopScreenCapture();
                        // Stopping also posts an orientation event with true, the same value the
                        // horizontal button sends.
                        EventBus.getDefault().post(new OrientationEvent(true));
                    } else {
                        // The recorder starts in onScreenCaptureResult, once the projection exists.
                        startScreenCapture();
                    }
                    ((QMUIAlphaImageButton) findCachedViewById(R.id.qib_start)).setSelected(recording);
                } else {
                    QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity());
                    builder.setTitle("提示：");
                    builder.setMessage("未授予存储权限，无法保存录屏");
                    builder.addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public final void onClick(QMUIDialog dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    builder.addAction("去授权", new QMUIDialogAction.ActionListener() {
                        @Override
                        public final void onClick(QMUIDialog dialog, int i) {
                            PermissionUtils.requestPermissions(requireActivity(), new PermissionUtils.PermissionCallback() {
                                @Override
                                public final void onGranted() {
                                    // Repeats the permitted branch once the storage permission is
                                    // granted.
                                    if (recording) {
                                        stopScreenCapture();
                                        EventBus.getDefault().post(new OrientationEvent(true));
                                    } else {
                                        startScreenCapture();
                                    }
                                    ((QMUIAlphaImageButton) findCachedViewById(R.id.qib_start)).setSelected(recording);
                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the service even when no recording is running, so the fragment's end always ends
        // the capture service.
        stopScreenCapture();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied so the map does not keep views of the destroyed layout; later lookups search the
        // new layout.
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // Looks a view up by id once and keeps it in the cache
    public View findCachedViewById(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }
}
