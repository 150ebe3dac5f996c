/*
 * Receives each log line with its priority, tag and optional error.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface UnifiedLogDelegate {
    void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable throwable);
}
