/*
 * Runs the TopOn native ad module under Robolectric and checks what it reports for embed,
 * interstitial and banner units. Each test starts ULAdvTopon with the config from readConfig,
 * creates a plain Activity as the game activity and tells NorroViaManager about it, which is when
 * the units initialise. Teardown reports that activity destroyed, which tears the units down
 * again. Ads are shown through ULAdvManager by advKey and a request JSON. The loader answers on
 * the main looper, so every show drains it before the events captured by EventLog are checked.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Looper;

import cn.norrovia.EventLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;

import com.akkkkkkk.nativead.unitgroup.api.CustomNativeAd;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_ADV_CLICK;
import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_ADV_COMPLETE;
import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_NATIVE_ADV_RESULT;
import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_SHOW_FAILED;
import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_SHOW_SUCCESS;
import static cn.norrovia.base.adv.AdvCallbackHelper.EVENT_SHOW_SUCCESS_DATA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ULAdvToponNativeTest {

    /**
     * An advKey is the unit's className and placementId joined by an underscore, as the units in
     * the config give them: className ULAdvToponNativeEmbed with placementId native_embed gives
     * this key.
     */
    private static final String EMBED = "ULAdvToponNativeEmbed_native_embed";
    private static final String INTER = "ULAdvToponNativeInter_native_inter";
    private static final String BANNER = "ULAdvToponNativeBanner_native_banner";

    private final EventLog log = new EventLog();
    private Activity game;

    @Before
    public void startModule() {
        log.attach();
        ULAdvTopon.start(ULAdvTopon.readConfig());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.onGameActivityCreated(game);
    }

    @After
    public void stop() {
        NorroViaManager.onGameActivityDestroyed(game);
        log.detach();
    }

    /**
     * Draining the looper runs the posted load callback, so the ad has been shown or has failed
     * when this returns.
     */
    private static void show(String advKey, String request) {
        ULAdvManager.showAdv(advKey, Json.parse(request).asObject());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the "data" object of the latest report of the event; it throws if that event was never
     * reported.
     */
    private JsonObject lastData(String event) {
        return log.lastReport(event).get("data").asObject();
    }

    @Test
    public void showSendsTheAdDataAndReports() {
        // The request's tag is echoed back in the result's "request", so a caller can match a
        // result to its show.
        show(EMBED, "{\"advId\":\"a1\",\"tag\":\"shop\"}");

        JsonObject result = log.lastReport(EVENT_NATIVE_ADV_RESULT);
        // Code 1 marks a filled, shown ad; the embed unit reports advType "embed".
        assertEquals(1, result.getInt("code", 0));
        assertEquals("embed", result.getString("advType", ""));
        assertEquals("shop", result.get("request").asObject().getString("tag", ""));
        JsonObject data = result.get("data").asObject();
        // The ad's description, call-to-action and source reach the data as desc, targetTitle and
        // adSource; the embed unit's url is the main image file.
        assertEquals("农场物语", data.getString("title", ""));
        assertEquals("种下第一颗种子，经营你的农场", data.getString("desc", ""));
        assertTrue(data.getString("url", "").endsWith("ad_main.png"));
        assertEquals("开始游戏", data.getString("targetTitle", ""));
        assertEquals("田园游戏", data.getString("adSource", ""));
        assertEquals(EMBED, log.lastReport(EVENT_SHOW_SUCCESS).getString("advKey", ""));
        // The same data object is also sent with the show-success-data and complete events, so a
        // show already produces one complete event.
        assertEquals(data, lastData(EVENT_SHOW_SUCCESS_DATA));
        assertEquals(data, lastData(EVENT_ADV_COMPLETE));
    }

    @Test
    public void clickReportsOnceWithTheTagOfTheShow() {
        show(EMBED, "{\"advId\":\"a2\",\"tag\":\"shop\"}");
        // The loaded ad is fetched through the loader manager by advId, so the test can check what
        // the click did to the ad itself.
        CustomNativeAd ad = (CustomNativeAd) ULAdvTopon.getNativeLoaderManager().getLoadedAd("a2").getAd();

        // The click request holds only the advId, yet the report carries tag "shop": the module
        // keeps the request of each show by advId.
        ULAdvManager.onAdvClicked(EMBED, Json.parse("{\"advId\":\"a2\"}"));
        JsonObject click = log.lastReport(EVENT_ADV_CLICK);
        assertEquals("shop", click.get("request").asObject().getString("tag", ""));
        assertEquals("农场物语", click.get("data").asObject().getString("title", ""));
        // The click reaches the ad once and the ad is destroyed after it.
        assertEquals(1, ad.getClickCount());
        assertTrue(ad.isDestroyed());

        // A second click on the same advId reports nothing and doesn't reach the ad, so there is
        // at most one click per show.
        ULAdvManager.onAdvClicked(EMBED, Json.parse("{\"advId\":\"a2\"}"));
        assertEquals(1, log.count(EVENT_ADV_CLICK));
        assertEquals(1, ad.getClickCount());
    }

    @Test
    public void closeCompletesOncePerShow() {
        show(EMBED, "{\"advId\":\"a3\"}");
        // Trace of the counts: the show sends complete #1 and the first close sends #2, while the
        // second close of the same advId adds none, which leaves the count at 2.
        ULAdvManager.onAdvClosed(EMBED, Json.parse("{\"advId\":\"a3\"}"));
        ULAdvManager.onAdvClosed(EMBED, Json.parse("{\"advId\":\"a3\"}"));
        assertEquals(2, log.count(EVENT_ADV_COMPLETE));
        assertEquals("农场物语", lastData(EVENT_ADV_COMPLETE).getString("title", null));

        // Show a4 sends complete #3 with the ad's title; after the click, the close sends #4 with
        // an empty title.
        show(EMBED, "{\"advId\":\"a4\"}");
        ULAdvManager.onAdvClicked(EMBED, Json.parse("{\"advId\":\"a4\"}"));
        ULAdvManager.onAdvClosed(EMBED, Json.parse("{\"advId\":\"a4\"}"));
        assertEquals(4, log.count(EVENT_ADV_COMPLETE));
        assertEquals("", lastData(EVENT_ADV_COMPLETE).getString("title", null));
    }

    @Test
    public void unitsInitWhenTheGameActivityComesAndDestroyWithIt() {
        // Destroying the game activity first and then starting again leaves the module started
        // with no game activity, so its units have not initialised.
        NorroViaManager.onGameActivityDestroyed(game);
        ULAdvTopon.start(ULAdvTopon.readConfig());

        show(INTER, "{\"advId\":\"b1\"}");
        // The show fails with the not-initialised message, which is also sent as
        // eventShowToponAdvCallBack.
        assertEquals("初始化还未完成,无法展示广告", log.lastReport(EVENT_SHOW_FAILED).getString("msg", ""));
        assertEquals("初始化还未完成,无法展示广告", log.last("eventShowToponAdvCallBack"));

        // Once a game activity exists the units initialise and the show succeeds; the count is 1
        // because the failed show reported no native result.
        NorroViaManager.onGameActivityCreated(game);
        show(INTER, "{\"advId\":\"b2\"}");
        assertEquals(1, log.count(EVENT_NATIVE_ADV_RESULT));

        // Destroying the game activity destroys the loader, so the next load fails with the
        // loader's "loader destroyed" message.
        NorroViaManager.onGameActivityDestroyed(game);
        show(INTER, "{\"advId\":\"b3\"}");
        assertEquals("loader destroyed", log.lastReport(EVENT_SHOW_FAILED).getString("msg", ""));
    }

    @Test
    public void unknownPlacementFailsAndModuleCheckGetsTheDataEvent() {
        JsonObject config = ULAdvTopon.readConfig();
        // Replaces the units with one embed unit at placement "unknown", which the inventory has
        // no ad for; its key becomes ULAdvToponNativeEmbed_unknown.
        config.set("units", Json.parse("[{\"className\":\"ULAdvToponNativeEmbed\",\"placementId\":\"unknown\"}]"));
        ULAdvTopon.start(config);
        show("ULAdvToponNativeEmbed_unknown", "{\"advId\":\"c1\"}");
        // The load fails with no fill for that placement, and the message is passed on in the
        // show-failed report.
        assertEquals("no fill for placement unknown", log.lastReport(EVENT_SHOW_FAILED).getString("msg", ""));

        // With isModuleCheck set, the ad data goes out only as a JSON string on
        // eventShowToponAdvCallBack, so no native result is reported at all.
        show(EMBED, "{\"advId\":\"c2\",\"isModuleCheck\":true}");
        assertEquals("农场物语", Json.parse((String) log.last("eventShowToponAdvCallBack")).asObject()
            .getString("title", ""));
        assertNull(log.last(EVENT_NATIVE_ADV_RESULT));
    }

    @Test
    public void missingAdTextTakesDefaultsAndImagesFallBack() {
        // The interstitial ad has no title, description or call-to-action text, so the module
        // fills in its default texts and an empty adSource rather than null.
        show(INTER, "{\"advId\":\"d1\"}");
        JsonObject inter = lastData(EVENT_NATIVE_ADV_RESULT);
        assertEquals("广告", inter.getString("title", ""));
        assertEquals("哇!这个实在太棒啦!", inter.getString("desc", ""));
        assertEquals("查看广告", inter.getString("targetTitle", ""));
        // Its url ends with ad_list.png, and the banner's below with ad_icon.png, not the main
        // image the embed ad used.
        assertTrue(inter.getString("url", "").endsWith("ad_list.png"));
        assertEquals("", inter.getString("adSource", null));

        show(BANNER, "{\"advId\":\"d2\"}");
        JsonObject banner = lastData(EVENT_NATIVE_ADV_RESULT);
        // The banner unit reports advType "banner" and gets the same default description.
        assertEquals("banner", log.lastReport(EVENT_NATIVE_ADV_RESULT).getString("advType", ""));
        assertEquals("哇!这个实在太棒啦!", banner.getString("desc", ""));
        assertTrue(banner.getString("url", "").endsWith("ad_icon.png"));
    }
}
