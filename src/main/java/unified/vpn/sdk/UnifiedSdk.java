package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.utils.ObjectHelper;

import java.util.List;
import java.util.Set;

/**
 * The Interface for all UnifiedSDKs.
 * <p>
 * This class is the main point of control over the library.
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public interface UnifiedSdk {
    /**
     * this namespace means: use default initialized vpn access ClientInfo and UnifiedSdkConfig
     */
    String DEFAULT = "[vpnAccess]";
    String COUNTRY_OPTIMAL = "";

    /**
     * Init UnifiedSDK.* Should be first call when you attempt to use any of SDK instances
     *
     * @param context context
     */
    static void init(@NonNull Context context) {
        // Dependencies are configured before the global instance is created, and both must happen
        // before any other static call here.
        UnifiedSdkDeps.configure(context);
        SdkInitProvider.global = new UnifiedSdkGlobal(context);
    }

    /**
     * Set logging level in UnifiedSdk.
     *
     * @param level logging level to set
     */
    static void setLoggingLevel(int level) {
        UnifiedSdkGlobal.setLoggingLevel(level);
    }

    /**
     * Dynamically add new {@link Transport}s to the existing list.
     *
     * @param transportConfigs List of {@link TransportConfig}.
     * @param callback         The {@link CompletableCallback} code block.
     */
    static void update(@NonNull List<TransportConfig> transportConfigs, @NonNull CompletableCallback callback) {
        UnifiedSdkGlobal.update(transportConfigs, callback);
    }

    /**
     * Update the callback mode.
     *
     * @param newMode callback mode to use
     */
    static void update(@NonNull UnifiedSdkConfig.CallbackMode newMode) {
        UnifiedSdkGlobal.update(newMode);
    }

    /**
     * Explicitly update the urls to be rotated.
     *
     * @param newUrls list of urls
     */
    static void update(@NonNull List<String> newUrls) {
        UnifiedSdkGlobal.update(newUrls);
    }

    /**
     * Explicitly enable or disable reconnection.
     *
     * @param enabled signal for enable or disable
     */
    static void setReconnectionEnabled(boolean enabled) {
        UnifiedSdkGlobal.setReconnectionEnabled(enabled);
    }

    /**
     * Dynamically customize vpn service notification.
     *
     * @param notificationConfig notification config
     */
    static void update(@NonNull SdkNotificationConfig notificationConfig) {
        UnifiedSdkGlobal.update(notificationConfig);
    }

    /**
     * Enable/disable analytic
     *
     * @param analyticEnabled to enable
     */
    static void setAnalyticsEnabled(boolean analyticEnabled) {
        UnifiedSdkGlobal.setAnalyticsEnabled(analyticEnabled);
    }

    /**
     * Request the last {@link SessionInfo}
     *
     * @param cb the callback.
     */
    static void getStatus(@NonNull Callback<SessionInfo> cb) {
        UnifiedSdkGlobal.getInstance().getStatus(cb);
    }

    /**
     * Listen for current {@link VpnState}.
     * <p>
     * Every time the state changes, the listener is called.
     *
     * @param vpnStateListener the listener.
     */
    static void addVpnStateListener(@NonNull VpnStateListener vpnStateListener) {
        UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        // Wrapped so this listener gets no repeated identical states.
        StateVpnListener stateVpnListener = new StateVpnListener(vpnStateListener);
        synchronized (instance.vpnStateListeners) {
            instance.vpnStateListeners.add(
                    stateVpnListener
            );
        }
        // Delivers the current state once right after registration, on CALLBACK_EXECUTOR; if it
        // equals the last delivered state the wrapper drops it.
        getVpnState(new Callback<VpnState>() {
            @Override
            public void success(@NonNull VpnState vpnState) {
                Task.call(() -> {
                    stateVpnListener.vpnStateChanged(vpnState);
                    return null;
                }, UnifiedSdkGlobal.CALLBACK_EXECUTOR);
            }

            @Override
            public void failure(@NonNull VpnException e) {
                Task.call(() -> {
                    stateVpnListener.vpnError(e);
                    return null;
                }, UnifiedSdkGlobal.CALLBACK_EXECUTOR);
            }
        });
    }

    /**
     * Remove vpn state listener
     *
     * @param vpnStateListener listener to remove
     */
    static void removeVpnStateListener(@NonNull VpnStateListener vpnStateListener) {
        UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        synchronized (instance.vpnStateListeners) {
            // A fresh wrapper is enough for removal because equals and hashCode compare the
            // wrapped delegate.
            instance.vpnStateListeners.remove(
                    new StateVpnListener(vpnStateListener)
            );
        }
    }

    /**
     * Listen for current {@link TrafficStats}.
     *
     * @param callback traffic callback.
     */
    static void addTrafficListener(@NonNull TrafficListener callback) {
        UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        synchronized (instance.trafficCallbacks) {
            instance.trafficCallbacks.add(
                    callback
            );
        }
        // Sends one immediate update with the current stats; skipped when the task yields no
        // result.
        instance.remoteVpn.getTrafficStats()
                .continueWith(t -> {
                    TrafficStats ts = t.getResult();
                    if (ts != null) {
                        callback.onTrafficUpdate(ts.getBytesTx(), ts.getBytesRx());
                    }
                    return null;
                }, UnifiedSdkGlobal.CALLBACK_EXECUTOR);
    }

    /**
     * Remove traffic callback
     *
     * @param callback callback to remove
     */
    static void removeTrafficListener(@NonNull TrafficListener callback) {
        UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        synchronized (instance.trafficCallbacks) {
            instance.trafficCallbacks.remove(
                    callback
            );
        }
    }

    /**
     * Listen for vpn call events.
     *
     * @param callback callback to listen.
     */
    static void addVpnCallListener(@NonNull VpnCallback callback) {
        UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        synchronized (instance.vpnCallbacks) {
            instance.vpnCallbacks.add(callback);
        }
    }

    /**
     * Remove vpn call listener
     *
     * @param callback callback to remove
     */
    static void removeVpnCallListener(@NonNull VpnCallback callback) {
        UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        synchronized (instance.vpnCallbacks) {
            instance.vpnCallbacks.remove(callback);
        }
    }

    /**
     * Request current traffic stats.
     *
     * @param cb the traffic callback.
     */
    static void getTrafficStats(@NonNull Callback<TrafficStats> cb) {
        UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        instance.remoteVpn.getTrafficStats()
                .continueWith(
                        BoltsExtensions.callbackContinue(cb),
                        UnifiedSdkGlobal.CALLBACK_EXECUTOR
                );
    }

    /**
     * Request current vpn state.
     *
     * @param cb the callback.
     */
    static void getVpnState(@NonNull Callback<VpnState> cb) {
        UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        instance.remoteVpn.getState()
                .continueWith(
                        BoltsExtensions.callbackContinue(cb),
                        UnifiedSdkGlobal.CALLBACK_EXECUTOR
                );
    }

    /**
     * Return UnifiedSdk instance previously initialized
     *
     * @param namespace used to initialize sdk instance with namespace.
     * @return initialized instance; fails if no instance was initialized
     */
    @NonNull
    static UnifiedSdk getInstance(@NonNull String namespace) {
        UnifiedSdkConcrete unifiedSdkConcrete = UnifiedSdkGlobal.getInstance().sdkMap.get(namespace);

        // Fails with the message below when no instance was registered under this namespace.
        return ObjectHelper.requireNonNull(
                unifiedSdkConcrete,
                "Cannot find initialized sdk instance with name " + namespace);
    }

    @NonNull
    static UnifiedSdk getInstance() {
        return getInstance(DEFAULT);
    }

    @NonNull
    static UnifiedSdk getInstance(@NonNull ClientInfo clientInfo, @NonNull UnifiedSdkConfig config) {
        return getInstance(DEFAULT, clientInfo, config);
    }

    @NonNull
    static UnifiedSdk getInstance(@NonNull ClientInfo clientInfo) {
        // The default config is built fresh, but it is ignored if the default namespace already
        // holds an instance.
        return getInstance(DEFAULT, clientInfo, UnifiedSdkConfig.newBuilder().build());
    }

    static void clearInstances() {
        synchronized (UnifiedSdkGlobal.getInstance()) {
            Set<String> namespaces = UnifiedSdkGlobal.getInstance().sdkMap.keySet();
            for (String namespace : namespaces) {
                clearInstance(namespace);
            }
        }
    }

    /**
     * Clean up previously initialized sdk instance with given name
     *
     * @param namespace sdk instance to clean
     */
    static void clearInstance(@NonNull String namespace) {
        // Removal and clear() happen under the same global lock used for creation, so a namespace
        // is not created and cleared at once.
        synchronized (UnifiedSdkGlobal.getInstance()) {
            UnifiedSdk sdk = UnifiedSdkGlobal.getInstance().sdkMap.remove(namespace);
            if (sdk != null) {
                sdk.clear();
            }
        }
        // Unregistering runs after the lock is released and even when no instance existed.
        UnifiedSdkGlobal.getInstance().unregister(namespace);
    }

    /**
     * Returns the sdk instance for the namespace, creating and registering it if needed.
     *
     * @param namespace  to check if UnifiedSDK is already initialized for this namespace
     * @param clientInfo api access params to init vpn client
     * @param config     UnifiedSdkConfig config to customize SDK behaviour
     * @return initialized sdk instance
     */
    @NonNull
    static UnifiedSdk getInstance(@NonNull String namespace,
                                  @NonNull ClientInfo clientInfo,
                                  @NonNull UnifiedSdkConfig config) {
        // Checking and creating under the global lock keeps at most one instance per namespace.
        synchronized (UnifiedSdkGlobal.getInstance()) {
            UnifiedSdkConcrete unifiedSdkConcrete = UnifiedSdkGlobal.getInstance().sdkMap.get(namespace);
            // clientInfo and config are used only on first creation; later calls with other values
            // get the existing instance unchanged.
            if (unifiedSdkConcrete == null) {
                unifiedSdkConcrete = new UnifiedSdkConcrete(clientInfo, config);
                // The namespace is registered with the global before the instance becomes visible
                // in sdkMap.
                UnifiedSdkGlobal.getInstance().registered(namespace, clientInfo, config);
                UnifiedSdkGlobal.getInstance().sdkMap.put(namespace, unifiedSdkConcrete);
            }
            return unifiedSdkConcrete;
        }

    }

    void clear();

    /**
     * This allows your application;
     * * disconnect from the VPN network
     * * get the current {@link VpnState}
     */
    @NonNull
    Vpn getVpn();

    /***
     * @return convenience class with access to internal config
     */
    @NonNull
    Config getConfig();

    /***
     * @return convenience class with access to internal remote config
     */
    @NonNull
    RemoteConfig getRemoteConfig();

    /**
     * This allows your application access to the backend server.
     */
    @NonNull
    Backend getBackend();

    /**
     * @param cb callback functor
     */
    void getInfo(@NonNull Callback<SdkInfo> cb);

    @NonNull
    Cnl getCnl();

    /**
     * Selectively should use or not fallback urls to fetch public api credentials.
     *
     * @param useFallbackUrls whether fallback urls should be used
     */
    static void setUseFallbackUrls(boolean useFallbackUrls) {
        UnifiedSdkGlobal.getInstance().setUseFallbackUrls(useFallbackUrls);
    }
}
