package app.bus;

import com.squareup.otto.Bus;

/**
 * Holds the one Otto bus that the activity, the fragments and the notification service share.
 */
public class EventBus {
    private static final Bus bus = new Bus();

    public static Bus getDefault() {
        return bus;
    }
}
