/*
 * Builds and holds the per-carrier services of one SDK instance: a VPN, a backend, a
 * connection-list store, a remote config and a config, all wired from DepsLocator lookups. The
 * constructor registers the carrier VPN, backend and config in the shared CarrierDepsHolder under
 * the carrier id, then subscribes to the event bus. clear undoes the subscription, clears the VPN
 * and stops the list executor. Each event handler checks the carrier id, so several instances can
 * share one bus.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is the implementation of the {@link UnifiedSdk}.
 */
@SuppressWarnings("UnnecessaryLambda")
class UnifiedSdkConcrete implements UnifiedSdk {

    @NonNull
    private final ClientInfo clientInfo;
    @NonNull
    private final VpnImpl vpn;
    @NonNull
    private final BackendImpl backend;
    @NonNull
    private final Config config;
    @NonNull
    private final UnifiedSdkConfig sdkConfig;
    @NonNull
    private final RemoteConfig remoteConfig;
    @NonNull
    private final DeviceIDProvider deviceIDProvider;
    /**
     * Handle returned by the event bus registration; clear cancels it so that events stop reaching
     * this instance.
     */
    @NonNull
    private final EventBus.BusSubscription busSubscription;
    @NonNull
    private final CarrierCnl cnl;
    /**
     * Single thread owned by this instance and handed to CarrierCnl; clear shuts it down.
     */
    @NonNull
    private final ExecutorService cnlExecutor = Executors.newSingleThreadExecutor();

    UnifiedSdkConcrete(@NonNull ClientInfo clientInfo, @NonNull UnifiedSdkConfig config) {
        this.clientInfo = clientInfo;
        this.sdkConfig = config;

        // Options map with the client under "client", the key that RemoteConfigLoaderFactory
        // reads; it is forwarded to the per-client lookups below.
        Map<String, Object> opts = new HashMap<>();
        opts.put("client", clientInfo);

        CarrierDepsHolder carrierDepsHolder = DepsLocator.instance().provide(CarrierDepsHolder.class);
        KeyValueStorage prefs = DepsLocator.instance().provide(KeyValueStorage.class);
        UnifiedSdkConfigSource configSource = DepsLocator.instance().provide(UnifiedSdkConfigSource.class);
        SwitcherParametersReader startHelper = DepsLocator.instance().provide(SwitcherParametersReader.class);
        deviceIDProvider = DepsLocator.instance().provide(DeviceIDProvider.class);

        EventBus eventBus = DepsLocator.instance().provide(EventBus.class);
        RemoteVpnBolts remoteVpnBolts = DepsLocator.instance().provide(RemoteVpnBolts.class);
        PartnerApi partnerApi = DepsLocator.instance().provide(PartnerApi.class, opts);

        CredentialsRepository credentialsRepository = DepsLocator.instance().provide(CredentialsRepository.class, opts);

        CarrierVpn carrierVpn = new CarrierVpn(
                UnifiedSdkGlobal.getContext(),
                remoteVpnBolts,
                credentialsRepository,
                clientInfo,
                configSource,
                eventBus,
                startHelper,
                UnifiedSdkDeps.executor(config.getMode())
        );

        // Exposes this carrier VPN, by carrier id, to code that holds the CarrierDepsHolder.
        carrierDepsHolder.vpns.put(clientInfo.getCarrierId(), carrierVpn);
        this.vpn = new VpnImpl(carrierVpn);

        AccessTokenRepository accessTokenRepository = DepsLocator.instance().provide(AccessTokenRepository.class, opts);
        CarrierBackend carrierBackend = DepsLocator.instance().provide(CarrierBackend.class, opts);
        // The backend and the VPN both run on the executor chosen by the config's callback mode.
        this.backend = new BackendImpl(carrierBackend, accessTokenRepository, UnifiedSdkDeps.executor(config.getMode()));
        carrierDepsHolder.backends.put(clientInfo.getCarrierId(), carrierBackend);

        Gson gson = DepsLocator.instance().provide(Gson.class);
        this.cnl = new CarrierCnl(
                gson,
                prefs,
                clientInfo.getCarrierId(),
                eventBus,
                cnlExecutor,
                UnifiedSdkDeps.executor(config.getMode())
        );

        // The same loader backs the remote config view and the login handler below, which starts
        // loads.
        RemoteConfigLoader remoteConfigLoader = DepsLocator.instance().provide(RemoteConfigLoader.class, opts);
        RemoteConfigAccess remoteConfigAccess = DepsLocator.instance().provide(RemoteConfigAccess.class);
        RemoteConfigRepository remoteConfigRepository = new RemoteConfigRepository(
                gson, remoteConfigAccess, clientInfo.getCarrierId()
        );
        this.remoteConfig = new CarrierRemoteConfig(
                remoteConfigRepository,
                remoteConfigLoader
        );

        // The access token is passed as a method reference, so the config reads the token current
        // at each call rather than one captured now.
        this.config = CarrierConfigFactory.Companion.create(
                gson,
                accessTokenRepository::getAccessToken,
                prefs,
                partnerApi,
                clientInfo.getCarrierId()
        );
        carrierDepsHolder.configs.put(clientInfo.getCarrierId(), this.config);

        // One bus listener covers both event kinds, and each branch compares the event's carrier
        // id with this client before acting.
        busSubscription = eventBus.register(event -> {
            if (event instanceof CarrierLoginEvent) {
                CarrierLoginEvent ev = (CarrierLoginEvent) event;
                if (ev.getCarrier().equals(clientInfo.getCarrierId())) {
                    // A login for this carrier starts a remote config load with the event's
                    // extras.
                    remoteConfigLoader.loadConfig(0, ev.getExtras());
                }
            }
            if (event instanceof StateSwitchEvent) {
                StateSwitchEvent stateSwitchEvent = (StateSwitchEvent) event;
                // Switch events whose session belongs to another carrier are dropped here.
                if (!stateSwitchEvent.getState().second.getCarrierId().equals(clientInfo.getCarrierId())) {
                    return;
                }
                UnifiedSdk.getVpnState(new Callback<VpnState>() {
                    @Override
                    public void success(@NonNull VpnState currentVpnState) {
                        // The VPN is started again only when the event reports CONNECTED while the
                        // live state is IDLE. For example, event CONNECTED with live IDLE restarts
                        // it, but live CONNECTED or event IDLE does nothing.
                        if (stateSwitchEvent.getState().first == VpnState.CONNECTED
                                && currentVpnState == VpnState.IDLE) {
                            UnifiedSdkGlobal.getInstance().configSource
                                    .loadLastStart()
                                    .continueWith(res -> {
                                        SessionConfig sessionConfig = res.getResult();
                                        if (sessionConfig != null) {
                                            // The last session config is replayed with its reason
                                            // set to "a_network"; when no config is stored,
                                            // nothing is started.
                                            sessionConfig.updateReason("a_network");
                                            vpn.start(sessionConfig, CompletableCallback.EMPTY);
                                        }
                                        return null;
                                    });
                        }
                    }

                    @Override
                    public void failure(@NonNull VpnException e) {
                        // ignore
                    }
                });
            }
        });
    }

