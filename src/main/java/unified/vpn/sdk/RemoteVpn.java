/*
 * Runs the SDK's VPN session: start picks a Transport by the name in SessionConfig, stops the
 * active one and moves the state through CONNECTING to CONNECTED, or back to IDLE on failure.
 * Every state change goes to stateListener and refreshes one notification, and each start and stop
 * is reported to vpnCallback as a Bundle. On a disconnect, connectionLost drops the transport,
 * keeps the lost state for performReconnection and tells remoteVpnListener if reconnection is
 * enabled. The object's monitor guards state, active and the session fields.
 */
package unified.vpn.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs one VPN session at a time through the transport that the session names, and reports its
 * states, traffic and calls to the listeners UnifiedSdkGlobal sets.
 */
public class RemoteVpn {

    private static final int NOTIFICATION_ID = 3000;

    @NonNull
    private final Context context;
    @NonNull
    private final EventBus eventBus;
    @NonNull
    private final NotificationDelegate notificationDelegate;
    /**
     * A ConcurrentHashMap because addTransports runs on a background task while start may read the
     * map on the RemoteVpnBolts thread.
     */
    @NonNull
    private final Map<String, Transport> transports = new ConcurrentHashMap<>();

    /**
     * Precondition: set before start or stop runs; setState, onTraffic and reportCall call them
     * without checking for null.
     */
    volatile VpnStateListener stateListener;
    volatile TrafficListener trafficListener;
    volatile VpnCallback vpnCallback;
    volatile RemoteVpnListener remoteVpnListener;
    volatile boolean reconnectionEnabled = true;

    @NonNull
    final VpnRouter vpnRouter = socket -> {
        Transport transport = getActive();
        if (transport != null) {
            transport.protect(socket);
        }
    };

    @NonNull
    private SdkNotificationConfig notificationConfig;
    @NonNull
    private VpnState state = VpnState.IDLE;
    /**
     * The state at the moment the connection was lost, which performReconnection posts back; IDLE
     * until a loss happens.
     */
    @NonNull
    private VpnState stateBeforeLoss = VpnState.IDLE;
    @Nullable
    private Transport active;
    @Nullable
    private ClientInfo clientInfo;
    @Nullable
    private SessionConfig sessionConfig;
    @Nullable
    private PartnerApiCredentials credentials;
    @NonNull
    private TrafficStats trafficStats = new TrafficStats(0, 0);

