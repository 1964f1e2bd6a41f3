/*
 * Shows each Typeface as styled sample text, giving the row at checkPosition the checked
 * background image and every other row the plain one. The list starts empty, and the initial
 * checked index is left to the base class.
 */
package tai.mengzhu.circle.adapter;

import android.graphics.Typeface;
import android.widget.TextView;

import com.aaiiu.iknpn.aj.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class TypefaceAdapter extends BaseCheckPositionAdapter<Typeface, BaseViewHolder> {

    public TypefaceAdapter() {
        super(R.layout.item_typeface);
    }

    @Override
    protected void convert(BaseViewHolder helper, Typeface item) {
        TextView tv = helper.getView(R.id.tv_item);
        tv.setTypeface(item);
        tv.setBackgroundResource(getItemPosition(item) == checkPosition
                ? R.mipmap.ic_typeface_item_check : R.mipmap.ic_typeface_item);
    }
}
