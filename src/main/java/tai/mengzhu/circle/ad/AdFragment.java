package tai.mengzhu.circle.ad;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

/**
 * Base of the tab fragments: inflates getLayoutId(), binds the ButterKnife views, then calls
 * initView() and initData(). Ad stand-in: showAd() reports the ad closed at once, which runs
 * openSelectedPage(); the banner area stays an empty slot.
 */
public abstract class AdFragment extends Fragment {
    protected FragmentActivity activity;
    protected Context context;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    /** Runs once the ad has closed. */
    protected void openSelectedPage() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = requireActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        initView();
        initData();
    }

    protected void showAd() {
        openSelectedPage();
    }

    protected void showBannerAd(FrameLayout bannerContainer) {
    }
}
