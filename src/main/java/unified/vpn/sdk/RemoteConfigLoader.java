/*
 * Loads a carrier's remote config from a RemoteConfigSource at most once per cache window and
 * hands the body to RemoteConfigRepository. The time of the last successful store is kept in
 * KeyValueStorage. loadConfig chains three steps as Bolts tasks: the age check, the source's
 * canLoad answer, then load and store. A failure in canLoad, load or store faults the returned
 * task and leaves the stored time unchanged.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

class RemoteConfigLoader {

    @NonNull
    private final KeyValueStorage storage;
    @NonNull
    private final RemoteConfigSource source;
    @NonNull
    private final String lastLoadKey;
    @NonNull
    private final RemoteConfigRepository repository;

    RemoteConfigLoader(@NonNull KeyValueStorage storage,
                       @NonNull RemoteConfigSource source,
                       @NonNull String carrierId,
                       @NonNull RemoteConfigRepository repository,
                       @NonNull EventBus eventBus) {
        this.storage = storage;
        this.source = source;
        // The key includes the carrier id, so each carrier keeps its own last-load time in the
        // shared storage.
        this.lastLoadKey = "remote_config_loaded_" + carrierId;
        this.repository = repository;
    }

    /**
     * Loads and stores the config unless the last load is younger than cacheMillis or the source
     * cannot load now.
     */
    @NonNull
    Task<Void> loadConfig(long cacheMillis, @NonNull Bundle extras) {
        // With no stored time the default 0 makes the elapsed time the whole clock value, so the
        // first call always passes this check; e.g. cacheMillis 3600000 and a load 600000 ms ago
        // gives 600000 < 3600000 and returns at once.
        if (System.currentTimeMillis() - storage.getLong(lastLoadKey, 0) < cacheMillis) {
            return Task.forResult(null);
        }
        return source.canLoad().onSuccessTask(canLoad -> {
            // A false answer completes with null without touching storage, so the next call asks
            // the source again.
            if (!canLoad.getResult()) {
                return Task.forResult(null);
            }
            return source.load(extras).onSuccessTask(data -> {
                repository.store(data.getResult().getBody());
                // The time is written only after store returns; if store rejects the body the
                // continuation throws, the task faults and the old time stays, so the next call
                // loads again.
                storage.edit().putLong(lastLoadKey, System.currentTimeMillis()).apply();
                return Task.forResult(null);
            });
        });
    }
}