    @Override
    public void clear() {
        // Cancelling the subscription first means no later event can start the VPN while or after
        // it is cleared.
        busSubscription.cancel();
        vpn.clear();
        cnlExecutor.shutdown();
    }

    @Override
    @NonNull
    public Vpn getVpn() {
        return vpn;
    }

    @Override
    @NonNull
    public Config getConfig() {
        return config;
    }

    @Override
    @NonNull
    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    @Override
    @NonNull
    public Backend getBackend() {
        return backend;
    }

    @Override
    public void getInfo(@NonNull Callback<SdkInfo> cb) {
        // Device info is gathered on a background task, and the callback is invoked from that
        // thread; a missing device_id gives an empty id rather than a failure.
        Task.callInBackground(() -> {
            DeviceInfo deviceInfo = DeviceInfo.from(UnifiedSdkGlobal.getContext(), deviceIDProvider);
            Map<String, String> map = deviceInfo.asMap(null, clientInfo.getCarrierId(), clientInfo.isClearDeviceId());

            String deviceId = map.get("device_id");
            if (deviceId != null) {
                cb.success(new SdkInfo(
                        deviceId,
                        clientInfo.getCarrierId(),
                        backend.getAccessToken()
                ));
            } else {
                cb.success(new SdkInfo(
                        "",
                        clientInfo.getCarrierId(),
                        backend.getAccessToken()
                ));
            }
            return null;
        });

    }

    @NonNull
    @Override
    public Cnl getCnl() {
        return cnl;
    }

    @NonNull
    UnifiedSdkConfig getSdkConfig() {
        return sdkConfig;
    }
}
