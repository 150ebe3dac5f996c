/*
 * Exception for SDK errors; cast passes a VpnException through unchanged and wraps any other
 * Throwable as the cause of a new one.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class VpnException extends Exception {
    public VpnException(@NonNull String message) {
        super(message);
    }

    public VpnException(@NonNull Throwable cause) {
        super(cause);
    }

    /**
     * Uses the runtime class, so a subclass reports its own simple name.
     */
    @NonNull
    public String toTrackerName() {
        return getClass().getSimpleName();
    }

    @NonNull
    public static VpnException cast(@NonNull Throwable e) {
        return e instanceof VpnException ? (VpnException) e : new VpnException(e);
    }
}
