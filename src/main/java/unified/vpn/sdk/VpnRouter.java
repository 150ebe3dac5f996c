/*
 * Declares a single operation, bypass, applied to a given Socket.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.net.Socket;

public interface VpnRouter {
    void bypass(@NonNull Socket socket);
}
