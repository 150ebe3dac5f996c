/*
 * Reacts to the VPN service disconnecting by scheduling a reconnection two seconds later on its
 * own single-thread scheduler, unless the reported state is IDLE.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RemoteVpnListenerImpl implements RemoteVpnListener {
    private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    private static final long DEFAULT_RECONNECT_DELAY_SECONDS = 2L;

    @Override
    public boolean onServiceDisconnected(@NonNull RemoteVpn remoteVpn, @NonNull VpnState state) {
        if (state != VpnState.IDLE) {
            executorService.schedule(remoteVpn::performReconnection, DEFAULT_RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS);
        }
        // Returns true exactly when a reconnection was scheduled, that is, for any state other
        // than IDLE.
        return state != VpnState.IDLE;
    }
}
