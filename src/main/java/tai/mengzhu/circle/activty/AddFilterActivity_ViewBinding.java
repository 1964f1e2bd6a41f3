/*
 * Binds AddFilterActivity's views: the constructor finds the list, the top bar and the banner
 * container by id in the source view, checks each one's type and assigns it to the target's field.
 * unbind is empty, so the fields keep their views after unbinding.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aaiiu.iknpn.aj.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * tai.mengzhu.circle.activty
 */
public class AddFilterActivity_ViewBinding implements Unbinder {
    @UiThread
    public AddFilterActivity_ViewBinding(AddFilterActivity target, View source) {
        // findRequiredViewAsType throws if the id is missing from the layout or has a different
        // view type.
        target.list1 = Utils.findRequiredViewAsType(source, R.id.list1, "field 'list1'", RecyclerView.class);
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
