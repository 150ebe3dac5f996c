/*
 * Drives VPN sessions through the stub transport: connecting, state, status and traffic reporting,
 * the notification and disconnection; restarting after a dropped connection; reuse of credentials
 * until they expire; and errors that reach the start callback. Before each test the stub transport
 * is registered, VPN permission is granted through ShadowVpnService and the user logs in. States
 * and calls go into copy-on-write lists because listeners run on background threads.
 */
package unified.vpn.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.anchorfree.toolkit.clz.ClassSpec;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unified.vpn.stub.TransportStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VpnTest extends SdkTest {
    final List<VpnState> states = new CopyOnWriteArrayList<>();
    final List<String> calls = new CopyOnWriteArrayList<>();
    final VpnStateListener stateListener = new VpnStateListener() {
        @Override
        public void vpnStateChanged(VpnState state) {
            states.add(state);
        }

        @Override
        public void vpnError(VpnException e) {
        }
    };

    @Before
    public void addTransport() throws Exception {
        Await<Void> added = new Await<>();
        UnifiedSdk.update(List.of(new TransportConfig("stub", new ClassSpec<>(TransportStub.class.getName()))), added);
        added.get();
        ShadowVpnService.setPrepareResult(null);
        login();
    }

    /**
     * Returns the start error, or null on success, instead of throwing, so tests can inspect
     * failures.
     */
    VpnException start(String location, String transport) throws Exception {
        Await<Void> started = new Await<>();
        sdk.getVpn().start(new SessionConfig(location, transport, "m_ui"), started);
        return started.error();
    }

    @Test
    public void connectReportAndDisconnect() throws Exception {
        List<Long> traffic = new CopyOnWriteArrayList<>();
        TrafficListener trafficListener = (tx, rx) -> traffic.add(tx + rx);
        VpnCallback callListener = bundle -> calls.add(bundle.getString("call") + " " + bundle.getString("location"));
        UnifiedSdk.addVpnStateListener(stateListener);
        UnifiedSdk.addTrafficListener(trafficListener);
        UnifiedSdk.addVpnCallListener(callListener);

        // Exactly these three states, IDLE first, must be seen by the time start's callback
        // completes.
        assertEquals(null, start("us", "stub"));
        assertEquals(List.of(VpnState.IDLE, VpnState.CONNECTING, VpnState.CONNECTED), states);
        assertEquals(VpnState.CONNECTED, Await.result(UnifiedSdk::getVpnState));
        SessionInfo info = Await.<SessionInfo>result(UnifiedSdk::getStatus);
        assertEquals("us", info.getConfig().getVirtualLocation());
        // The credentials' user country matches the requested location us.
        assertEquals("us", info.getCredentials().getUserCountry());
        // transfer(100, 200) is reported as TrafficStats(100, 200), and the traffic listener saw 0
        // first, then 100 + 200 = 300.
        TransportStub.active.transfer(100, 200);
        assertEquals(new TrafficStats(100, 200), Await.result(UnifiedSdk::getTrafficStats));
        assertEquals(List.of(0L, 300L), traffic);

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Updating the notification config shows a notification titled Protected while connected.
        UnifiedSdk.update(new SdkNotificationConfig("Protected", "vpn"));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Protected", shadowOf(shown).getContentTitle());

        // Listeners are removed before stop, so states keeps three entries and calls holds only
        // the start; after stop the state is IDLE, traffic is back to zero and no notification
        // remains.
        UnifiedSdk.removeVpnStateListener(stateListener);
        UnifiedSdk.removeTrafficListener(trafficListener);
        UnifiedSdk.removeVpnCallListener(callListener);
        Await<Void> stopped = new Await<>();
        sdk.getVpn().stop("m_ui", stopped);
        stopped.get();
        assertEquals(VpnState.IDLE, Await.result(UnifiedSdk::getVpnState));
        assertEquals(new TrafficStats(0, 0), Await.result(UnifiedSdk::getTrafficStats));
        assertEquals(0, shadowOf(manager).size());
        assertEquals(3, states.size());
        assertEquals(List.of("start us"), calls);
    }

    @Test
    public void lostConnectionIsRestartedOnlyWithReconnection() throws Exception {
        // Records each call's reason: m_ui for the test's own start, then a_network for the
        // restart after the drop.
        UnifiedSdk.addVpnCallListener(bundle -> calls.add(bundle.getString("reason")));
        start("us", "stub");
        // drop makes the state IDLE at once and clears TransportStub.active; waiting until it is
        // set again shows the transport was restarted and CONNECTED.
        TransportStub.active.drop();
        assertEquals(VpnState.IDLE, Await.result(UnifiedSdk::getVpnState));
        waitUntil(() -> TransportStub.active != null);
        assertEquals(VpnState.CONNECTED, Await.result(UnifiedSdk::getVpnState));
        assertEquals(List.of("m_ui", "a_network"), calls);

        // With reconnection off, the state is still IDLE three seconds after a drop.
        UnifiedSdk.setReconnectionEnabled(false);
        TransportStub.active.drop();
        Thread.sleep(3000);
        assertEquals(VpnState.IDLE, Await.result(UnifiedSdk::getVpnState));
    }

    @Test
    public void credentialsAreReusedUntilExpired() throws Exception {
        start("us", "stub");
        String first = Await.<SessionInfo>result(UnifiedSdk::getStatus).getCredentials().getPassword();
        // notExpireCredentials keeps carrier's credentials valid, so the second start reuses the
        // password; after expireCredentials the third start gets a different one.
        new UnifiedSdkDebug().notExpireCredentials("carrier");
        start("us", "stub");
        assertEquals(first, Await.<SessionInfo>result(UnifiedSdk::getStatus).getCredentials().getPassword());
        new UnifiedSdkDebug().expireCredentials("carrier");
        start("us", "stub");
        assertNotEquals(first, Await.<SessionInfo>result(UnifiedSdk::getStatus).getCredentials().getPassword());
    }

    @Test
    public void startErrorsReachTheCallback() throws Exception {
        // Each failure reaches the start callback: an unregistered transport, location xx that the
        // stub rejects with HTTP 400, and a non-null prepare intent, meaning VPN permission is
        // missing; the state stays IDLE throughout.
        assertTrue(start("us", "missing").getMessage().contains("Unknown transport"));
        assertTrue(start("xx", "stub").getMessage().contains("HTTP 400"));
        ShadowVpnService.setPrepareResult(new Intent());
        assertTrue(start("us", "stub").getMessage().contains("permission"));
        assertEquals(VpnState.IDLE, Await.result(UnifiedSdk::getVpnState));
    }
}
