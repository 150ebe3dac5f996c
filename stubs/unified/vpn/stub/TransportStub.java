// Stand-in for a native tunnel engine (a device): no tunnel is built. It starts when the
// credentials carry a server address, counts the traffic that transfer() sends through it, and
// drop() reports its connection lost. The active instance is kept so that a test can drive it.
package unified.vpn.stub;

import java.net.Socket;

import unified.vpn.sdk.PartnerApiCredentials;
import unified.vpn.sdk.Transport;
import unified.vpn.sdk.VpnException;

public class TransportStub extends Transport {
    public static volatile TransportStub active;

    private Listener listener;
    private long bytesTx;
    private long bytesRx;

    @Override
    public synchronized void start(PartnerApiCredentials credentials, Listener listener) throws VpnException {
        if (credentials.getIpaddr() == null || credentials.getIpaddr().isEmpty()) {
            throw new VpnException("No server address in the credentials");
        }
        this.listener = listener;
        bytesTx = 0;
        bytesRx = 0;
        active = this;
    }

    @Override
    public synchronized void stop() {
        listener = null;
        active = null;
    }

    /**
     * Does nothing in this stub, while a real transport keeps the given socket outside its tunnel.
     */
    @Override
    public void protect(Socket socket) {
    }

    public synchronized void transfer(long tx, long rx) {
        bytesTx += tx;
        bytesRx += rx;
        listener.onTraffic(bytesTx, bytesRx);
    }

    public void drop() {
        Listener lost;
        synchronized (this) {
            lost = listener;
            stop();
        }
        lost.onDisconnected(new VpnException("Connection lost"));
    }
}
