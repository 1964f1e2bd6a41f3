/*
 * Binds IconActivity's views: the constructor looks up the list, the top bar and the banner
 * container by id in the source view and assigns them, typed, to the target. unbind does nothing,
 * so the references remain after unbinding.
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
public class IconActivity_ViewBinding implements Unbinder {
    @UiThread
    public IconActivity_ViewBinding(IconActivity target, View source) {
        // Each lookup throws if the id is absent from the layout or the view has another type.
        target.list1 = Utils.findRequiredViewAsType(source, R.id.list1, "field 'list1'", RecyclerView.class);
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
