/*
 * Adapts the SDK's native loader to AdvLoader for one placement, which is given as advId. Each
 * load starts an SDK load and answers the manager's listener with the same request. A success
 * wraps the SDK ad and the calling activity in a LoadedAdv; a failure passes on the SDK error
 * message. The wrapped ad draws into the activity's content view and forwards taps on its content
 * layout to the SDK ad and to the event bus.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.base.adv.AdvLoader;
import cn.norrovia.base.adv.AdvLoaderListener;
import cn.norrovia.base.adv.LoadedAdv;
import cn.norrovia.utils.ResourceUtil;

import com.akkkkkkk.core.api.AdError;
import com.akkkkkkk.nativead.api.NativeAdLoader;
import com.akkkkkkk.nativead.unitgroup.api.CustomNativeAd;
import com.eclipsesource.json.JsonObject;

import event.bus.core.Event;
import event.bus.core.EventManager;

/**
 * Loads TopOn native ads for one placement; each loaded ad is handed on as a LoadedAdv.
 */
public class ToponNativeAdvLoader implements AdvLoader {

    private final String placementId;
    private final AdvLoaderListener listener;
    private final NativeAdLoader nativeAdLoader;

    public ToponNativeAdvLoader(Activity activity, String advKey, String advId, AdvLoaderListener listener) {
        // The advId handed to the creator is the SDK placement and is reported back as placementId
        // in every answer.
        this.placementId = advId;
        this.listener = listener;
        this.nativeAdLoader = new NativeAdLoader(advId);
    }

    @Override
    public void load(final Activity activity, final JsonObject request) {
        // One SDK loader serves every request. Each call gets its own listener that captures its
        // request and activity, so every answer carries the request it was made for.
        nativeAdLoader.load(new NativeAdLoader.Listener() {
            @Override
            public void onNativeAdLoaded(CustomNativeAd ad) {
                listener.onAdvLoaded(request, placementId, new ToponLoadedAdv(activity, ad));
            }

            @Override
            public void onNativeAdLoadFailed(AdError error) {
                listener.onAdvLoadFailed(request, placementId, error.getMessage());
            }
        });
    }

    @Override
    public void destroy() {
        nativeAdLoader.destroy();
    }

    private static class ToponLoadedAdv implements LoadedAdv {
        private final Activity activity;
        private final CustomNativeAd ad;

        ToponLoadedAdv(Activity activity, CustomNativeAd ad) {
            this.activity = activity;
            this.ad = ad;
        }

        @Override
        public Object getAd() {
            return ad;
        }

        /**
         * The activity's content; a tap on its ad content is passed to the ad and dispatched as
         * eventOnToponNativeSplashClick.
         */
        @Override
        public ViewGroup getAdView() {
            // Reads the activity's content root on every call and sets the click listener again,
            // replacing any earlier one on that view.
            ViewGroup adView = activity.findViewById(android.R.id.content);
            adView.findViewById(ResourceUtil.getId(activity, "ul_native_content_layout"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClicked();
                        // The event carries no data; ULSplashActivity listens for this name to
                        // mark a click.
                        EventManager.getInstance().dispatch(new Event("eventOnToponNativeSplashClick"));
                    }
                });
            return adView;
        }

        @Override
        public void onClicked() {
            ad.onClicked();
        }

        @Override
        public void destroy() {
            ad.destroy();
        }
    }
}
