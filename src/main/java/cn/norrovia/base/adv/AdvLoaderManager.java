/*
 * Turns a load request for an ad key into a call on that key's loader and routes the answer back
 * to the caller. Creators must be registered first. The first loadAd for a key builds its loader
 * with a listener that stores loaded ads under the request's advId and answers whichever listener
 * is pending for that exact request. A loaded ad stays until removeLoadedAd; releaseAd destroys
 * the ad but leaves its entry.
 */
package cn.norrovia.base.adv;

import android.app.Activity;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps one loader creator and one loader per ad key, and the loaded ads by the request's advId.
 */
public class AdvLoaderManager {

    public interface LoadListener {
        void onLoadFailed(JsonObject jsonObject, String key, String placementId, String errMsg);

        void onLoadSuccess(JsonObject jsonObject, String key, String placementId, LoadedAdv adResult);
    }

    private final Map<String, AdvLoaderCreator> creators = new HashMap<>();
    private final Map<String, AdvLoader> loaders = new HashMap<>();
    private final Map<String, LoadedAdv> loadedAds = new HashMap<>();
    /**
     * This is an identity map, so two equal-looking JSON requests are still separate pending
     * loads, each answered once.
     */
    private final Map<JsonObject, LoadListener> pendingLoads = new IdentityHashMap<>();

    public void registerLoaderCreator(String advKey, AdvLoaderCreator creator) {
        creators.put(advKey, creator);
    }

    public AdvLoader getRegisteredLoader(String advKey) {
        return loaders.get(advKey);
    }

    public AdvLoader getLoader(String advKey) {
        return getRegisteredLoader(advKey);
    }

    /**
     * The key's loader is made on its first load.
     */
    public void loadAd(Activity activity, final String advKey, String advId, JsonObject jsonObject,
                       LoadListener listener) {
        AdvLoader loader = loaders.get(advKey);
        if (loader == null) {
            // The loader is built with the first load's advId. Later loads for this key reuse it,
            // and their advId never reaches create.
            loader = creators.get(advKey).create(activity, advKey, advId, new AdvLoaderListener() {
                @Override
                public void onAdvLoaded(JsonObject request, String placementId, LoadedAdv loadedAdv) {
                    // A request without advId is stored under the empty-string key and replaces
                    // any earlier ad stored that way.
                    loadedAds.put(ULTool.getString(request, "advId", ""), loadedAdv);
                    pendingLoads.remove(request).onLoadSuccess(request, advKey, placementId, loadedAdv);
                }

                @Override
                public void onAdvLoadFailed(JsonObject request, String placementId, String errMsg) {
                    pendingLoads.remove(request).onLoadFailed(request, advKey, placementId, errMsg);
                }
            });
            loaders.put(advKey, loader);
        }
        // The listener is registered before load, so an answer that comes back during load still
        // finds it.
        pendingLoads.put(jsonObject, listener);
        loader.load(activity, jsonObject);
    }

    public LoadedAdv getLoadedAd(String advId) {
        return loadedAds.get(advId);
    }

    public void removeLoadedAd(String advId) {
        loadedAds.remove(advId);
    }

    public void releaseAd(LoadedAdv loadedAdv) {
        loadedAdv.destroy();
    }
}
