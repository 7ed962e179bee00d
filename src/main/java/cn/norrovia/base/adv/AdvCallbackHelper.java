/*
 * Builds the JSON reports that the ad units send back to the game and dispatches each one as an
 * event on the shared event bus. Every report starts as a small object holding either advKey or
 * advType. send then adds code, msg, data and request, using JSON null for a missing data or
 * request. Success, complete and click reports use code 1 and show failures use code 0. The native
 * result and click result pass on the caller's code.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import event.bus.core.Event;
import event.bus.core.EventManager;

/**
 * The reports and results that reach the game. Each is an event whose data carries the ad key (or
 * type), code, message, data and the request JSON.
 */
public class AdvCallbackHelper {

    /**
     * These names match the advType strings that units carry; ULSplashActivity compares against
     * splash.name().
     */
    public enum AdvType {
        banner, embed, inter, splash
    }

    public enum AdvStyle {
        embedded, interstitial
    }

    public static final String EVENT_SHOW_SUCCESS = "eventAdvShowSuccess";
    public static final String EVENT_SHOW_SUCCESS_DATA = "eventAdvShowSuccessData";
    public static final String EVENT_SHOW_FAILED = "eventAdvShowFailed";
    public static final String EVENT_ADV_COMPLETE = "eventAdvComplete";
    public static final String EVENT_ADV_CLICK = "eventAdvClick";
    public static final String EVENT_NATIVE_ADV_RESULT = "eventNativeAdvResult";
    public static final String EVENT_CLICK_RESULT = "eventAdvClickResult";

    public static void reportShowSuccess(String advKey, String msg, JsonObject request) {
        send(EVENT_SHOW_SUCCESS, keyed(advKey), 1, msg, null, request);
    }

    public static void reportShowSuccessData(String advKey, String msg, JsonObject data, JsonObject request) {
        send(EVENT_SHOW_SUCCESS_DATA, keyed(advKey), 1, msg, data, request);
    }

    public static void reportShowFailed(String advKey, String msg, JsonObject request) {
        send(EVENT_SHOW_FAILED, keyed(advKey), 0, msg, null, request);
    }

    public static void reportAdvComplete(String advKey, JsonObject data, JsonObject request) {
        send(EVENT_ADV_COMPLETE, keyed(advKey), 1, "完成", data, request);
    }

    public static void reportAdvClick(String advKey, String msg, JsonObject data, JsonObject request) {
        send(EVENT_ADV_CLICK, keyed(advKey), 1, msg, data, request);
    }

    /**
     * This report is keyed by advType rather than advKey, unlike the ones above.
     */
    public static void sendNativeAdvResult(JsonObject request, String advType, int code, String msg, JsonObject data) {
        send(EVENT_NATIVE_ADV_RESULT, new JsonObject().set("advType", advType), code, msg, data, request);
    }

    public static void sendClickResult(JsonObject request, int code, String msg) {
        send(EVENT_CLICK_RESULT, new JsonObject(), code, msg, null, request);
    }

    private static JsonObject keyed(String advKey) {
        return new JsonObject().set("advKey", advKey);
    }

    /**
     * Fills in and dispatches the given result object itself, so listeners see code, msg, data and
     * request on it. For example, reportShowFailed("k", "m", null) sends
     * {"advKey":"k","code":0,"msg":"m","data":null,"request":null}.
     */
    private static void send(String event, JsonObject result, int code, String msg, JsonObject data,
                             JsonObject request) {
        result.set("code", code).set("msg", msg)
            .set("data", data == null ? Json.NULL : data)
            .set("request", request == null ? Json.NULL : request);
        EventManager.getInstance().dispatch(new Event(event, result));
    }
}
