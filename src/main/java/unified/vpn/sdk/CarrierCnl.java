/*
 * Stores, loads and clears a list of CnlConfig entries for a single carrier in key-value storage.
 * Every operation runs its storage work on bgExecutor and hands the outcome to the callback on
 * callbackExecutor. Writes and clears post a NotificationUpdateEvent on the event bus once the
 * storage step succeeds. The carrier string is passed on every repository call, so each instance
 * reads and writes only that carrier's entry.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.Executor;

import static unified.vpn.sdk.BoltsExtensions.callbackContinue;

class CarrierCnl implements Cnl {

    @NonNull
    final String carrier;

    @NonNull
    final CnlLocalRepository localRepository;

    private final EventBus eventBus;

    @NonNull
    private final Executor callbackExecutor;

    @NonNull
    private final Executor bgExecutor;

    public CarrierCnl(@NonNull Gson gson,
                      @NonNull KeyValueStorage storeHelper,
                      @NonNull String carrier,
                      @NonNull EventBus eventBus,
                      @NonNull Executor bgExecutor,
                      @NonNull Executor callbackExecutor) {
        this.carrier = carrier;
        this.eventBus = eventBus;
        this.callbackExecutor = callbackExecutor;
        this.bgExecutor = bgExecutor;
        // The repository is built here from the given Gson and storage, so each CarrierCnl has its
        // own repository over the shared storage.
        this.localRepository = new CnlLocalRepository(gson, storeHelper);
    }

    @Override
    public void loadList(@NonNull Callback<List<CnlConfig>> callback) {
        // The load runs on bgExecutor; the list or the failure is passed to the callback on
        // callbackExecutor.
        Task.call(() -> localRepository.load(carrier), bgExecutor)
                .continueWith(callbackContinue(callback), callbackExecutor);
    }

    @Override
    public void updateList(@NonNull List<CnlConfig> configs, @NonNull CompletableCallback completableCallback) {
        // Once the store step succeeds, a NotificationUpdateEvent is posted before the callback is
        // invoked; a failed store goes to the callback's error.
        Task.call(() -> {
            localRepository.store(carrier, configs);
            return null;
        }, bgExecutor)
                .onSuccessTask(t -> Task.forResult(notifyUpdate()))
                .continueWith(BoltsExtensions.callbackContinue(completableCallback), callbackExecutor);
    }

    @Override
    public void clear(@NonNull CompletableCallback completableCallback) {
        // Follows the same chain as updateList: the carrier's entry is cleared, then the update
        // event is posted on success, and a failure skips the event and goes to the callback.
        Task.call(() -> {
            localRepository.clear(carrier);
            return null;
        }, bgExecutor)
                .onSuccessTask(t -> Task.forResult(notifyUpdate()))
                .continueWith(BoltsExtensions.callbackContinue(completableCallback), callbackExecutor);
    }

    /**
     * Returns true only so the call fits inside Task.forResult in the onSuccessTask steps.
     */
    private boolean notifyUpdate() {
        eventBus.post(new NotificationUpdateEvent());
        return true;
    }

}
