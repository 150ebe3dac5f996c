/*
 * Listeners are kept in registration order and are called in that order.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted event synchronously, on the posting thread, to every registered listener.
 */
public class EventBus {

    /**
     * A copy-on-write list lets listeners register or cancel during post without disturbing the
     * loop, which runs over a snapshot.
     */
    @NonNull
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    @NonNull
    public BusSubscription register(@NonNull EventListener listener) {
        listeners.add(listener);
        // cancel removes one occurrence, so a listener registered twice receives each event twice
        // until both subscriptions are cancelled.
        return () -> listeners.remove(listener);
    }

    public void post(@NonNull Object event) {
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    public interface EventListener {
        void onEvent(@NonNull Object event);
    }

    public interface BusSubscription {
        void cancel();
    }
}
