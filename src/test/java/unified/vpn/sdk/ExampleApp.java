/*
 * Walks one full client session, printing each result: starts BackendStub with a remote config,
 * initializes the SDK, registers the stub transport, creates an instance for client example, logs
 * in anonymously and queries the user, traffic, locations and SdkInfo, connects to de, reads
 * status and traffic after a simulated transfer, refreshes remote config, disconnects, logs out
 * and stops the stub. Every asynchronous call goes through Await.result, so the steps run strictly
 * in sequence and any failure is thrown out of run.
 */
package unified.vpn.sdk;

import com.anchorfree.toolkit.clz.ClassSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.util.List;

import unified.vpn.stub.BackendStub;
import unified.vpn.stub.TransportStub;

import static unified.vpn.sdk.Await.result;

/** The app's part, with Robolectric as its Android host: run by the README's example command. */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        // The stub is built with 0 and the locations us and de; its address is read back from
        // url() rather than fixed.
        BackendStub backend = new BackendStub(0, List.of("us", "de"));
        backend.setRemoteConfig("{\"welcome\": \"hello\"}");
        ShadowVpnService.setPrepareResult(null); // the user has granted the VPN permission
        // init comes first; the transport is then registered under the name stub, which the
        // SessionConfig below names, and result waits until registration completes.
        UnifiedSdk.init(RuntimeEnvironment.getApplication());
        UnifiedSdk.update(UnifiedSdkConfig.CallbackMode.BACKGROUND);
        result(done -> UnifiedSdk.update(List.of(new TransportConfig("stub", new ClassSpec<>(TransportStub.class.getName()))), done));
        UnifiedSdk sdk = UnifiedSdk.getInstance(new ClientInfo("example", List.of(backend.url())),
                UnifiedSdkConfig.newBuilder().mode(UnifiedSdkConfig.CallbackMode.BACKGROUND).build());
        // The state listener is added through the static UnifiedSdk call, not on sdk, and only
        // prints each state and error.
        UnifiedSdk.addVpnStateListener(new VpnStateListener() {
            @Override
            public void vpnStateChanged(VpnState state) {
                System.out.println("state listener: " + state);
            }

            @Override
            public void vpnError(VpnException e) {
                System.out.println("state listener error: " + e);
            }
        });
        Backend api = sdk.getBackend();
        System.out.println("login: " + Await.<User>result(done -> api.login(AuthMethod.anonymous(), done)));
        System.out.println("currentUser: " + Await.<User>result(api::currentUser));
        System.out.println("remainingTraffic: " + Await.<RemainingTraffic>result(api::remainingTraffic));
        System.out.println("locations: " + Await.<AvailableLocations>result(done -> api.locations(ConnectionType.HYDRA, done)));
        System.out.println("getInfo: " + Await.<SdkInfo>result(sdk::getInfo));
        // Starts a session in location de over transport stub with reason m_ui; result returns
        // only once the start callback completes.
        result(done -> sdk.getVpn().start(new SessionConfig("de", "stub", "m_ui"), done));
        System.out.println("connected to de");
        System.out.println("getStatus: " + Await.<SessionInfo>result(UnifiedSdk::getStatus));
        // TransportStub.active is the running transport; transfer(1500, 4200) feeds the counts
        // that getTrafficStats then reports.
        TransportStub.active.transfer(1500, 4200);
        System.out.println("getTrafficStats: " + Await.<TrafficStats>result(UnifiedSdk::getTrafficStats));
        // Fetches remote config again, so the welcome value set on the stub can be read next.
        result(sdk.getRemoteConfig()::update);
        System.out.println("remote config welcome: " + sdk.getRemoteConfig().get("welcome"));
        result(done -> sdk.getVpn().stop("m_ui", done));
        // After stop completes, the state is read once more.
        System.out.println("disconnected, state: " + Await.<VpnState>result(UnifiedSdk::getVpnState));
        result(api::logout);
        System.out.println("logout, isLoggedIn: " + api.isLoggedIn());
        // The stub is stopped last, after logout has reached it.
        backend.stop();
    }
}
