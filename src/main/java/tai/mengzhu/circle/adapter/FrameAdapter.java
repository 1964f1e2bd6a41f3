/*
 * Shows each FrameModel as an icon in an item_frame row; the no-argument constructor fills the
 * list from FrameModel.loadFrame(), and the other uses the caller's list.
 */
package tai.mengzhu.circle.adapter;

import com.aaiiu.iknpn.aj.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import tai.mengzhu.circle.entity.FrameModel;

public class FrameAdapter extends BaseQuickAdapter<FrameModel, BaseViewHolder> {

    public FrameAdapter() {
        this(FrameModel.loadFrame());
    }

    public FrameAdapter(List<FrameModel> data) {
        super(R.layout.item_frame, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FrameModel item) {
        helper.setImageResource(R.id.iv_item, item.getIcon());
    }
}
