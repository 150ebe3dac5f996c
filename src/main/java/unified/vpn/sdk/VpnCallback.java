/*
 * Receives each VPN call as a Bundle of parameters, read by key.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface VpnCallback {
    void onVpnCall(@NonNull Bundle parameters);
}
