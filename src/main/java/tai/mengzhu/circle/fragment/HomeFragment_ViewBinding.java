/*
 * Assigns HomeFragment's fields from views found by id in the inflated layout and connects three
 * of them to HomeFragment.onClick. The constructor must run with the root view before the fragment
 * uses any bound field. Each lookup is required, so a missing id or a view of the wrong type
 * throws an error naming the field. The button listeners are ButterKnife's
 * DebouncingOnClickListener, which ignores a second click that arrives in quick succession. unbind
 * does nothing, so the fields and listeners stay set after unbinding.
 */
package tai.mengzhu.circle.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aaiiu.iknpn.aj.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class HomeFragment_ViewBinding implements Unbinder {
  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    View view;
    // A clickable view is first found untyped, then cast into its field, so the same reference can
    // take the listener; this pattern repeats for heart and test.
    view = Utils.findRequiredView(source, R.id.bgv, "field 'bgv' and method 'onClick'");
    target.bgv = Utils.castView(view, R.id.bgv, "field 'bgv'", QMUIAlphaImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every button routes to the one onClick, which tells them apart by view id.
        target.onClick(p0);
      }
    });
    // The id comes from androidx.media's R, not the app's, so the layout must hold a view with
    // that library id.
    target.title = Utils.findRequiredViewAsType(source, androidx.media.R.id.title, "field 'title'", TextView.class);
    target.ivNpc = Utils.findRequiredViewAsType(source, R.id.iv_npc, "field 'ivNpc'", ImageView.class);
    target.ivNpc2 = Utils.findRequiredViewAsType(source, R.id.iv_npc2, "field 'ivNpc2'", ImageView.class);
    target.ivNpc3 = Utils.findRequiredViewAsType(source, R.id.iv_npc3, "field 'ivNpc3'", ImageView.class);
    target.tvNpc = Utils.findRequiredViewAsType(source, R.id.tv_npc, "field 'tvNpc'", TextView.class);
    target.ivNpc4 = Utils.findRequiredViewAsType(source, R.id.iv_npc4, "field 'ivNpc4'", ImageView.class);
    target.ivNpc5 = Utils.findRequiredViewAsType(source, R.id.iv_npc5, "field 'ivNpc5'", ImageView.class);
    target.ivNpc6 = Utils.findRequiredViewAsType(source, R.id.iv_npc6, "field 'ivNpc6'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.heart, "field 'heart' and method 'onClick'");
    target.heart = Utils.castView(view, R.id.heart, "field 'heart'", QMUIAlphaImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvNpc2 = Utils.findRequiredViewAsType(source, R.id.tv_npc2, "field 'tvNpc2'", TextView.class);
    target.tabList = Utils.findRequiredViewAsType(source, R.id.tabList, "field 'tabList'", RecyclerView.class);
    target.tvNpc3 = Utils.findRequiredViewAsType(source, R.id.tv_npc3, "field 'tvNpc3'", TextView.class);
    // fl is the container that initView passes to showBannerAd.
    target.fl = Utils.findRequiredViewAsType(source, R.id.fl, "field 'fl'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.test, "field 'test' and method 'onClick'");
    target.test = Utils.castView(view, R.id.test, "field 'test'", QMUIAlphaImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Empty, so the fragment keeps its view references after unbind is called.
   */
  @Override
  public void unbind() {
  }
}
