/*
 * Stores the game activity in a static field and tells every registered ad unit when it arrives or
 * goes, so units can retry init or destroy.
 */
package cn.norrovia.base;

import android.app.Activity;

import cn.norrovia.base.adv.ULAdvManager;

/**
 * Holds the game's activity, which the game hands over when it is created and when it is destroyed.
 */
public class NorroViaManager {

    private static Activity gameActivity;

    public static Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * Units whose SDK answered before the game activity existed finish their init now.
     */
    public static void onGameActivityCreated(Activity activity) {
        gameActivity = activity;
        ULAdvManager.retryInitAdvs();
    }

    public static void onGameActivityDestroyed(Activity activity) {
        // The field is cleared only for the same instance, so a newer game activity stays stored.
        if (gameActivity == activity) {
            gameActivity = null;
        }
        ULAdvManager.destroyAdvs();
    }
}
