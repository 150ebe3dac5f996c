/*
 * Keys each entry as "remote_config_" plus the carrier id, so carrier "abc" uses
 * "remote_config_abc".
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * Reads and writes each carrier's remote config JSON.
 */
class RemoteConfigAccess {

    @NonNull
    private final KeyValueStorage storage;

    RemoteConfigAccess(@NonNull KeyValueStorage storage) {
        this.storage = storage;
    }

    @NonNull
    String read(@NonNull String carrierId) {
        String json = storage.getString("remote_config_" + carrierId, "");
        // An absent entry reads as the empty string, never as null.
        return json == null ? "" : json;
    }

    void write(@NonNull String carrierId, @NonNull String json) {
        storage.edit().putString("remote_config_" + carrierId, json).apply();
    }
}
