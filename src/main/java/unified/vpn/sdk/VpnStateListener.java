/*
 * Receives each VpnState change and each VpnException the VPN reports.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public interface VpnStateListener {
    void vpnStateChanged(@NonNull VpnState state);

    void vpnError(@NonNull VpnException e);
}
