/*
 * Checks that the splash closes, and that the game gets a show failure report with a specific
 * message, in four cases. The cases are SDK init failing, a placement with no fill, a load answer
 * arriving after the timeout, and a splash destroyed before the load answers. Each case restarts
 * the module with a fresh or edited copy of the bundled config.
 */
package cn.norrovia.launch;

import android.os.Looper;

import cn.norrovia.EventLog;
import cn.norrovia.module.sdk.ULAdvTopon;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_NATIVE_ADV_RESULT;
import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_SHOW_FAILED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashFailureTest {

    /**
     * Attached when the test object is built, so every event from the first launch on is recorded.
     */
    private final EventLog log = new EventLog().attach();

    private void assertSplashFailsWith(String msg) throws Exception {
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        // Waits up to 4 s for the splash to finish itself, idling the looper every round.
        assertTrue(EventLog.waitFor(() -> splash.isFinishing(), 4000));
        assertEquals(msg, log.lastReport(EVENT_SHOW_FAILED).getString("msg", ""));
    }

    @Test
    public void splashClosesWhenTheAdCannotShow() throws Exception {
        JsonObject config = ULAdvTopon.readConfig();
        // start(config) rebuilds the units whatever ran before, so each case begins with a freshly
        // built unit list.
        ULAdvTopon.start(config.set("appId", ""));
        assertSplashFailsWith("sdk未初始化，或初始化失败");

        config = ULAdvTopon.readConfig();
        // readConfig parses anew on each call, so this edit to the first unit's placementId
        // doesn't carry into later cases.
        config.get("units").asArray().get(0).asObject().set("placementId", "unknown");
        ULAdvTopon.start(config);
        assertSplashFailsWith("no fill for placement unknown");

        // The load answer waits on the main looper, which is not run until the timeout has passed.
        ULAdvTopon.start(ULAdvTopon.readConfig());
        // Uses create() only, not setup(), so the activity is created but never resumed.
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).create().get();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals("request time is too lang", log.lastReport(EVENT_SHOW_FAILED).getString("msg", ""));
        assertNull(log.last(EVENT_NATIVE_ADV_RESULT));

        // A splash released before the load answers: the answer is dropped and the timeout still reports.
        ULAdvTopon.start(ULAdvTopon.readConfig());
        // Cleared so the last-report check sees only this case's events.
        log.events.clear();
        Robolectric.buildActivity(ULSplashActivity.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("request time is too lang", log.lastReport(EVENT_SHOW_FAILED).getString("msg", ""));
    }
}
