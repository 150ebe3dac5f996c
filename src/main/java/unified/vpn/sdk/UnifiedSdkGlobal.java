/*
 * Holds the state all SDK instances share and wires RemoteVpn to it: the constructor takes
 * RemoteVpnBolts and the config source from DepsLocator and sets RemoteVpn's listeners to fan out
 * to the lists here, each delivered on CALLBACK_EXECUTOR. The static methods reach the instance
 * through getInstance, so they throw until SdkInitProvider.global is set. Settings go straight to
 * RemoteVpn or the config source, while status requests pass through the RemoteVpnBolts queue.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * The state that all sdk instances share, made by UnifiedSdk.init.
 */
class UnifiedSdkGlobal {

    @NonNull
    private static final Logger LOGGER = Logger.create("UnifiedSdkGlobal");

    /**
     * CALLBACK_EXECUTOR reads this on each command, so update(mode) changes where later callbacks
     * run; commands already handed on stay where they went.
     */
    @NonNull
    private static volatile UnifiedSdkConfig.CallbackMode callbackMode = UnifiedSdkConfig.CallbackMode.UI;

    /**
     * Runs each command on the executor of the current callback mode.
     */
    @NonNull
    static final Executor CALLBACK_EXECUTOR = command -> UnifiedSdkDeps.executor(callbackMode).execute(command);

    /**
     * Copy-on-write lists let listeners be added or removed from any thread while a callback is
     * iterating them.
     */
    @NonNull
    final List<VpnStateListener> vpnStateListeners = new CopyOnWriteArrayList<>();
    @NonNull
    final List<TrafficListener> trafficCallbacks = new CopyOnWriteArrayList<>();
    @NonNull
    final List<VpnCallback> vpnCallbacks = new CopyOnWriteArrayList<>();
    @NonNull
    final Map<String, UnifiedSdkConcrete> sdkMap = new ConcurrentHashMap<>();
    @NonNull
    final RemoteVpnBolts remoteVpn;
    @NonNull
    final UnifiedSdkConfigSource configSource;
    @NonNull
    private final Context context;

    UnifiedSdkGlobal(@NonNull Context context) {
        this.context = context;
        // DepsLocator must already hold these, so UnifiedSdkDeps.configure has to run before this
        // constructor.
        this.remoteVpn = DepsLocator.instance().provide(RemoteVpnBolts.class);
        this.configSource = DepsLocator.instance().provide(UnifiedSdkConfigSource.class);
        RemoteVpn vpn = remoteVpn.delegate;
        vpn.stateListener = new CompositeVpnListener(vpnStateListeners,
                DepsLocator.instance().provide(EventBus.class), LOGGER, CALLBACK_EXECUTOR);
        // Each update is handed to the callback executor, so the transport's thread never runs
        // listener code.
        vpn.trafficListener = (bytesTx, bytesRx) -> CALLBACK_EXECUTOR.execute(() -> {
            for (TrafficListener listener : trafficCallbacks) {
                listener.onTrafficUpdate(bytesTx, bytesRx);
            }
        });
        vpn.vpnCallback = parameters -> CALLBACK_EXECUTOR.execute(() -> {
            for (VpnCallback callback : vpnCallbacks) {
                callback.onVpnCall(parameters);
            }
        });
        vpn.remoteVpnListener = new RemoteVpnListenerImpl();
    }

    @NonNull
    static UnifiedSdkGlobal getInstance() {
        UnifiedSdkGlobal global = SdkInitProvider.global;
        if (global == null) {
            throw new NotInitializedException("UnifiedSdk.init(context) must be called first");
        }
        return global;
    }

    @NonNull
    static Context getContext() {
        return getInstance().context;
    }

    static void setLoggingLevel(int level) {
        Logger.setLogLevel(level);
    }

    static void update(@NonNull List<TransportConfig> transportConfigs, @NonNull CompletableCallback callback) {
        RemoteVpn vpn = getInstance().remoteVpn.delegate;
        // Runs on a background task because addTransports creates each transport; the callback is
        // then invoked on the callback executor.
        Task.callInBackground(() -> {
            vpn.addTransports(transportConfigs);
            return null;
        }).continueWith(BoltsExtensions.callbackContinue(callback), CALLBACK_EXECUTOR);
    }

    static void update(@NonNull UnifiedSdkConfig.CallbackMode newMode) {
        callbackMode = newMode;
    }

    static void update(@NonNull List<String> newUrls) {
        getInstance().configSource.setUrls(newUrls);
    }

    static void setReconnectionEnabled(boolean enabled) {
        getInstance().remoteVpn.delegate.reconnectionEnabled = enabled;
    }

    static void update(@NonNull SdkNotificationConfig notificationConfig) {
        getInstance().remoteVpn.delegate.updateNotification(notificationConfig);
    }

    static void setAnalyticsEnabled(boolean analyticsEnabled) {
        DepsLocator.instance().provide(Tracker.class).setEnabled(analyticsEnabled);
    }

    void setUseFallbackUrls(boolean useFallbackUrls) {
        configSource.setUseFallbackUrls(useFallbackUrls);
    }

    void getStatus(@NonNull Callback<SessionInfo> callback) {
        // Going through RemoteVpnBolts makes the status reflect every start and stop queued before
        // it.
        remoteVpn.getSessionInfo().continueWith(BoltsExtensions.callbackContinue(callback), CALLBACK_EXECUTOR);
    }

    void registered(@NonNull String namespace, @NonNull ClientInfo clientInfo, @NonNull UnifiedSdkConfig config) {
        // Only logs the namespace.
        LOGGER.debug("Registered sdk instance %s", namespace);
    }

    void unregister(@NonNull String namespace) {
        LOGGER.debug("Unregistered sdk instance %s", namespace);
    }
}
