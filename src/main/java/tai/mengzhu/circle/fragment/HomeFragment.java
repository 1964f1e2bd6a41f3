/*
 * Home screen fragment where three buttons and a horizontal list of four tab images each record
 * which page to open and then start the ad flow inherited from AdFragment through showAd.
 * openSelectedPage later reads that record and starts MoreActivity with the matching index. The
 * two shared fields, clickAction and selectedTab, are written in the click handlers and must be
 * set before showAd is called. initView also places a banner ad in fl and fills the tab list.
 */
package tai.mengzhu.circle.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aaiiu.iknpn.aj.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import java.util.Arrays;

import tai.mengzhu.circle.activty.MoreActivity;
import tai.mengzhu.circle.ad.AdFragment;
import tai.mengzhu.circle.adapter.HjAdapter;

public class HomeFragment extends AdFragment {

    /**
     * Position of the last tapped tab item; it is read only when clickAction is 3 and is not reset
     * afterwards.
     */
    int selectedTab;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_ui;
    }

    @BindView(R.id.bgv)
    QMUIAlphaImageButton bgv;
    @BindView(androidx.media.R.id.title)
    TextView title;
    @BindView(R.id.iv_npc)
    ImageView ivNpc;
    @BindView(R.id.iv_npc2)
    ImageView ivNpc2;
    @BindView(R.id.iv_npc3)
    ImageView ivNpc3;
    @BindView(R.id.tv_npc)
    TextView tvNpc;
    @BindView(R.id.iv_npc4)
    ImageView ivNpc4;
    @BindView(R.id.iv_npc5)
    ImageView ivNpc5;
    @BindView(R.id.iv_npc6)
    ImageView ivNpc6;
    @BindView(R.id.heart)
    QMUIAlphaImageButton heart;
    @BindView(R.id.tv_npc2)
    TextView tvNpc2;
    @BindView(R.id.tabList)
    RecyclerView tabList;
    @BindView(R.id.tv_npc3)
    TextView tvNpc3;
    @BindView(R.id.fl)
    FrameLayout fl;
    @BindView(R.id.test)
    QMUIAlphaImageButton test;

    /**
     * The adapter's items are the drawable ids from tabIcons, shown in array order.
     */
    private HjAdapter adapter = new HjAdapter();

    /**
     * Four images at positions 0 to 3; a tapped position is passed to MoreActivity.start
     * unchanged.
     */
    private Integer[] tabIcons = new Integer[]{
            R.mipmap.home_iv1,
            R.mipmap.home_iv2,
            R.mipmap.home_iv3,
            R.mipmap.home_iv4};

    @OnClick({R.id.bgv, R.id.heart, R.id.test})
    public void onClick(View view) {
        // A view id outside the three bound buttons returns before clickAction is touched, so no
        // ad is shown for it.
        int action = 0;
        switch (view.getId()) {
            case R.id.bgv:
                action = 0;
                break;
            case R.id.heart:
                action = 1;
                break;
            case R.id.test:
                action = 2;
                break;
            default:
                return;
        }
        // Recorded before showAd so that openSelectedPage sees this button's code when it runs.
        clickAction = action;
        showAd();
    }

    @Override
    protected void initView() {
        // The banner is hosted in fl before the tab list is set up.
        showBannerAd(fl);
        tabList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        tabList.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // Tapping the third image stores 2, so openSelectedPage calls
                // MoreActivity.start(context, 2), the same page the test button opens.
                selectedTab = i;
                clickAction = 3;
                showAd();
            }
        });
        // Arrays.asList wraps tabIcons as a fixed-size list backed by the array, which becomes the
        // adapter's data.
        adapter.setList(Arrays.asList(tabIcons));
    }

    // Page to open once the ad flow finishes: 0-2 for the buttons, 3 for a tab item, -1 for none
    int clickAction = -1;

    @Override
    protected void openSelectedPage() {
        // Posting through bgv runs the switch later on the UI thread, and it reads clickAction
        // when it runs, not when it is posted.
        bgv.post(new Runnable() {
            @Override
            public void run() {
                // Codes 0 to 2 are passed straight to MoreActivity.start; code 3 passes the tapped
                // tab's position. -1 or any other value matches no case, so nothing opens.
                switch (clickAction) {
                    case 0:
                        MoreActivity.start(context, 0);
                        break;
                    case 1:
                        MoreActivity.start(context, 1);
                        break;
                    case 2:
                        MoreActivity.start(context, 2);
                        break;
                    case 3:
                        MoreActivity.start(context, selectedTab);
                        break;
                }
            }
        });
    }
}
