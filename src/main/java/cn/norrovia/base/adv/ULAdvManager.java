/*
 * Routes the game's show, click and close requests to the unit registered under the ad key, and
 * passes activity lifecycle to every unit. Units live in a static map keyed by advKey. Registering
 * a second unit with the same key replaces the first but keeps its place in registration order.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.SdkLog;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ad units by ad key, and the game's requests routed to them.
 */
public class ULAdvManager {

    private static final String TAG = "ULAdvManager";
    private static final Map<String, ULAdvNativeObjectBase> advs = new LinkedHashMap<>();

    public static void registerAdv(ULAdvNativeObjectBase adv) {
        advs.put(adv.getAdvKey(), adv);
    }

    public static void showAdv(String advKey, JsonObject jsonObject) {
        // For an unknown key, getAdv logs it and the request is dropped with no report to the
        // game.
        ULAdvNativeObjectBase adv = getAdv(advKey);
        if (adv != null) {
            adv.showAdv(jsonObject);
        }
    }

    public static void onAdvClicked(String advKey, JsonValue jsonValue) {
        ULAdvNativeObjectBase adv = getAdv(advKey);
        if (adv != null) {
            adv.onAdvClicked(jsonValue);
        }
    }

    public static void onAdvClosed(String advKey, JsonValue jsonValue) {
        ULAdvNativeObjectBase adv = getAdv(advKey);
        if (adv != null) {
            adv.onAdvClosed(jsonValue);
        }
    }

    /**
     * Runs over the units in registration order, as destroyAdvs does.
     */
    public static void retryInitAdvs() {
        for (ULAdvNativeObjectBase adv : advs.values()) {
            adv.retryInitAdv();
        }
    }

    public static void destroyAdvs() {
        for (ULAdvNativeObjectBase adv : advs.values()) {
            adv.destroyAdv();
        }
    }

    private static ULAdvNativeObjectBase getAdv(String advKey) {
        ULAdvNativeObjectBase adv = advs.get(advKey);
        if (adv == null) {
            SdkLog.error(TAG, "no adv unit for " + advKey);
        }
        return adv;
    }
}
