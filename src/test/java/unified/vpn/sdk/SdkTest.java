/*
 * Base class for Robolectric SDK tests: before each test it starts a fresh BackendStub,
 * initializes the SDK and creates sdk for client carrier, and after each it clears all instances
 * and stops the stub so no instance or server carries over. login blocks until the anonymous login
 * callback fires, and waitUntil polls for background work.
 */
package unified.vpn.sdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import unified.vpn.stub.BackendStub;

/** Starts BackendStub and an sdk instance whose client points at it, with background callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Background callbacks let Await block the test thread; UI-mode callbacks would wait for the
     * main looper to be idled, which a blocked test thread never does.
     */
    static final UnifiedSdkConfig BACKGROUND = UnifiedSdkConfig.newBuilder().mode(UnifiedSdkConfig.CallbackMode.BACKGROUND).build();

    BackendStub backend;
    UnifiedSdk sdk;

    @Before
    public void startSdk() throws Exception {
        backend = new BackendStub(0, List.of("us", "de"));
        UnifiedSdk.init(RuntimeEnvironment.getApplication());
        UnifiedSdk.update(UnifiedSdkConfig.CallbackMode.BACKGROUND);
        sdk = UnifiedSdk.getInstance(new ClientInfo("carrier", List.of(backend.url())), BACKGROUND);
    }

    @After
    public void stopSdk() {
        UnifiedSdk.clearInstances();
        backend.stop();
    }

    /** Waits up to five seconds for work that runs in the background. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 100 ms for at most 50 rounds, five seconds, and returns silently on timeout,
        // so callers must assert the condition themselves.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    User login() throws Exception {
        Await<User> user = new Await<>();
        sdk.getBackend().login(AuthMethod.anonymous(), user);
        return user.get();
    }
}
