/*
 * One loaded ad as AdvLoaderManager hands it back: the SDK ad, the view it draws into, click
 * forwarding and release.
 */
package cn.norrovia.base.adv;

import android.view.ViewGroup;

public interface LoadedAdv {

    /**
     * The SDK's ad object.
     */
    Object getAd();

    /**
     * The view the ad is drawn into.
     */
    ViewGroup getAdView();

    /**
     * Passes a click that the game reported on to the ad.
     */
    void onClicked();

    void destroy();
}
