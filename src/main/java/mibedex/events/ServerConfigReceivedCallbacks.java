/*
 * Holds a static list of Runnable listeners; register appends one and fire runs each in the order
 * it was registered.
 */
package mibedex.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal helper registry for the server-config received event.
 */
public final class ServerConfigReceivedCallbacks {
    private static final List<Runnable> LISTENERS = new ArrayList<>();

    private ServerConfigReceivedCallbacks() {
    }

    public static void register(Runnable listener) {
        LISTENERS.add(listener);
    }

    /**
     * Duplicates are kept, so a listener registered twice runs twice, and listeners are never
     * removed.
     */
    public static void fire() {
        for (Runnable listener : LISTENERS) {
            listener.run();
        }
    }
}
