/*
 * Binds each IconModel to a row by loading its path with Glide and setting its title from the
 * public field.
 */
package tai.mengzhu.circle.adapter;

import android.widget.ImageView;

import com.aaiiu.iknpn.aj.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import tai.mengzhu.circle.entity.IconModel;

public class IconAdapter extends BaseQuickAdapter<IconModel, BaseViewHolder> {


    public IconAdapter(List<IconModel> list) {
        super(R.layout.item_icon, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, IconModel item) {
        // Glide loads asynchronously, and ic_empty is shown in the image view until the picture is
        // ready.
        Glide.with(getContext()).load(
                item.path).placeholder(
                R.mipmap.ic_empty).into((ImageView) holder.findView(R.id.img));
        holder.setText(androidx.media.R.id.title, item.title);
    }
}
