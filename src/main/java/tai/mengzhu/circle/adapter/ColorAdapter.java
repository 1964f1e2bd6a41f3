/*
 * Shows color ints as swatches, and makes the marker view visible only on the row whose index
 * equals checkPosition. That index starts at 1, which is the second color.
 */
package tai.mengzhu.circle.adapter;

import com.aaiiu.iknpn.aj.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ColorAdapter extends BaseCheckPositionAdapter<Integer, BaseViewHolder> {

    public ColorAdapter(List<Integer> data) {
        super(R.layout.item_color, data);
        checkPosition = 1;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setBackgroundColor(R.id.v_item1, item);
        helper.setVisible(R.id.v_item2, getItemPosition(item) == checkPosition);
    }
}
