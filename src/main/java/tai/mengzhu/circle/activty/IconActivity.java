/*
 * Shows the built-in videos from IconModel.getStart() in a three-column grid, where tapping a card
 * plays it and tapping its download button saves it to the phone. Both clicks only record the
 * chosen model and a pending action (0 play, 1 save) and then show an ad. onAdClosed reads that
 * shared state and carries out the action. Saving goes through a write-storage permission request,
 * then copies the asset file on a background thread and returns to the UI thread to refresh the
 * media store and report completion.
 */
package tai.mengzhu.circle.activty;

import android.Manifest;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.aaiiu.iknpn.aj.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.quexin.pickmedialib.MediaUtils;

import lib.permission.core.PermissionChecker;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.ad.AdActivity;
import tai.mengzhu.circle.adapter.IconAdapter;
import tai.mengzhu.circle.decoration.GridSpaceItemDecoration;
import tai.mengzhu.circle.entity.IconModel;
import tai.mengzhu.circle.util.AssetFileCopier;
import tai.mengzhu.circle.util.PermissionUtils;

public class IconActivity extends AdActivity {
    @BindView(R.id.list1)
    RecyclerView list1;
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    private IconAdapter adapter;
    /**
     * Set by both click handlers, read in onAdClosed, and read again on the download thread to
     * build the file name and source path.
     */
    private IconModel selectedModel;
    // 0: 播放, 1: 保存到手机
    private int pendingAction = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_icon;
    }

    @Override
    protected void init() {
        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.qmui_topbar_item_left_back).setOnClickListener(this::onBackClick);
        list1.setLayoutManager(new GridLayoutManager(activity, 3));
        list1.addItemDecoration(new GridSpaceItemDecoration(3, QMUIDisplayHelper.dp2px(activity, 12), QMUIDisplayHelper.dp2px(activity, 14)));
        adapter = new IconAdapter(IconModel.getStart());
        list1.setAdapter(adapter);
        // Registering the download id sends taps on that child to onSaveClick, while taps
        // elsewhere on the card still reach onPlayClick.
        adapter.addChildClickViewIds(R.id.download);
        adapter.setOnItemClickListener(this::onPlayClick);
        adapter.setOnItemChildClickListener(this::onSaveClick);
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // Posting to the top bar runs the pending action on the UI thread once the current message
        // has finished.
        topBar.post(new Runnable() {
            @Override
            public void run() {
                // Neither field is cleared after use, so both keep their values until the next
                // click overwrites them.
                if (selectedModel == null || pendingAction == -1) return;
                switch (pendingAction) {
                    case 0:
                        SimplePlayer.play(activity, selectedModel.title, selectedModel.path);
                        break;
                    case 1:
                        // When write permission is already held, the request still runs so that
                        // its callback starts the download; without it a dialog explains first,
                        // and its cancel action only closes the dialog.
                        if (PermissionChecker.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestDownloadPermission();
                        } else {
                            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
                            builder.setTitle("提示：");
                            builder.setMessage("未授予储存权限，无法保存视频到手机");
                            builder.addAction("取消", (dialog, index) -> dialog.dismiss());
                            builder.addAction("去授权", (dialog, index) -> {
                                dialog.dismiss();
                                requestDownloadPermission();
                            });
                            builder.show();
                        }
                        break;
                }
            }
        });
    }

    private void requestDownloadPermission() {
        PermissionUtils.requestPermissions(activity, this::startDownload, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void downloadVideo() {
        // A title of "Intro" gives "<save dir>/Intro.mp4", so the file name depends directly on
        // the model title.
        String path = App.getContext().getSaveDir() + "/" + selectedModel.title + ".mp4";
        // Runs on the worker thread from startDownload, so the blocking copy stays off the UI
        // thread.
        AssetFileCopier.copyAssetToFile(selectedModel.loadPath, path);
        // Hiding the loading view, refreshing media and showing the tip are view work, so they
        // return to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                MediaUtils.refreshMedia(activity, path);
                showTip(topBar, "下载完成");
            }
        });
    }

    private void startDownload() {
        showLoading("正在下载");
        // A new thread starts for each download, and nothing stops a second one from running while
        // the first is still copying.
        new Thread(this::downloadVideo).start();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Queues playback (action 0) to run after the ad.
     */
    private void onPlayClick(BaseQuickAdapter adapter, View view, int position) {
        // Uses the activity's adapter field because the parameter named adapter hides it.
        selectedModel = IconActivity.this.adapter.getItem(position);
        pendingAction = 0;
        showAd();
    }

    private void onSaveClick(BaseQuickAdapter adapter, View view, int position) {
        selectedModel = IconActivity.this.adapter.getItem(position);
        pendingAction = 1;
        showAd();
    }
}
