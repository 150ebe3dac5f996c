/*
 * Checks instance bookkeeping in UnifiedSdk: calls before init throw NotInitializedException,
 * getInstance returns the same object for the same client with or without a config, named
 * instances are kept apart, and clearing one or all makes lookups throw NullPointerException until
 * a new instance is created.
 */
package unified.vpn.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class UnifiedSdkTest {

    @Test
    public void callsBeforeInitFail() {
        // Clears the value init sets, so the SDK counts as uninitialized whatever earlier tests
        // did.
        SdkInitProvider.global = null;
        assertThrows(NotInitializedException.class, UnifiedSdk::getInstance);
        assertThrows(NotInitializedException.class, () -> UnifiedSdk.getVpnState(new Await<>()));
    }

    @Test
    public void instancesByClientConfigAndNamespace() {
        UnifiedSdk.init(RuntimeEnvironment.getApplication());
        ClientInfo client = new ClientInfo("carrier", List.of("http://localhost:1"));
        UnifiedSdk sdk = UnifiedSdk.getInstance(client);
        assertSame(sdk, UnifiedSdk.getInstance());
        // A default config with the same client still returns the existing instance.
        assertSame(sdk, UnifiedSdk.getInstance(client, UnifiedSdkConfig.newBuilder().build()));
        UnifiedSdk other = UnifiedSdk.getInstance("other", new ClientInfo("second", List.of("http://localhost:1")),
                UnifiedSdkConfig.newBuilder().mode(UnifiedSdkConfig.CallbackMode.BACKGROUND).build());
        assertSame(other, UnifiedSdk.getInstance("other"));
        assertNotSame(sdk, other);

        UnifiedSdk.clearInstance("other");
        // A cleared name fails with a NullPointerException whose message carries the name.
        Exception e = assertThrows(NullPointerException.class, () -> UnifiedSdk.getInstance("other"));
        assertEquals("Cannot find initialized sdk instance with name other", e.getMessage());
        UnifiedSdk.clearInstances();
        assertThrows(NullPointerException.class, UnifiedSdk::getInstance);
        // After clearInstances the same client yields a new object.
        assertNotSame(sdk, UnifiedSdk.getInstance(client));
    }
}
