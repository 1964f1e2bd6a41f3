/*
 * Binds each FilterModel to an item_add_filter row, showing its icon and its title followed by a
 * fixed suffix.
 */
package tai.mengzhu.circle.adapter;

import com.aaiiu.iknpn.aj.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import tai.mengzhu.circle.entity.FilterModel;

public class AddFilterAdapter extends BaseQuickAdapter<FilterModel, BaseViewHolder> {

    public AddFilterAdapter(List<FilterModel> data) {
        super(R.layout.item_add_filter, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterModel item) {
        helper.setImageResource(R.id.img, item.getIcon());
        // String.format turns a null title into the text "null" ahead of the suffix.
        helper.setText(androidx.media.R.id.title, String.format("%s风格", item.getTitle()));
    }
}
