/*
 * Reads one config value by key and refreshes the config, reporting through a callback.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RemoteConfig {
    @Nullable
    Object get(@NonNull String key);

    void update(@NonNull CompletableCallback callback);
}
