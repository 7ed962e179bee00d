/*
 * Stand-in for the TopOn ad SDK's native ad loader, which is not to be had here: a load is filled
 * from the ad inventory file topon_inventory.json (placement id -> ad) and answered on the main
 * thread; an unknown placement, or a load after destroy, fails with an AdError.
 */
package com.akkkkkkk.nativead.api;

import android.os.Handler;
import android.os.Looper;

import com.akkkkkkk.core.api.AdError;
import com.akkkkkkk.nativead.unitgroup.api.CustomNativeAd;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class NativeAdLoader {

    public interface Listener {
        void onNativeAdLoaded(CustomNativeAd ad);

        void onNativeAdLoadFailed(AdError error);
    }

    private final String placementId;
    private boolean destroyed;

    public NativeAdLoader(String placementId) {
        this.placementId = placementId;
    }

    public void load(final Listener listener) {
        final JsonValue ad = destroyed ? null : readInventory().get(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    listener.onNativeAdLoaded(new CustomNativeAd(ad.asObject()));
                } else {
                    listener.onNativeAdLoadFailed(new AdError(destroyed ? "loader destroyed"
                        : "no fill for placement " + placementId));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    private static JsonObject readInventory() {
        try (Reader reader = new InputStreamReader(NativeAdLoader.class.getResourceAsStream("/topon_inventory.json"),
            StandardCharsets.UTF_8)) {
            return Json.parse(reader).asObject();
        } catch (IOException e) {
            throw new IllegalStateException("ad inventory unreadable", e);
        }
    }
}
