package tai.mengzhu.circle.activty;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.aaiiu.iknpn.aj.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tai.mengzhu.circle.base.BaseActivity;
import tai.mengzhu.circle.entity.OrientationEvent;
import tai.mengzhu.circle.fragment.HomeFragment;
import tai.mengzhu.circle.fragment.Tab2Fragment;

/**
 * The launcher: the home tab and the screen recorder tab. Turns each OrientationEvent into the
 * screen orientation and hands the screen capture result on to the recorder tab.
 */
public class MainActivity extends BaseActivity {
    private final HomeFragment homeFragment = new HomeFragment();
    private final Tab2Fragment tab2Fragment = new Tab2Fragment();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        EventBus.getDefault().register(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_main, homeFragment)
                .add(R.id.fl_main, tab2Fragment)
                .hide(tab2Fragment)
                .commitNow();
        findViewById(R.id.tab_home).setOnClickListener(v -> showTab(homeFragment, tab2Fragment, v));
        findViewById(R.id.tab_record).setOnClickListener(v -> showTab(tab2Fragment, homeFragment, v));
        findViewById(R.id.tab_home).setSelected(true);
    }

    private void showTab(Fragment shown, Fragment hidden, View tab) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commitNow();
        findViewById(R.id.tab_home).setSelected(tab.getId() == R.id.tab_home);
        findViewById(R.id.tab_record).setSelected(tab.getId() == R.id.tab_record);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrientationEvent(OrientationEvent event) {
        setRequestedOrientation(event.isVertical()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        tab2Fragment.onScreenCaptureResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
