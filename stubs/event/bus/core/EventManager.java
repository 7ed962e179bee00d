/*
 * Stand-in for the host's event bus library, which is not to be had here: listeners by event name
 * and priority, dispatched from the highest priority down until one consumes the event.
 */
package event.bus.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {

    private static final EventManager instance = new EventManager();

    private final Map<String, List<Entry>> listeners = new HashMap<>();

    private static class Entry {
        final int priority;
        final Event.Listener listener;

        Entry(int priority, Event.Listener listener) {
            this.priority = priority;
            this.listener = listener;
        }
    }

    public static EventManager getInstance() {
        return instance;
    }

    public synchronized void addListener(String name, int priority, Event.Listener listener) {
        List<Entry> entries = listeners.computeIfAbsent(name, k -> new ArrayList<>());
        int index = 0;
        while (index < entries.size() && entries.get(index).priority >= priority) {
            index++;
        }
        entries.add(index, new Entry(priority, listener));
    }

    public synchronized void removeListener(String name, Event.Listener listener) {
        List<Entry> entries = listeners.get(name);
        if (entries != null) {
            entries.removeIf(entry -> entry.listener == listener);
        }
    }

    public void dispatch(Event event) {
        List<Entry> entries;
        synchronized (this) {
            entries = new ArrayList<>(listeners.getOrDefault(event.getName(), new ArrayList<Entry>()));
        }
        for (Entry entry : entries) {
            if (event.isConsumed()) {
                break;
            }
            entry.listener.onEvent(event);
        }
    }
}
