/*
 * Requests runtime permissions through PermissionRequest and calls PermissionCallback.onGranted
 * only when every requested permission is granted. A denial leads to at most one QMUIDialog per
 * request, whose confirm button opens the permission settings page for the missing permissions.
 */
package tai.mengzhu.circle.util;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permissionkit.core.request.OnPermissionCallback;
import permissionkit.core.request.PermissionRequest;

/**
 * 权限请求工具类，简化权限处理流程
 */
public class PermissionUtils {

    /**
     * 权限请求结果回调接口
     */
    public interface PermissionCallback {
        /**
         * 当所有权限都被授予时调用
         */
        void onGranted();
    }

    /**
     * 简化的权限请求方法
     *
     * @param activity       当前Activity
     * @param callback       权限请求结果回调
     * @param permissionList 需要请求的权限列表
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissionList) {
        PermissionRequest request = PermissionRequest.with(activity);
        request.permission(permissionList);
        // dialogShown lives in this one callback object, so if the library reports both a partial
        // grant and a denial for the same request, only one dialog appears.
        request.request(new OnPermissionCallback() {
                    // 用于跟踪是否已显示过dialog
                    private boolean dialogShown = false;

                    @Override
                    public void onGranted(List<String> granted, boolean allGranted) {
                        // On a partial grant the callback is never called, and the dialog receives
                        // the requested permissions that were not granted.
                        if (allGranted) {
                            // 所有权限都被允许
                            if (callback != null) {
                                // A null callback is allowed; a full grant then has no effect.
                                callback.onGranted();
                            }
                        } else {
                            // 请求被拒绝，但避免重复弹出dialog
                            if (!dialogShown) {
                                dialogShown = true;
                                // The missing list is the requested array minus the granted list:
                                // requesting CAMERA and RECORD_AUDIO with only CAMERA granted
                                // leaves RECORD_AUDIO.
                                List<String> denied = new ArrayList<>(Arrays.asList(permissionList));
                                denied.removeAll(granted);
                                showPermissionDialog(activity, denied);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean quick) {
                        // 被拒绝时，只在第一次出现时显示dialog
                        if (!dialogShown) {
                            dialogShown = true;
                            // Here the library's own denied list is passed on as it is.
                            showPermissionDialog(activity, denied);
                        }
                    }
                });
    }

    /**
     * 显示权限申请dialog
     *
     * @param activity Activity对象
     * @param denied   被拒绝的权限列表
     */
    private static void showPermissionDialog(final Activity activity, final List<String> denied) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setMessage("未授予相关权限，功能无法正常使用，是否去授权？");
        // Declining only closes the dialog, and the callback is not called.
        builder.addAction("否", (dialog1, index) -> {
            dialog1.dismiss();
        });
        builder.addAction("是", (dialog1, index) -> {
            dialog1.dismiss();
            // The dialog is closed before the app opens the settings page for exactly the denied
            // permissions.
            PermissionRequest.startPermissionActivity(activity, denied);
        });
        builder.show();
    }
}
