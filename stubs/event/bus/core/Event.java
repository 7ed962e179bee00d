/*
 * Stand-in for the host's event bus library, which is not to be had here: a small working event
 * bus with only the members this module calls.
 */
package event.bus.core;

public class Event {

    public interface Listener {
        void onEvent(Event event);
    }

    private final String name;
    private final Object data;
    private boolean consumed;

    public Event(String name) {
        this(name, null);
    }

    public Event(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public Object getData() {
        return data;
    }

    /**
     * Listeners after this one don't receive the event.
     */
    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
