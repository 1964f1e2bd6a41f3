/*
 * Lists every filter from FilterModel.loadFilter() except the first in a three-column grid, below
 * a top bar with a back button and above a banner. Tapping a filter opens a video picker whose
 * request code encodes the tapped filter, and shows an ad at the same time. When the picker
 * returns a video, its path and that request code go to FilterActivity.Launcher.startWithFilter.
 * The picker launcher is registered during init and shared by the item click, which launches it,
 * and onPickerResult, which receives its answer.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.aaiiu.iknpn.aj.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.PickerMediaContract;
import com.quexin.pickmedialib.PickerMediaParameter;
import com.quexin.pickmedialib.PickerMediaResult;

import tai.mengzhu.circle.ad.AdActivity;
import tai.mengzhu.circle.adapter.AddFilterAdapter;
import tai.mengzhu.circle.decoration.GridSpaceItemDecoration;
import tai.mengzhu.circle.entity.FilterModel;

public class AddFilterActivity extends AdActivity {

    @BindView(R.id.list1)
    RecyclerView list1;
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    private AddFilterAdapter adapter;
    private ActivityResultLauncher<PickerMediaParameter> pickerLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_filter;
    }

    @Override
    protected void init() {
        // Registration happens here, during setup, because the Activity Result API rejects
        // registerForActivityResult once the activity has reached the STARTED state.
        pickerLauncher = registerForActivityResult(new PickerMediaContract(), this::onPickerResult);
        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.qmui_topbar_item_left_back).setOnClickListener(this::onBackClick);
        list1.setLayoutManager(new GridLayoutManager(activity, 3));
        list1.addItemDecoration(new GridSpaceItemDecoration(3, QMUIDisplayHelper.dp2px(activity, 15), QMUIDisplayHelper.dp2px(activity, 12)));
        // Dropping index 0 shifts positions by one: with five filters the adapter holds four, and
        // grid position 0 shows filter 1 of the full list. loadFilter() must return at least one
        // item or subList throws.
        adapter = new AddFilterAdapter(FilterModel.loadFilter().subList(1, FilterModel.loadFilter().size()));
        list1.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
        loadBanner(bannerView, (ViewGroup) findViewById(R.id.bannerView2));
    }

    /**
     * 媒体选择结果回调
     *
     * @param result 回调参数
     */
    private void onPickerResult(PickerMediaResult result) {
        // A cancelled pick does nothing; when several items come back, only the first path is
        // used.
        if (result.isPicked()) {
            FilterActivity.Launcher.startWithFilter(context, result.getResultData().get(0).getPath(), result.getRequestCode());
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PickerMediaParameter parameter = new PickerMediaParameter();
        parameter.video();
        // Adding 1 undoes the shift made when the adapter list was built, so position 2 sends
        // request code 3, which is the index of that filter in the full list.
        parameter.requestCode(position + 1);
        pickerLauncher.launch(parameter);
        // The ad is requested right after the picker launches, so the two appear together rather
        // than one after the other.
        showAd();
    }
}
