/*
 * Provides the shared frame for video-editing screens: a top bar whose back button finishes and
 * whose export button asks for storage permission before calling the subclass's
 * onStoragePermitted. It reads the input path or path list from intent extras and shows a modal
 * progress dialog while work runs. createSaveCallback builds the editor listener, which switches
 * to the UI thread, closes the dialog, refreshes the media store and then either reports success
 * and finishes, or deletes the output file and reports failure. The dialog field is shared by
 * showProgress and dismissProgress.
 */
package tai.mengzhu.circle.activty;

import android.Manifest;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.aaiiu.iknpn.aj.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.FileUtils;
import com.quexin.pickmedialib.MediaUtils;

import videoeditor.OnEditorListener;

import java.util.ArrayList;

import tai.mengzhu.circle.ad.AdActivity;
import tai.mengzhu.circle.util.PermissionUtils;

public abstract class BaseFunActivity extends AdActivity {
    /**
     * Read from the "pos" extra with -1 as the default, and only when parseVideoPath finds a
     * non-empty path.
     */
    protected int position;
    protected String videoPath;
    protected ArrayList<String> videoPaths;
    protected ProgressDialog progressDialog;

    private void onBackClick(View view) {
        finish();
    }

    private void onExportClick(View view) {
        requestStoragePermission();
    }

    /**
     * Passed to PermissionUtils.requestPermissions as the callback to run once read and write
     * storage are granted, so export work starts here.
     */
    protected abstract void onStoragePermitted();

    /**
     * Only cb[0] of the varargs is ever used. Both outcomes go through runOnUiThread before any
     * dialog, toast or finish() call.
     */
    protected OnEditorListener createSaveCallback(final String savePath, final boolean finishOnSuccess, final Callback... cb) {
        return new OnEditorListener() {

            private void notifySuccess(String savePath, Callback[] cb, boolean finishOnSuccess) {
                dismissProgress();
                MediaUtils.refreshMedia(context, savePath);
                if (cb != null && cb.length > 0) {
                    cb[0].success();
                }
                // With finishOnSuccess false the screen stays open and no toast appears; only the
                // optional callback learns of success.
                if (finishOnSuccess) {
                    Toast.makeText(context, "保存成功~", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            private void notifyFailure(String savePath, Callback[] cb) {
                dismissProgress();
                // The media store is refreshed and the file at savePath is then deleted, so an
                // incomplete output is not kept.
                MediaUtils.refreshMedia(context, savePath);
                FileUtils.deleteFile(savePath);
                Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                if (cb != null && cb.length > 0) {
                    cb[0].onFailure();
                }
            }
            @Override
            public void onFailure() {
                System.out.println("onFailure: ");
                runOnUiThread(() -> notifyFailure(savePath, cb));

            }

            @Override
            public void onSuccess() {
                System.out.println("onSuccess: ");
                runOnUiThread(() -> notifySuccess(savePath, cb, finishOnSuccess));
            }

            @Override
            public void onProgress(float v) {
                // Progress is only printed; the dialog message never changes with it.
                System.out.println("progress: " + v);
            }
        };
    }

    protected void setupTopBar(QMUITopBarLayout topBar, String title) {
        topBar.setTitle(title).setTextColor(Color.WHITE);
        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(this::onBackClick);
        topBar.addRightImageButton(R.mipmap.icon_export, R.id.topbar_right_btn)
                .setOnClickListener(this::onExportClick);
    }

    /**
     * Returns false on a null or empty path and then leaves both position and videoPath unchanged.
     */
    protected boolean parseVideoPath() {
        String path = getIntent().getStringExtra("videoPath");
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        position = getIntent().getIntExtra("pos", -1);
        videoPath = path;
        return true;
    }

    /**
     * A missing or empty list returns false and leaves videoPaths as it was.
     */
    protected boolean parseVideoPaths() {
        ArrayList<String> list = getIntent().getStringArrayListExtra("videoPaths");
        if (list != null && !list.isEmpty()) {
            videoPaths = list;
            return true;
        }

        return false;
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgress build a new dialog that carries its
            // own message.
            progressDialog = null;
        }
    }

    protected void requestStoragePermission() {
        PermissionUtils.requestPermissions(activity, this::onStoragePermitted,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected void showProcessing() {
        showProgress("处理中...");
    }

    protected void showProgress(String message) {
        // The message is only set when the dialog is created: calling showProgress("A") and then
        // showProgress("B") before dismissProgress still shows "A".
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // The dialog cannot be cancelled by back or outside touches, so only dismissProgress
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Lets a caller of createSaveCallback react to the save result on the UI thread after the
     * progress dialog has closed.
     */
    public interface Callback {
        void success();

        void onFailure();
    }
}
