/*
 * Robolectric run that plays the game's side end to end and prints the flow instead of asserting.
 * It logs every SDK event and launches the splash. Until the splash finishes, it prints the title,
 * description and countdown text whenever the countdown changes. It then creates a game activity,
 * shows every non-splash unit with numbered advIds, and clicks and closes the last ad shown before
 * destroying the activity.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import cn.norrovia.EventLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvCallbackHelper;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.sdk.ULAdvTopon;
import cn.norrovia.utils.ResourceUtil;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import event.bus.core.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part: launches the SDK's splash, then shows, clicks and closes native ads, printing
 * what the splash shows and every event the SDK sends.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        // This anonymous EventLog prints events instead of recording them, since it overrides
        // onEvent.
        new EventLog() {
            @Override
            public void onEvent(Event event) {
                System.out.println("  event " + event.getName() + ": " + event.getData());
            }
        }.attach();

        System.out.println("== launch: ULSplashActivity");
        final ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        String countdown = "";
        // Each round idles the looper for up to 100 ms; the loop ends when the splash finishes
        // itself.
        while (!EventLog.waitFor(splash::isFinishing, 100)) {
            String time = text(splash, "ul_native_time_text");
            if (!time.equals(countdown)) {
                countdown = time;
                System.out.println("splash: " + text(splash, "ul_native_title") + " / "
                    + text(splash, "ul_native_desc") + " / " + countdown);
            }
        }
        System.out.println("splash closed at " + text(splash, "ul_native_time_text"));

        System.out.println("== game activity created");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The game activity is handed over first, which runs retryInitAdv on every unit before any
        // show.
        NorroViaManager.onGameActivityCreated(game);
        int show = 0;
        String lastKey = null;
        for (ULAdvNativeObjectBase adv : ULAdvTopon.getAdvs()) {
            if (!AdvCallbackHelper.AdvType.splash.name().equals(adv.getAdvType())) {
                lastKey = adv.getAdvKey();
                System.out.println("== show " + lastKey);
                // ++show numbers the requests from 1, so the second non-splash unit gets
                // {"advId":"show2","tag":"shop"}.
                ULAdvManager.showAdv(lastKey, new JsonObject().set("advId", "show" + ++show).set("tag", "shop"));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        System.out.println("== click and close " + lastKey);
        // Reuses the last advId, e.g. show3 after three shows, so the click and close go to the
        // last unit's latest ad.
        ULAdvManager.onAdvClicked(lastKey, Json.parse("{\"advId\":\"show" + show + "\"}"));
        ULAdvManager.onAdvClosed(lastKey, Json.parse("{\"advId\":\"show" + show + "\"}"));
        NorroViaManager.onGameActivityDestroyed(game);
    }

    /**
     * Throws if the named view is missing or isn't a TextView.
     */
    private static String text(Activity activity, String name) {
        return ((TextView) activity.findViewById(ResourceUtil.getId(activity, name))).getText().toString();
    }
}
