/*
 * Adapts a finished Task to the SDK's callbacks. A faulted task has its error cast to VpnException
 * and passed to failure or error; any other task reports success with its result, or completion.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Continuation;

/**
 * Continuations that hand a task's outcome to a callback.
 */
class BoltsExtensions {

    @NonNull
    static <T> Continuation<T, Void> callbackContinue(@NonNull Callback<T> callback) {
        // Any task that is not faulted goes to success, even one whose result is null.
        return task -> {
            if (task.isFaulted()) {
                callback.failure(VpnException.cast(task.getError()));
            } else {
                callback.success(task.getResult());
            }
            return null;
        };
    }

    @NonNull
    static <T> Continuation<T, Void> callbackContinue(@NonNull CompletableCallback callback) {
        return task -> {
            if (task.isFaulted()) {
                callback.error(VpnException.cast(task.getError()));
            } else {
                callback.complete();
            }
            return null;
        };
    }
}
