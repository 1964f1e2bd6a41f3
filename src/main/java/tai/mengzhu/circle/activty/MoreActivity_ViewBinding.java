/*
 * Binds MoreActivity's top bar and list by id from the source view into the target's fields,
 * failing if either is missing or of the wrong type. unbind is empty and clears nothing.
 */
package tai.mengzhu.circle.activty;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aaiiu.iknpn.aj.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * tai.mengzhu.circle.activty
 */
public class MoreActivity_ViewBinding implements Unbinder {
    @UiThread
    public MoreActivity_ViewBinding(MoreActivity target, View source) {
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
