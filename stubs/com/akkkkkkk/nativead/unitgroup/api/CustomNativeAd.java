/*
 * Stand-in for the TopOn ad SDK's native ad, which is not to be had here: it carries one ad of the
 * stand-in's inventory; image names are resolved to the image files beside the inventory.
 */
package com.akkkkkkk.nativead.unitgroup.api;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CustomNativeAd {

    private final JsonObject ad;
    private int clickCount;
    private boolean destroyed;

    public CustomNativeAd(JsonObject ad) {
        this.ad = ad;
    }

    public String getTitle() {
        return ad.getString("title", null);
    }

    public String getDescriptionText() {
        return ad.getString("description", null);
    }

    public String getCallToActionText() {
        return ad.getString("callToAction", null);
    }

    public String getAdFrom() {
        return ad.getString("source", null);
    }

    /**
     * The stand-in serves image ads only.
     */
    public String getAdType() {
        return "image";
    }

    public String getMainImageUrl() {
        return imageUrl(ad.getString("mainImage", null));
    }

    public String getIconImageUrl() {
        return imageUrl(ad.getString("icon", null));
    }

    public List<String> getImageUrlList() {
        JsonValue images = ad.get("images");
        if (images == null) {
            return null;
        }
        List<String> urls = new ArrayList<>();
        for (JsonValue image : images.asArray()) {
            urls.add(imageUrl(image.asString()));
        }
        return urls;
    }

    public void onClicked() {
        clickCount++;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    private static String imageUrl(String name) {
        URL url = name == null || name.isEmpty() ? null : CustomNativeAd.class.getResource("/" + name);
        return url == null ? name : url.toString();
    }
}
