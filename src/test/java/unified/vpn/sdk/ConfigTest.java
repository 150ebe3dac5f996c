/*
 * Covers SDK configuration and support pieces against BackendStub: per-carrier CNL lists and how
 * storage failures surface, remote config loading and its handling of a non-object body, debug
 * rewrites of stored credentials, exact-alarm permission checks, DNS answers kept in storage,
 * logger delegates named in manifest metadata with a level filter, and which thread runs callbacks
 * in each mode. Several tests swap shared state through DepsLocator, UnifiedSdk statics or
 * Robolectric shadows, so later assertions in a test depend on the order of the steps before them.
 */
package unified.vpn.sdk;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigTest extends SdkTest {

    @Test
    public void cnlListsAreKeptPerCarrier() throws Exception {
        List<Object> events = new CopyOnWriteArrayList<>();
        // Records every object posted to the EventBus; the list is copy-on-write because callbacks
        // run on background threads in this mode.
        DepsLocator.instance().provide(EventBus.class).register(events::add);
        List<CnlConfig> configs = List.of(new CnlConfig("wifi", List.of("home")));
        Await<Void> updated = new Await<>();
        sdk.getCnl().updateList(configs, updated);
        updated.get();
        // A successful updateList posts a NotificationUpdateEvent as the first event seen.
        assertTrue(events.get(0) instanceof NotificationUpdateEvent);
        Await<List<CnlConfig>> loaded = new Await<>();
        sdk.getCnl().loadList(loaded);
        assertEquals(configs, loaded.get());
        Await<List<CnlConfig>> other = new Await<>();
        // An instance for client other loads an empty list, so lists written for carrier are not
        // shared across carriers.
        UnifiedSdk.getInstance("other", new ClientInfo("other", List.of(backend.url())), BACKGROUND).getCnl().loadList(other);
        assertEquals(List.of(), other.get());

        Await<Void> cleared = new Await<>();
        // After clear, loading gives an empty list rather than null or an error.
        sdk.getCnl().clear(cleared);
        cleared.get();
        Await<List<CnlConfig>> empty = new Await<>();
        sdk.getCnl().loadList(empty);
        assertEquals(List.of(), empty.get());

        // A dynamic proxy whose every method throws IllegalStateException; registering it with
        // DepsLocator makes instances created afterwards, such as broken, store through it.
        KeyValueStorage failing = (KeyValueStorage) Proxy.newProxyInstance(KeyValueStorage.class.getClassLoader(),
                new Class<?>[]{KeyValueStorage.class}, (proxy, method, args) -> {
                    throw new IllegalStateException("storage failed");
                });
        DepsLocator.instance().register(KeyValueStorage.class, opts -> failing);
        Cnl broken = UnifiedSdk.getInstance("broken", new ClientInfo("broken", List.of(backend.url())), BACKGROUND).getCnl();
        // Events are cleared so the last check sees only what the failing calls posted: both
        // updateList and clear must report an error through their callbacks and post no event.
        events.clear();
        Await<Void> failedUpdate = new Await<>();
        broken.updateList(configs, failedUpdate);
        assertNotNull(failedUpdate.error());
        Await<Void> failedClear = new Await<>();
        broken.clear(failedClear);
        assertNotNull(failedClear.error());
        assertTrue(events.isEmpty());
    }

    @Test
    public void remoteConfigIsLoadedAfterLoginAndUpdated() throws Exception {
        // Login starts a remote config fetch in the background, so the key is polled for before it
        // is read.
        backend.setRemoteConfig("{\"limit\": \"low\"}");
        login();
        waitUntil(() -> sdk.getRemoteConfig().get("limit") != null);
        assertEquals("low", sdk.getRemoteConfig().get("limit"));
        // An explicit update picks up the stub's changed body, limit high.
        backend.setRemoteConfig("{\"limit\": \"high\"}");
        Await<Void> updated = new Await<>();
        sdk.getRemoteConfig().update(updated);
        updated.get();
        assertEquals("high", sdk.getRemoteConfig().get("limit"));

        // A JSON array instead of an object fails the update with CorruptedConfigException and
        // keeps the previous value high.
        backend.setRemoteConfig("[1]");
        Await<Void> corrupted = new Await<>();
        sdk.getRemoteConfig().update(corrupted);
        assertTrue(corrupted.error() instanceof CorruptedConfigException);
        assertEquals("high", sdk.getRemoteConfig().get("limit"));
        // The instance's config must be the very object CarrierDepsHolder keeps for carrier, not a
        // copy.
        assertSame(sdk.getConfig(), DepsLocator.instance().provide(CarrierDepsHolder.class).configs.get("carrier"));
    }

    @Test
    public void debugRewritesStoredCredentialsAndFallbackUse() {
        // Stores credentials for carrier with a timestamp 60000 ms, one minute, ahead of now.
        CredentialsStorage storage = new CredentialsStorage(DepsLocator.instance().provide(KeyValueStorage.class), "carrier");
        storage.store(new PartnerApiCredentials("p", "user", "pass", null, "addr", null, null, 0, System.currentTimeMillis() + 60000,
                null, null, null, null, null, null, null));
        // Only the username and password of carrier's stored credentials are rewritten; whatever
        // the method's name, valid still reports true afterwards.
        new UnifiedSdkDebug().expireCredentialsUserNamePassword("carrier", "other", "secret");
        assertEquals("other", storage.credentials().getUsername());
        assertEquals("secret", storage.credentials().getPassword());
        assertTrue(storage.valid());
        // The debug setter changes the flag that UnifiedSdkConfigSource.useFallbackUrls reads
        // back.
        new UnifiedSdkDebug().setUseFallbackUrls(false);
        assertFalse(DepsLocator.instance().provide(UnifiedSdkConfigSource.class).useFallbackUrls());
    }

    @Test
    public void alarmPermissions() {
        // granted follows the shadow's exact-alarm flag both ways, and request opens the
        // schedule-exact-alarm settings screen as the next started activity.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertFalse(AlarmPermissions.granted());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(AlarmPermissions.granted());
        AlarmPermissions.request();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void cachedDnsFallsBackToSavedAnswers() throws Exception {
        // A one-element array lets the anonymous class read a flag the test flips later, since
        // captured locals must be effectively final.
        boolean[] fail = {false};
        // Wraps ProtectedDns so lookups can be made to throw UnknownHostException on demand;
        // answers are saved through InetAddressesStorage on the shared KeyValueStorage.
        CachedDns dns = new CachedDns(new ProtectedDns() {
            @NonNull
            @Override
            public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
                if (fail[0]) {
                    throw new UnknownHostException(hostname);
                }
                return super.lookup(hostname);
            }
        }, new InetAddressesStorage(DepsLocator.instance().provide(KeyValueStorage.class)));
        List<InetAddress> found = dns.lookup("localhost");
        assertFalse(found.isEmpty());
        // With the resolver failing, the saved answer from the first lookup comes back instead of
        // an error.
        fail[0] = true;
        assertEquals(found, dns.lookup("localhost"));
        // After clear and clearCache nothing is saved, so the still-failing lookup gives an empty
        // list rather than throwing.
        dns.clear();
        dns.clearCache();
        assertEquals(List.of(), dns.lookup("localhost"));
    }

    /**
     * Logger delegate named by class in externalDepsAndLoggingLevel's metadata; messages go to a
     * static list so the test can read what the instance the SDK builds from that name received.
     */
    public static class RecordingLog implements UnifiedLogDelegate {
        static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

        @Override
        public void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable throwable) {
            MESSAGES.add(message);
        }
    }

    @Test
    public void externalDepsAndLoggingLevel() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // Gives the app's package info a metadata Bundle; the deps entries put into it afterwards
        // are what each init call reads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // The deps JSON maps logger to RecordingLog by its class name.
        metaData.putString("unified.vpn.sdk.deps", "{\"logger\": {\"type\": \"" + RecordingLog.class.getName() + "\"}}");
        UnifiedSdk.init(app);
        Logger logger = Logger.create("test");
        // At level ERROR the debug message is dropped and only the error's message, shown, is
        // recorded.
        UnifiedSdk.setLoggingLevel(Log.ERROR);
        logger.debug("hidden");
        logger.error(new Exception("shown"));
        assertEquals(List.of("shown"), RecordingLog.MESSAGES);
        UnifiedSdk.setLoggingLevel(Log.VERBOSE);

        // Malformed deps JSON makes init fall back to the Logcat delegate instead of failing.
        metaData.putString("unified.vpn.sdk.deps", "{not json");
        UnifiedSdk.init(app);
        assertSame(Logger.LOGCAT, Logger.delegate);
    }

    @Test
    public void callbackModeMovesCallbacks() throws Exception {
        List<Looper> loopers = new CopyOnWriteArrayList<>();
        // In UI mode CALLBACK_EXECUTOR queues the task on the main looper; it runs only when the
        // looper is idled, and then on that looper.
        UnifiedSdk.update(UnifiedSdkConfig.CallbackMode.UI);
        UnifiedSdkGlobal.CALLBACK_EXECUTOR.execute(() -> loopers.add(Looper.myLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper()), loopers);
        // In BACKGROUND mode the task runs on a thread other than the main one; Await.success is
        // called directly to carry that thread back to the test.
        UnifiedSdk.update(UnifiedSdkConfig.CallbackMode.BACKGROUND);
        Await<Thread> thread = new Await<>();
        UnifiedSdkGlobal.CALLBACK_EXECUTOR.execute(() -> thread.success(Thread.currentThread()));
        assertNotSame(Looper.getMainLooper().getThread(), thread.get());
    }
}