    RemoteVpn(@NonNull Context context, @NonNull EventBus eventBus, @NonNull NotificationDelegate notificationDelegate) {
        this.context = context;
        this.eventBus = eventBus;
        this.notificationDelegate = notificationDelegate;
        this.notificationConfig = new SdkNotificationConfig(
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), "vpn");
        eventBus.register(event -> {
            if (event instanceof NotificationUpdateEvent) {
                updateNotification();
            }
        });
    }

    /**
     * A transport replaces the one registered under the same name.
     */
    void addTransports(@NonNull List<TransportConfig> configs) {
        for (TransportConfig config : configs) {
            transports.put(config.getName(), config.getTransport().create());
        }
    }

    synchronized void start(@NonNull ClientInfo clientInfo,
                            @NonNull SessionConfig config,
                            @NonNull PartnerApiCredentials credentials) throws VpnException {
        // Reported before the transport lookup, so a start with an unknown transport name is still
        // reported.
        reportCall("start", config.getReason(), config.getVirtualLocation());
        Transport transport = transports.get(config.getTransport());
        if (transport == null) {
            throw new VpnException("Unknown transport " + config.getTransport());
        }
        // The previous transport is stopped and traffic reset before the new session fields are
        // set, even when the new start then fails.
        stopTransport();
        this.clientInfo = clientInfo;
        this.sessionConfig = config;
        this.credentials = credentials;
        setState(VpnState.CONNECTING);
        try {
            // The listener captures this transport, which connectionLost compares with active so
            // that callbacks from a replaced transport are dropped.
            transport.start(credentials, new Transport.Listener() {
                @Override
                public void onTraffic(long bytesTx, long bytesRx) {
                    trafficStats = new TrafficStats(bytesTx, bytesRx);
                    trafficListener.onTrafficUpdate(bytesTx, bytesRx);
                }

                @Override
                public void onDisconnected(@NonNull VpnException e) {
                    connectionLost(transport, e);
                }
            });
        } catch (VpnException e) {
            // On failure active stays null and the state returns to IDLE before the exception
            // reaches the caller.
            setState(VpnState.IDLE);
            throw e;
        }
        // Active is set only once start returns, so a disconnect reported during transport.start
        // finds active unset and is ignored.
        active = transport;
        setState(VpnState.CONNECTED);
    }

    synchronized void stop(@NonNull String reason) {
        reportCall("stop", reason, sessionConfig == null ? "" : sessionConfig.getVirtualLocation());
        stopTransport();
        setState(VpnState.IDLE);
    }

    /**
     * Posts the state that the connection was lost in, so that the session is restarted.
     */
    void performReconnection() {
        ClientInfo lostClient;
        VpnState lostState;
        // The fields are copied under the lock and the event is posted outside it; e.g. a loss
        // while CONNECTED posts the pair (CONNECTED, client). Nothing is posted before the first
        // start, since clientInfo is still null.
        synchronized (this) {
            lostClient = clientInfo;
            lostState = stateBeforeLoss;
        }
        if (lostClient != null) {
            eventBus.post(new StateSwitchEvent(new Pair<>(lostState, lostClient)));
        }
    }

    void updateNotification(@NonNull SdkNotificationConfig config) {
        notificationConfig = config;
        updateNotification();
    }

    @NonNull
    synchronized VpnState getState() {
        return state;
    }

    @NonNull
    synchronized TrafficStats getTrafficStats() {
        // Once IDLE the last counters are hidden and zeros returned; stopTransport also resets
        // them.
        return state == VpnState.IDLE ? new TrafficStats(0, 0) : trafficStats;
    }

    @NonNull
    synchronized SessionInfo getSessionInfo() {
        return new SessionInfo(state, sessionConfig, credentials);
    }

    @Nullable
    synchronized ClientInfo getClientInfo() {
        return clientInfo;
    }

    @Nullable
    private synchronized Transport getActive() {
        return active;
    }

    private void connectionLost(@NonNull Transport transport, @NonNull VpnException e) {
        VpnState before;
        synchronized (this) {
            // A loss from a transport that is no longer active, or after stop, is ignored, so it
            // cannot reset a newer session.
            if (active != transport) {
                return;
            }
            active = null;
            before = state;
            stateBeforeLoss = before;
            setState(VpnState.IDLE);
        }
        // Listeners are called after the lock is released; the value onServiceDisconnected returns
        // is not used here.
        stateListener.vpnError(e);
        if (reconnectionEnabled) {
            remoteVpnListener.onServiceDisconnected(this, before);
        }
    }

    /**
     * Called only from start and stop, which hold the lock, so active is cleared in the same step
     * as the state change.
     */
    private void stopTransport() {
        if (active != null) {
            active.stop();
            active = null;
        }
        trafficStats = new TrafficStats(0, 0);
    }

    private void setState(@NonNull VpnState newState) {
        state = newState;
        stateListener.vpnStateChanged(newState);
        updateNotification();
    }

    private synchronized void updateNotification() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // IDLE removes the notification; any other state posts under the same NOTIFICATION_ID,
        // replacing the earlier one rather than adding another.
        if (state == VpnState.IDLE) {
            manager.cancel(NOTIFICATION_ID);
        } else {
            manager.notify(NOTIFICATION_ID, notificationDelegate.create(context, notificationConfig, state));
        }
    }

    private void reportCall(@NonNull String call, @NonNull String reason, @NonNull String location) {
        Bundle bundle = new Bundle();
        bundle.putString("call", call);
        bundle.putString("reason", reason);
        bundle.putString("location", location);
        vpnCallback.onVpnCall(bundle);
    }
}
