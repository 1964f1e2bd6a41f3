package tai.mengzhu.circle.ad;

import android.view.ViewGroup;

import tai.mengzhu.circle.base.BaseActivity;

/**
 * Ad stand-in: no ad network is linked, so showAd() reports the ad closed at once and the banner
 * areas stay as empty slots.
 */
public abstract class AdActivity extends BaseActivity {

    protected void showAd() {
        onAdClosed();
    }

    protected void onAdClosed() {
    }

    protected void loadBanner(ViewGroup bannerContainer, ViewGroup secondContainer) {
    }
}
