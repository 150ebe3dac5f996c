/*
 * Base for tunnel engines that RemoteVpn starts, stops and asks to protect sockets; the engine
 * reports traffic and disconnects back through its Listener.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.net.Socket;

/**
 * A tunnel engine that RemoteVpn starts with a session's credentials.
 */
public abstract class Transport {

    public abstract void start(@NonNull PartnerApiCredentials credentials, @NonNull Listener listener) throws VpnException;

    public abstract void stop();

    /**
     * Keeps the socket's traffic outside the tunnel.
     */
    public abstract void protect(@NonNull Socket socket);

    public interface Listener {
        void onTraffic(long bytesTx, long bytesRx);

        /**
         * RemoteVpn ends the session on this, but only for the transport that is still active.
         */
        void onDisconnected(@NonNull VpnException e);
    }
}
