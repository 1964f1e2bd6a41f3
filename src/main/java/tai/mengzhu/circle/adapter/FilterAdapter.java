/*
 * Lists the filters from FilterModel.loadFilter() with icon and title. The title of the row at
 * checkPosition, which is the first row at start, takes the color given to the constructor, and
 * the rest are white.
 */
package tai.mengzhu.circle.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.aaiiu.iknpn.aj.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import tai.mengzhu.circle.entity.FilterModel;

public class FilterAdapter extends BaseCheckPositionAdapter<FilterModel, BaseViewHolder> {

    private final int checkedColor;


    public FilterAdapter(int color) {
        super(R.layout.item_filter, FilterModel.loadFilter());
        checkPosition = 0;
        checkedColor = color;
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterModel item) {
        helper.setImageResource(R.id.qiv2_item, item.getIcon());
        TextView textView = helper.getView(R.id.tv_item);
        textView.setText(item.getTitle());
        // The text color is set on every bind, so a reused row never keeps a stale highlight.
        textView.setTextColor(checkPosition == getItemPosition(item) ?
                checkedColor : Color.WHITE);
    }
}
