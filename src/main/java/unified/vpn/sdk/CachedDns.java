/*
 * Resolves hostnames through ProtectedDns and keeps the last non-empty answer in
 * InetAddressesStorage. When a lookup returns no addresses or throws, the stored addresses are
 * returned instead. The two reset methods are independent: one resets the delegate, the other
 * empties the storage.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Implementation of the {@link Dns} over {@link ProtectedDns} that falls back to
 * the stored addresses when a lookup fails or returns nothing.
 */
public class CachedDns implements Dns {

    @NonNull
    private static final Logger LOGGER = Logger.create("CachedDns");

    @NonNull
    private final ProtectedDns delegate;

    @NonNull
    private final InetAddressesStorage storage;

    public CachedDns(@NonNull ProtectedDns delegate,
                     @NonNull InetAddressesStorage storage) {
        this.delegate = delegate;
        this.storage = storage;
    }

    @NonNull
    @Override
    public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
        try {
            final List<InetAddress> addresses = delegate.lookup(hostname);
            // An empty answer never overwrites the stored list, so one blank lookup cannot erase
            // the last good result.
            if (addresses.isEmpty()) {
                return storage.get();
            }

            // Only a non-empty, successful lookup refreshes the stored addresses.
            storage.save(addresses);

            return addresses;

        } catch (Throwable e) {
            LOGGER.error(e, "Unable to lookup, return data from cache");
            return storage.get();
        }
    }

    /**
     * Resets only the delegate; the stored addresses stay and remain the fallback.
     */
    public void clear() {
        LOGGER.verbose("Clear");
        delegate.clear();
    }

    public void clearCache() {
        LOGGER.verbose("Clear cache");
        storage.reset();
    }
}
