/*
 * Subclasses supply only a layout id and init(). onCreate sets the context fields, the content
 * view and the ButterKnife bindings before init() runs, so init() can use bound views. At most one
 * loading dialog is referenced at a time. Each tip dismisses itself 1.5 s after it is shown. Back
 * presses go through doOnBackPressed(), which subclasses override to intercept them.
 */
package tai.mengzhu.circle.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Sets the content view from getLayoutId(), binds the ButterKnife views, then calls init().
 * Holds the loading dialog and the short tips shown over a view.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The three fields all point at this activity once onCreate has run, and are null before that.
     */
    protected BaseActivity activity;
    protected Context context;
    protected Context mContext;
    private QMUITipDialog loading;

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        mContext = this;
        // The order matters: ButterKnife can bind only after the content view exists, and init()
        // expects bound views.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        init();
    }

    protected void showLoading(String message) {
        // Dismissing first means a second showLoading replaces the previous dialog instead of
        // leaving it on screen with no reference.
        hideLoading();
        loading = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(message)
                .create();
        loading.show();
    }

    protected void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    private void showTipOn(View view, int iconType, String message) {
        QMUITipDialog tip = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(message)
                .create();
        tip.show();
        // The view is used only as a handler for the delayed dismiss, 1500 ms later.
        view.postDelayed(tip::dismiss, 1500);
    }

    protected void showTip(View view, String message) {
        showTipOn(view, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, message);
    }

    /**
     * Uses the same info icon as showNoticeOn; the two differ only in name.
     */
    protected void showTopBarTip(View view, String message) {
        showTipOn(view, QMUITipDialog.Builder.ICON_TYPE_INFO, message);
    }

    protected void showErrorOn(View view, String message) {
        showTipOn(view, QMUITipDialog.Builder.ICON_TYPE_FAIL, message);
    }

    protected void showNoticeOn(View view, String message) {
        showTipOn(view, QMUITipDialog.Builder.ICON_TYPE_INFO, message);
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /**
     * The default back behaviour, kept so that an override can call it after its own handling.
     */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
