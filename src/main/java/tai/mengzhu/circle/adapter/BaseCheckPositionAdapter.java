package tai.mengzhu.circle.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A list adapter with one checked position.
 */
public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    protected int checkPosition;

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseCheckPositionAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    /**
     * Checks the given position and redraws the old and the new one; false when it was already
     * checked or lies outside the list.
     */
    public boolean updateCheckPosition(int position) {
        if (position == checkPosition || position < 0 || position >= getData().size()) {
            return false;
        }
        int old = checkPosition;
        checkPosition = position;
        if (old >= 0 && old < getData().size()) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
        return true;
    }

    public T getBaseCheckData() {
        return getItem(checkPosition);
    }
}
