/*
 * Puts RemoteVpn's calls behind one single-thread executor and returns each as a Bolts Task.
 * Because all calls share that thread, a stop made right after start waits until start returns,
 * and getState or getSessionInfo sees every call queued before it. A VpnException thrown by start
 * faults its task instead of reaching the caller.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * RemoteVpn's calls as Tasks, run one after another in the order they are made.
 */
class RemoteVpnBolts {

    @NonNull
    final RemoteVpn delegate;

    /**
     * One thread, so calls run in submission order and never overlap.
     */
    @NonNull
    private final Executor executor = Executors.newSingleThreadExecutor();

    RemoteVpnBolts(@NonNull RemoteVpn delegate) {
        this.delegate = delegate;
    }

    @NonNull
    Task<VpnState> getState() {
        return Task.call(delegate::getState, executor);
    }

    @NonNull
    Task<TrafficStats> getTrafficStats() {
        return Task.call(delegate::getTrafficStats, executor);
    }

    @NonNull
    Task<SessionInfo> getSessionInfo() {
        return Task.call(delegate::getSessionInfo, executor);
    }

    @NonNull
    Task<Void> start(@NonNull ClientInfo clientInfo, @NonNull SessionConfig config, @NonNull PartnerApiCredentials credentials) {
        return Task.call(() -> {
            delegate.start(clientInfo, config, credentials);
            return null;
        }, executor);
    }

    @NonNull
    Task<Void> stop(@NonNull String reason) {
        return Task.call(() -> {
            delegate.stop(reason);
            return null;
        }, executor);
    }
}
