/*
 * Serves remote config values from the repository and refreshes them through the loader.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class CarrierRemoteConfig implements RemoteConfig {

    @NonNull
    private final RemoteConfigRepository repository;
    @NonNull
    private final RemoteConfigLoader loader;

    CarrierRemoteConfig(@NonNull RemoteConfigRepository repository, @NonNull RemoteConfigLoader loader) {
        this.repository = repository;
        this.loader = loader;
    }

    @Nullable
    @Override
    public Object get(@NonNull String key) {
        return repository.get(key);
    }

    @Override
    public void update(@NonNull CompletableCallback callback) {
        // Every refresh passes 0 and an empty Bundle. The callback completes when the loader's
        // task succeeds, and gets the error cast to VpnException when the task faults.
        loader.loadConfig(0, new Bundle()).continueWith(BoltsExtensions.callbackContinue(callback));
    }
}
