/*
 * Shows video-editing tutorials in a two-column grid and plays the tapped item's URL in
 * SimplePlayer. loadData parses the asset 1.json into DataModel items with Gson and loads one
 * fixed slice of them into the adapter. The slice is chosen by the "type" extra that the static
 * start method writes into the launching intent.
 */
package tai.mengzhu.circle.activty;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.aaiiu.iknpn.aj.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import tai.mengzhu.circle.ad.AdActivity;
import tai.mengzhu.circle.adapter.MoreAdapter;
import tai.mengzhu.circle.decoration.GridSpaceItemDecoration;
import tai.mengzhu.circle.entity.DataModel;
import tai.mengzhu.circle.util.StorageInfo;

public class MoreActivity extends AdActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.list)
    RecyclerView list;
    private MoreAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected void init() {

        topbar.setTitle("视频剪辑教学");
        topbar.addLeftBackImageButton().setOnClickListener(this::onBackClick);

        list.setLayoutManager(new GridLayoutManager(activity, 2));
        list.addItemDecoration(new GridSpaceItemDecoration(2, com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(context, 16),
                com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(context, 16)));
        adapter = new MoreAdapter();
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
        loadData();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // this.adapter is needed because the listener's own adapter parameter hides the field.
        DataModel item = this.adapter.getItem(position);
        SimplePlayer.play(context, item.getTitle(), item.getUrl());
    }

    private void loadData() {
        // The anonymous TypeToken subclass keeps the generic type List<DataModel>, so Gson builds
        // DataModel objects rather than maps.
        List<DataModel> list = new Gson().fromJson(StorageInfo.readAssetText("1.json"), new TypeToken<List<DataModel>>() {
        }.getType());
        Intent intent = getIntent();
        // A missing extra defaults to 0, the first slice.
        int type = intent.getIntExtra("type", 0);
        // Types 0 to 3 map to items 0–14, 15–29, 30–39 and 40–49; any other value leaves the list
        // empty. subList throws if the JSON holds fewer items than the end index, for example 45
        // items with type 3.
        switch (type) {
            case 0:
                adapter.setList(list.subList(0, 15));
                break;
            case 1:
                adapter.setList(list.subList(15, 30));
                break;
            case 2:
                adapter.setList(list.subList(30, 40));
                break;
            case 3:
                adapter.setList(list.subList(40, 50));
                break;
        }
    }

    /**
     * index becomes the "type" extra, so only 0 to 3 show data.
     */
    public static void start(Context context, int index) {
        Intent intent = new Intent(context, MoreActivity.class);
        intent.putExtra("type", index);
        context.startActivity(intent);
    }
}
