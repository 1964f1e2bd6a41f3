/*
 * Puts three tab fragments in one container and switches between them by showing one and hiding
 * the rest, so each keeps its views and state. It also keeps the tab buttons' selected state in
 * line with the shown fragment. EventBus delivers OrientationEvent on the main thread, where it
 * sets the requested screen orientation. Registration in init() is paired with unregistering in
 * onDestroy().
 */
package tai.mengzhu.circle.activty;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aaiiu.iknpn.aj.R;

import lib.screenrecord.core.helper.MediaProjectionHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tai.mengzhu.circle.base.BaseActivity;
import tai.mengzhu.circle.entity.OrientationEvent;
import tai.mengzhu.circle.fragment.HomeFragment;
import tai.mengzhu.circle.fragment.Tab2Fragment;
import tai.mengzhu.circle.fragment.Tab3Fragment;

/**
 * The launcher: the home tab, the screen recorder tab and the tools tab. Turns each OrientationEvent
 * into the screen orientation and hands the screen capture result on to the recorder tab.
 */
public class MainActivity extends BaseActivity {
    /**
     * Created once with the activity; the same instances are added, shown and hidden, and the
     * capture result is passed to tab2Fragment directly.
     */
    private final HomeFragment homeFragment = new HomeFragment();
    private final Tab2Fragment tab2Fragment = new Tab2Fragment();
    private final Tab3Fragment tab3Fragment = new Tab3Fragment();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        EventBus.getDefault().register(this);
        // All three are added up front and two are hidden, so later tab switches only show and
        // hide. commitNow makes the fragments exist before the click listeners below can fire.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_main, homeFragment)
                .add(R.id.fl_main, tab2Fragment)
                .add(R.id.fl_main, tab3Fragment)
                .hide(tab2Fragment)
                .hide(tab3Fragment)
                .commitNow();
        findViewById(R.id.tab_home).setOnClickListener(v -> showTab(homeFragment, v));
        findViewById(R.id.tab_record).setOnClickListener(v -> showTab(tab2Fragment, v));
        findViewById(R.id.tab_tools).setOnClickListener(v -> showTab(tab3Fragment, v));
        // Matches the initial state, where only homeFragment is visible.
        findViewById(R.id.tab_home).setSelected(true);
    }

    private void showTab(Fragment shown, View tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The loop touches every fragment, so whatever was shown before is hidden without tracking
        // it.
        for (Fragment fragment : new Fragment[]{homeFragment, tab2Fragment, tab3Fragment}) {
            if (fragment == shown) transaction.show(fragment); else transaction.hide(fragment);
        }
        transaction.commitNow();
        // Selection follows the id of the clicked view. For example, tapping tab_record selects
        // only tab_record and clears tab_home and tab_tools.
        for (int id : new int[]{R.id.tab_home, R.id.tab_record, R.id.tab_tools}) {
            findViewById(id).setSelected(tab.getId() == id);
        }
    }

    /**
     * MAIN delivery means setRequestedOrientation always runs on the UI thread, whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrientationEvent(OrientationEvent event) {
        setRequestedOrientation(event.isVertical()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the screen capture answer is the recorder's; picks reach their own callbacks.
        if (requestCode == MediaProjectionHelper.REQUEST_CODE) {
            // Calls the fragment directly, because this result arrives at the activity rather than
            // at the fragment.
            tab2Fragment.onScreenCaptureResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy(), so no event reaches an activity that is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
