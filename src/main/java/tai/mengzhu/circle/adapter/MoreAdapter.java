/*
 * Binds each DataModel to an item_more row, loading its image with Glide and setting its title;
 * the adapter starts empty, so data is supplied later.
 */
package tai.mengzhu.circle.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.aaiiu.iknpn.aj.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import tai.mengzhu.circle.entity.DataModel;

public class MoreAdapter extends BaseQuickAdapter<DataModel, BaseViewHolder> {


    public MoreAdapter() {
        super(R.layout.item_more);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DataModel item) {
        // While Glide loads the image off the main thread, ic_launcher is shown as the
        // placeholder.
        Glide.with(getContext()).load(item.getImg()).placeholder(R.mipmap.ic_launcher).into((ImageView) helper.findView(R.id.img));
        helper.setText(androidx.media.R.id.title, item.getTitle());
    }
}
