/*
 * A process-wide registry that maps a class to the factory that makes instances of it.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DepsLocator {

    @NonNull
    private static final DepsLocator INSTANCE = new DepsLocator();

    @NonNull
    private final Map<Class<?>, DepsFactory<?>> factories = new ConcurrentHashMap<>();

    @NonNull
    public static DepsLocator instance() {
        return INSTANCE;
    }

    public <T> void register(@NonNull Class<T> clz, @NonNull DepsFactory<? extends T> factory) {
        // Registering the same class again replaces its earlier factory.
        factories.put(clz, factory);
    }

    public <T> T provide(@NonNull Class<T> clz) {
        return provide(clz, null);
    }

    public <T> T provide(@NonNull Class<T> clz, @Nullable Map<String, Object> opts) {
        DepsFactory<?> factory = factories.get(clz);
        if (factory == null) {
            // Asking for an unregistered class fails at once instead of returning null.
            throw new IllegalStateException("No dependency registered for " + clz.getName());
        }
        // Every call runs the factory again, so whether callers share one object is up to the
        // factory. A null from create passes through cast as null.
        return clz.cast(factory.create(opts));
    }

    public interface DepsFactory<T> {
        @Nullable
        T create(@Nullable Map<String, Object> opts);
    }
}
