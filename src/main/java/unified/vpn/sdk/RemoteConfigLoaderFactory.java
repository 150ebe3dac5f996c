/*
 * Builds a RemoteConfigLoader for one carrier from an options map. It combines the shared Gson,
 * storage and event bus with per-client dependencies fetched from DepsLocator. The loader's source
 * first reports token validity from a background task, and its load call asks the carrier backend
 * for the remote config.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.Map;

class RemoteConfigLoaderFactory implements DepsLocator.DepsFactory<RemoteConfigLoader> {

    @NonNull
    private final Gson gson;
    @NonNull
    private final KeyValueStorage keyValueStorage;
    @NonNull
    private final EventBus eventBus;

    public RemoteConfigLoaderFactory(@NonNull Gson gson, @NonNull KeyValueStorage keyValueStorage, @NonNull EventBus eventBus) {
        this.gson = gson;
        this.keyValueStorage = keyValueStorage;
        this.eventBus = eventBus;
    }

    @Nullable
    @Override
    public RemoteConfigLoader create(@Nullable Map<String, Object> opts) {
        // Without options, or without a "client" entry, there is no carrier to bind to, so the
        // factory returns null instead of a loader.
        if (opts == null) {
            return null;
        }
        ClientInfo clientInfo = (ClientInfo) opts.get("client");
        if (clientInfo == null) {
            return null;
        }
        // The opts map, which holds the client, is forwarded to these two lookups;
        // RemoteConfigAccess is looked up without it.
        AccessTokenRepository accessTokenRepository = DepsLocator.instance().provide(AccessTokenRepository.class, opts);
        CarrierBackend backend = DepsLocator.instance().provide(CarrierBackend.class, opts);
        RemoteConfigAccess remoteConfigAccess = DepsLocator.instance().provide(RemoteConfigAccess.class);
        return new RemoteConfigLoader(
                keyValueStorage,
                new RemoteConfigSource() {
                    @NonNull
                    @Override
                    public Task<Boolean> canLoad() {
                        // Runs the token validity check off the calling thread and wraps its
                        // boolean in a Task.
                        return Task.callInBackground(accessTokenRepository::isValid);
                    }

                    @NonNull
                    @Override
                    public Task<CallbackData> load(@NonNull Bundle analyticsExtras) {
                        return backend.remoteConfig(analyticsExtras);
                    }
                },
                clientInfo.getCarrierId(),
                new RemoteConfigRepository(gson, remoteConfigAccess, clientInfo.getCarrierId()),
                eventBus
        );
    }
}
