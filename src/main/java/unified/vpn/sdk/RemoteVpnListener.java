/*
 * Told by RemoteVpn of a lost connection and its prior state, only while reconnection is enabled.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public interface RemoteVpnListener {
    boolean onServiceDisconnected(@NonNull RemoteVpn remoteVpn, @NonNull VpnState state);
}
