/*
 * Runs Backend calls of an sdk instance against BackendStub: login and logout with the isLoggedIn
 * listener, token, user, traffic, locations and purchase flows, a rejected token, SdkInfo
 * contents, URL rotation past a dead address with fallback URLs, and turning analytics off. Each
 * result is read through an Await, which blocks until its callback fires. The Robolectric main
 * looper is idled before listener results are checked, so work queued on it has run by then.
 */
package unified.vpn.sdk;

import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackendTest extends SdkTest {

    @Test
    public void loginUserTrafficLocationsPurchaseLogout() throws Exception {
        Backend api = sdk.getBackend();
        List<Boolean> loggedIn = new ArrayList<>();
        // The override records each value without counting down the latch, so this Await serves
        // only as a listener that may fire many times; calling its get would time out.
        api.listenIsLoggedIn(new Await<Boolean>() {
            @Override
            public void success(Boolean value) {
                loggedIn.add(value);
            }
        });
        User user = login();
        // Runs work queued on the main looper by login before the login state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.isLoggedIn());
        Await<Boolean> isLoggedIn = new Await<>();
        // The callback form of isLoggedIn must agree with the synchronous one.
        api.isLoggedIn(isLoggedIn);
        assertTrue(isLoggedIn.get());
        Await<String> token = new Await<>();
        api.getAccessToken(token);
        // Both forms of getAccessToken must give the same token, and it must not be empty after
        // login.
        assertEquals(api.getAccessToken(), token.get());
        assertNotEquals("", token.get());

        Await<User> current = new Await<>();
        api.currentUser(current);
        assertEquals(user, current.get());
        Await<RemainingTraffic> traffic = new Await<>();
        api.remainingTraffic(traffic);
        // 1L << 30 is 1073741824, the traffic limit the stub must report.
        assertEquals(1L << 30, traffic.get().getTrafficLimit());
        Await<AvailableLocations> locations = new Await<>();
        api.locations(ConnectionType.HYDRA, locations);
        // Matches the locations the stub was built with in SdkTest.
        assertEquals(List.of("us", "de"), locations.get().getLocations());

        // A receipt the stub has not marked paid fails with HTTP 402; after markPaid the same
        // receipt succeeds.
        Await<Void> unpaid = new Await<>();
        api.purchase("receipt", unpaid);
        assertTrue(unpaid.error().getMessage().contains("HTTP 402"));
        backend.markPaid("receipt");
        Await<Void> paid = new Await<>();
        api.purchase("receipt", paid);
        paid.get();
        // Purchase 1 deletes once; a second delete of the same id fails with HTTP 404.
        Await<Void> deleted = new Await<>();
        api.deletePurchase(1, deleted);
        deleted.get();
        Await<Void> unknown = new Await<>();
        api.deletePurchase(1, unknown);
        assertTrue(unknown.error().getMessage().contains("HTTP 404"));

        // After logout the listener must have seen exactly true then false, one value per change,
        // with none added by the isLoggedIn queries in between.
        Await<Void> logout = new Await<>();
        api.logout(logout);
        logout.get();
        assertFalse(api.isLoggedIn());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), loggedIn);
    }

    @Test
    public void unknownTokenFails() throws Exception {
        // Replaces the stored access token of client carrier with one the stub does not know, so
        // the next authenticated call fails with HTTP 401 instead of giving a user.
        new UnifiedSdkDebug().updateAccessToken("carrier", "unknown");
        Await<User> current = new Await<>();
        sdk.getBackend().currentUser(current);
        assertTrue(current.error().getMessage().contains("HTTP 401"));
    }

    @Test
    public void infoGivesDeviceCarrierAndToken() throws Exception {
        login();
        Await<SdkInfo> info = new Await<>();
        sdk.getInfo(info);
        // The device id is checked only by its length, 36 characters, not by its value.
        assertEquals(36, info.get().getDeviceId().length());
        assertEquals("carrier", info.get().getCarrierId());
        assertEquals(sdk.getBackend().getAccessToken(), info.get().getAccessToken());

        Await<SdkInfo> cleared = new Await<>();
        // A separate instance named clear, whose ClientInfo takes an extra true argument, must
        // report an empty device id.
        UnifiedSdk.getInstance("clear", new ClientInfo("other", List.of(backend.url()), true), BACKGROUND).getInfo(cleared);
        assertEquals("", cleared.get().getDeviceId());
    }

    @Test
    public void requestsPassDeadUrlsAndUseFallbackUrls() throws Exception {
        String dead;
        // Port 0 asks the OS for a free loopback port; the socket closes when the try block ends,
        // leaving nothing listening there, so requests to this URL fail to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            dead = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort();
        }
        // Remote config will hand back the live stub URL as a fallback.
        backend.setRemoteConfig("{\"fallback_urls\": [\"" + backend.url() + "\"]}");
        // The dead URL comes first, so login must fail on it and rotate to the live one.
        UnifiedSdk.update(List.of(dead, backend.url()));
        login();
        // Remote config arrives in the background after login; waitUntil gives up silently after
        // five seconds, so the assertions below are what fail if it never comes.
        waitUntil(() -> sdk.getRemoteConfig().get("fallback_urls") != null);
        ReportUrlPrefs prefs = DepsLocator.instance().provide(ReportUrlPrefs.class);
        // Login left exactly one failure recorded for the dead URL, and clearUrlRotatorStats
        // resets that count to zero.
        assertEquals(1, prefs.failures(dead));
        new UnifiedSdkDebug().clearUrlRotatorStats();
        assertEquals(0, prefs.failures(dead));

        // With only the dead URL configured, currentUser still succeeds through the fallback URL
        // from remote config; once fallback use is off, the same call fails with a
        // ConnectException as its cause.
        UnifiedSdk.update(List.of(dead));
        Await<User> viaFallback = new Await<>();
        sdk.getBackend().currentUser(viaFallback);
        viaFallback.get();
        UnifiedSdk.setUseFallbackUrls(false);
        Await<User> deadOnly = new Await<>();
        sdk.getBackend().currentUser(deadOnly);
        assertTrue(deadOnly.error().getCause() instanceof ConnectException);
    }

    @Test
    public void analyticsCanBeTurnedOff() throws Exception {
        login();
        // One currentUser call runs with analytics off and one with it on; of the Tracker log
        // entries starting with Event /user/current, exactly one must remain, at DEBUG level, so
        // the disabled call logged no event.
        UnifiedSdk.setAnalyticsEnabled(false);
        Await.<User>result(sdk.getBackend()::currentUser);
        UnifiedSdk.setAnalyticsEnabled(true);
        Await.<User>result(sdk.getBackend()::currentUser);
        List<ShadowLog.LogItem> events = new ArrayList<>(ShadowLog.getLogsForTag("Tracker"));
        events.removeIf(event -> !event.msg.startsWith("Event /user/current"));
        assertEquals(1, events.size());
        assertEquals(Log.DEBUG, events.get(0).type);
    }
}
