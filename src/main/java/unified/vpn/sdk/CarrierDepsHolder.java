/*
 * The maps are concurrent so that background tasks, such as CarrierVpn.start reading backends, can
 * look up entries while other threads add them. An unknown carrier id yields null.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carrier-scoped parts, keyed by carrier id.
 */
class CarrierDepsHolder {
    @NonNull
    final Map<String, CarrierVpn> vpns = new ConcurrentHashMap<>();
    @NonNull
    final Map<String, CarrierBackend> backends = new ConcurrentHashMap<>();
    @NonNull
    final Map<String, Config> configs = new ConcurrentHashMap<>();
}
