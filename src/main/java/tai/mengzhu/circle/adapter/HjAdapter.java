/*
 * Shows each Integer item as a drawable resource id in an item_home row; the adapter starts
 * without data, so items are added later.
 */
package tai.mengzhu.circle.adapter;

import com.aaiiu.iknpn.aj.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class HjAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public HjAdapter() {
        super(R.layout.item_home);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv, item);
    }
}
