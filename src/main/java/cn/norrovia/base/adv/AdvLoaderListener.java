/*
 * Answers must pass back the same request object, because AdvLoaderManager finds the waiting
 * listener by identity.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

public interface AdvLoaderListener {

    void onAdvLoaded(JsonObject request, String placementId, LoadedAdv loadedAdv);

    void onAdvLoadFailed(JsonObject request, String placementId, String errMsg);
}
