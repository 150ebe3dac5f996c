/*
 * Fans one VPN state or error report out to several listeners. Each report is first posted to the
 * event bus on the caller's thread. It is then delivered to every listener, in list order, in a
 * single task on the given executor. A listener that throws stops the listeners after it for that
 * report, and the failure stays inside the task.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

import java.util.List;
import java.util.concurrent.Executor;

class CompositeVpnListener implements VpnStateListener {

    @NonNull
    private final List<VpnStateListener> vpnStateListeners;

    @NonNull
    private final EventBus eventBus;

    @NonNull
    private final Logger logger;

    @NonNull
    private final Executor executor;

    public CompositeVpnListener(@NonNull List<VpnStateListener> vpnStateListeners,
                                @NonNull EventBus eventBus,
                                @NonNull Logger logger,
                                @NonNull Executor executor) {
        this.vpnStateListeners = vpnStateListeners;
        this.eventBus = eventBus;
        this.logger = logger;
        this.executor = executor;
    }

    @Override
    public void vpnStateChanged(@NonNull VpnState state) {
        // The catch covers only logging, posting and scheduling; exceptions thrown inside the Task
        // lambda are captured by the task, which is not kept.
        try {
            logger.debug("Vpn state changed to %s", state);
            eventBus.post(new VpnStateEvent(state));
            Task.call(() -> {
                for (VpnStateListener vpnStateListener : vpnStateListeners) {
                    vpnStateListener.vpnStateChanged(state);
                }
                return null;
            }, executor);
        } catch (Throwable e) {
            logger.error(e);
        }
    }

    @Override
    public void vpnError(@NonNull VpnException e) {
        // There is no try block here, so a failure while posting the error event propagates to the
        // caller.
        logger.debug(e, "Vpn error reported");
        eventBus.post(new VpnErrorEvent(e));
        Task.call(() -> {
            for (VpnStateListener vpnStateListener : vpnStateListeners) {
                vpnStateListener.vpnError(e);
            }
            return null;
        }, executor);
    }

}
