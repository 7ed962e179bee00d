/*
 * Test helper that listens on every event name the ad code reports and appends each event in
 * arrival order, so tests can count events or read the latest data. waitFor drives Robolectric's
 * main looper in a loop, so main-thread answers are delivered while a test waits on a condition.
 */
package cn.norrovia;

import android.os.Looper;

import cn.norrovia.base.adv.AdvCallbackHelper;

import com.eclipsesource.json.JsonObject;

import event.bus.core.Event;
import event.bus.core.EventManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side of the event bus: records every event the SDK sends it.
 */
public class EventLog implements Event.Listener {

    public static final String[] EVENTS = {AdvCallbackHelper.EVENT_NATIVE_ADV_RESULT,
        AdvCallbackHelper.EVENT_SHOW_SUCCESS, AdvCallbackHelper.EVENT_SHOW_SUCCESS_DATA,
        AdvCallbackHelper.EVENT_SHOW_FAILED, AdvCallbackHelper.EVENT_ADV_COMPLETE, AdvCallbackHelper.EVENT_ADV_CLICK,
        AdvCallbackHelper.EVENT_CLICK_RESULT, "eventShowToponAdvCallBack"};

    public final List<Event> events = new ArrayList<>();

    public EventLog attach() {
        for (String name : EVENTS) {
            // One instance listens on every name, which is why detach walks the same list.
            EventManager.getInstance().addListener(name, 10, this);
        }
        return this;
    }

    public void detach() {
        for (String name : EVENTS) {
            EventManager.getInstance().removeListener(name, this);
        }
    }

    @Override
    public void onEvent(Event event) {
        events.add(event);
    }

    public int count(String name) {
        int count = 0;
        for (Event event : events) {
            count += event.getName().equals(name) ? 1 : 0;
        }
        return count;
    }

    /**
     * The data of the last event of this name, or null.
     */
    public Object last(String name) {
        Object data = null;
        for (Event event : events) {
            // Walks all events and overwrites each time, so the last match wins.
            data = event.getName().equals(name) ? event.getData() : data;
        }
        return data;
    }

    public JsonObject lastReport(String name) {
        // The cast suits only events whose data is a JsonObject, such as AdvCallbackHelper's
        // reports.
        return (JsonObject) last(name);
    }

    /**
     * Runs the main looper until the condition holds, for at most the given time.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while checks the condition at least once, even with a zero timeout.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Sleeping 20 ms between rounds lets work on other threads post to the main looper
            // before the next idle.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
