/*
 * Launch screen that starts the ad module and asks the first splash-type unit to show, using the
 * unit's own key as advId. It finishes itself when that unit reports a show failure or when
 * finishSplash is called. With no splash unit it finishes at once. Static fields let the splash
 * unit reach the live activity and record clicks for isAdvClicked.
 */
package cn.norrovia.launch;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.base.SdkLog;
import cn.norrovia.base.adv.AdvCallbackHelper;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.module.sdk.ULAdvTopon;

import com.eclipsesource.json.JsonObject;

import event.bus.core.Event;
import event.bus.core.EventManager;

/**
 * The launcher: starts the SDK and shows the native splash ad. It closes when the splash ends, or
 * when the splash ad can't be shown, so the game goes on.
 */
public class ULSplashActivity extends Activity {

    private static final String TAG = "ULSplashActivity";

    /**
     * Holds the latest splash created. onDestroy clears it only if it is still that instance, so
     * an older splash's destroy leaves a newer one in place.
     */
    public static Activity currentActivity;
    private static boolean advShowing;
    private static boolean advClicked;

    private String splashAdvKey;

    private final Event.Listener clickListener = new Event.Listener() {
        @Override
        public void onEvent(Event event) {
            advClicked = true;
        }
    };

    private final Event.Listener showFailedListener = new Event.Listener() {
        @Override
        public void onEvent(Event event) {
            // Only a failure report for this activity's own splash key closes it; reports for
            // other keys are ignored.
            if (((JsonObject) event.getData()).getString("advKey", "").equals(splashAdvKey)) {
                finishSplash(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // Reset on each launch because the flag is static and would otherwise carry a click over
        // from an earlier splash.
        advClicked = false;
        setContentView(getResources().getIdentifier("ul_native_splash", "layout", getPackageName()));
        // Above the splash unit's own click listener, which consumes the event.
        EventManager.getInstance().addListener("eventOnToponNativeSplashClick", 0, clickListener);
        // Both listeners are added before start and showAdv, so a failure reported synchronously
        // during those calls still closes the splash.
        EventManager.getInstance().addListener(AdvCallbackHelper.EVENT_SHOW_FAILED, 0, showFailedListener);
        // start() builds units only on its first call, so later launches reuse those units and the
        // earlier SDK result.
        ULAdvTopon.start();
        for (ULAdvNativeObjectBase adv : ULAdvTopon.getAdvs()) {
            if (AdvCallbackHelper.AdvType.splash.name().equals(adv.getAdvType())) {
                splashAdvKey = adv.getAdvKey();
                adv.showAdv(new JsonObject().set("advId", splashAdvKey));
                // Only the first splash unit in config order is shown.
                return;
            }
        }
        finishSplash(false);
    }

    @Override
    protected void onDestroy() {
        // Both listeners are inner objects that reference this activity, so they must be removed
        // here.
        EventManager.getInstance().removeListener("eventOnToponNativeSplashClick", clickListener);
        EventManager.getInstance().removeListener(AdvCallbackHelper.EVENT_SHOW_FAILED, showFailedListener);
        if (currentActivity == this) {
            currentActivity = null;
            advShowing = false;
        }
        super.onDestroy();
    }

    /**
     * Ends the splash; advShown tells whether a splash ad was shown.
     */
    public static void finishSplash(boolean advShown) {
        SdkLog.info(TAG, "finishSplash: advShown = " + advShown);
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    public static void setAdvShowing(boolean showing) {
        advShowing = showing;
    }

    public static boolean isAdvClicked() {
        return advClicked;
    }
}
