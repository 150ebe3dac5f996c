/*
 * A VpnException wrapping the cause of a corrupted configuration, reported to trackers under a
 * fixed name.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class CorruptedConfigException extends VpnException {
    public CorruptedConfigException(@NonNull Throwable cause) {
        super(cause);
    }

    @NonNull
    @Override
    public String toTrackerName() {
        return "CorruptedConfigException";
    }
}
