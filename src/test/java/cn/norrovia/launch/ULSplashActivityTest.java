/*
 * Runs ULSplashActivity under Robolectric and checks the ad it shows, its countdown and how it
 * closes. Each test builds and sets up the activity with an EventLog attached, then drains the
 * main looper so the ad load that was posted there has finished. Views are read by resource name,
 * and the reports the activity sends are read from the log. The countdown runs in real time, so
 * the tests wait with EventLog.waitFor or Thread.sleep and then drain the looper again before they
 * assert.
 */
package cn.norrovia.launch;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.norrovia.EventLog;
import cn.norrovia.utils.ResourceUtil;

import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_ADV_CLICK;
import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_CLICK_RESULT;
import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_NATIVE_ADV_RESULT;
import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_SHOW_SUCCESS;
import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_SHOW_SUCCESS_DATA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ULSplashActivityTest {

    /**
     * One log per test instance: it is attached before the activity exists and detached after each
     * test, so reports sent while the activity is created are captured.
     */
    private final EventLog log = new EventLog();
    private ULSplashActivity splash;

    @Before
    public void launch() {
        // Attaching must come first: the native result and show-success reports are sent during
        // setup and would be lost otherwise.
        log.attach();
        splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        // Ad load results are posted to the main looper, so the ad views and the reports checked
        // below exist only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void detach() {
        log.detach();
    }

    private View view(String name) {
        // Ids come from ResourceUtil.getId by name, so a renamed layout id makes view() return
        // null and the test fail with a NullPointerException.
        return splash.findViewById(ResourceUtil.getId(splash, name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    @Test
    public void splashShowsTheAdCountsDownAndCloses() throws Exception {
        assertEquals("星海远航", text("ul_native_title"));
        assertEquals("驾驶你的舰队，探索未知星域", text("ul_native_desc"));
        assertEquals("星海工作室", text("ul_native_ad_source"));
        assertEquals(View.VISIBLE, view("ul_native_content_layout").getVisibility());
        // The countdown label starts at 5s once the ad is shown.
        assertEquals("5s", text("ul_native_time_text"));
        // The splash reports its native result with advType "splash" and sends exactly one
        // show-success event.
        assertEquals("splash", log.lastReport(EVENT_NATIVE_ADV_RESULT).getString("advType", ""));
        assertEquals(1, log.count(EVENT_SHOW_SUCCESS));
        assertEquals("星海远航", log.lastReport(EVENT_SHOW_SUCCESS_DATA).get("data").asObject()
            .getString("title", ""));

        // About a second later the label drops to 4s; the 2000 limit leaves slack for a slow tick.
        assertTrue(EventLog.waitFor(() -> text("ul_native_time_text").equals("4s"), 2000));
        assertFalse(splash.isFinishing());
        // With no click and no skip, the activity finishes itself when the countdown runs out,
        // about five seconds after the show, which is why the limit is 6000.
        assertTrue(EventLog.waitFor(() -> splash.isFinishing(), 6000));
        assertEquals("0s", text("ul_native_time_text"));
    }

    @Test
    public void skipStopsTheCountdownAndCloses() throws Exception {
        // The second click checks that skipping twice still gives one clean close.
        view("ul_native_skip_text").performClick();
        view("ul_native_skip_text").performClick();
        // Skipping doesn't finish the activity within the click itself; the close comes in a later
        // step, within the 1000 limit.
        assertFalse(splash.isFinishing());
        assertTrue(EventLog.waitFor(() -> splash.isFinishing(), 1000));
        // Waiting 1200 ms, longer than one tick, and draining the looper would show 4s if skipping
        // had left the countdown running; 5s proves it stopped.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5s", text("ul_native_time_text"));
    }

    @Test
    public void clickOnTheAdReportsAndKeepsTheSplashOpen() throws Exception {
        // Clicking the ad content sets the static clicked flag and reports a click result with
        // code 1 and an ad-click event that carries the shown ad's data.
        view("ul_native_content_layout").performClick();
        assertTrue(ULSplashActivity.isAdvClicked());
        assertEquals(1, log.lastReport(EVENT_CLICK_RESULT).getInt("code", 0));
        JsonObject click = log.lastReport(EVENT_ADV_CLICK);
        assertEquals("星海远航", click.get("data").asObject().getString("title", ""));
        // The advId has the form className_placementId, here unit ULAdvToponNativeSplash at
        // placement native_splash.
        assertEquals("ULAdvToponNativeSplash_native_splash", click.get("request").asObject().getString("advId", ""));

        // The countdown still runs down to 0s after a click.
        assertTrue(EventLog.waitFor(() -> text("ul_native_time_text").equals("0s"), 7000));
        // The 300 ms sleep and idle give any pending close time to run, so the check below shows
        // that a clicked splash stays open.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isFinishing());
    }
}
