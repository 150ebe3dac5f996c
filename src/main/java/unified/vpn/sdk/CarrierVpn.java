/*
 * Starting a session is one Task chain: check VPN permission, choose stored or freshly fetched
 * credentials, record the session as the last start, then start the remote VPN. The outcome
 * reaches the callback on callbackExecutor. Stopping goes straight to RemoteVpnBolts, and clear()
 * stops only a running session that belongs to this carrier.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.net.VpnService;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

import java.util.concurrent.Executor;

import static unified.vpn.sdk.BoltsExtensions.callbackContinue;

/**
 * Starts and stops one carrier's VPN sessions, with its stored or newly fetched credentials.
 */
class CarrierVpn {

    @NonNull
    private final Context context;
    @NonNull
    private final RemoteVpnBolts remoteVpnBolts;
    @NonNull
    private final CredentialsRepository credentialsRepository;
    @NonNull
    private final ClientInfo clientInfo;
    @NonNull
    private final UnifiedSdkConfigSource configSource;
    @NonNull
    private final Executor callbackExecutor;

    CarrierVpn(@NonNull Context context,
               @NonNull RemoteVpnBolts remoteVpnBolts,
               @NonNull CredentialsRepository credentialsRepository,
               @NonNull ClientInfo clientInfo,
               @NonNull UnifiedSdkConfigSource configSource,
               @NonNull EventBus eventBus,
               @NonNull SwitcherParametersReader startHelper,
               @NonNull Executor callbackExecutor) {
        this.context = context;
        this.remoteVpnBolts = remoteVpnBolts;
        this.credentialsRepository = credentialsRepository;
        this.clientInfo = clientInfo;
        this.configSource = configSource;
        this.callbackExecutor = callbackExecutor;
    }

    void start(@NonNull SessionConfig config, @NonNull CompletableCallback callback) {
        Task.callInBackground(() -> {
            // VpnService.prepare returns non-null while the user has not granted VPN consent.
            // Throwing faults the task, and the later steps pass that fault on to callback.error.
            if (VpnService.prepare(context) != null) {
                throw new VpnException("VPN permission is not granted");
            }
            // Stored credentials serve while valid and for the same location as the last start.
            SessionConfig last = configSource.loadLastStart().getResult();
            // With no recorded last start, or a different virtual location, stored credentials are
            // not reused: a last start at "us" followed by a start at "de" fetches new credentials
            // even if the stored ones are still valid.
            boolean sameLocation = last != null && last.getVirtualLocation().equals(config.getVirtualLocation());
            // A null result means fetch: the next step asks this carrier's CarrierBackend for
            // credentials, which also stores them. A faulted task or a non-null result is passed
            // through unchanged.
            return credentialsRepository.valid() && sameLocation ? credentialsRepository.credentials() : null;
        }).continueWithTask(stored -> stored.isFaulted() || stored.getResult() != null ? stored
                : DepsLocator.instance().provide(CarrierDepsHolder.class).backends.get(clientInfo.getCarrierId())
                .credentials(config.getVirtualLocation(), new Bundle())
        ).onSuccessTask(credentials -> {
            // The last start is saved after credentials are in hand but before the remote start. A
            // failed remote start therefore still counts as the last start in the next location
            // check.
            configSource.saveLastStart(config);
            return remoteVpnBolts.start(clientInfo, config, credentials.getResult());
        }).continueWith(callbackContinue(callback), callbackExecutor);
    }

    void stop(@NonNull String reason, @NonNull CompletableCallback callback) {
        remoteVpnBolts.stop(reason).continueWith(callbackContinue(callback), callbackExecutor);
    }

    /**
     * Stops the VPN when the running session is this carrier's.
     */
    void clear() {
        // Comparing carrier ids keeps one carrier's clear from stopping a session that another
        // carrier started.
        ClientInfo running = remoteVpnBolts.delegate.getClientInfo();
        if (running != null && running.getCarrierId().equals(clientInfo.getCarrierId())
                && remoteVpnBolts.delegate.getState() != VpnState.IDLE) {
            stop("clear", CompletableCallback.EMPTY);
        }
    }
}
