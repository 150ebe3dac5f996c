/*
 * Stores each carrier's CnlConfig list as JSON under "cnl_" plus the carrier id, so carrier "abc"
 * uses "cnl_abc".
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

class CnlLocalRepository {

    @NonNull
    private final Gson gson;
    @NonNull
    private final KeyValueStorage storage;

    CnlLocalRepository(@NonNull Gson gson, @NonNull KeyValueStorage storage) {
        this.gson = gson;
        this.storage = storage;
    }

    @NonNull
    List<CnlConfig> load(@NonNull String carrier) {
        List<CnlConfig> configs = gson.fromJson(storage.getString("cnl_" + carrier, ""),
                new TypeToken<List<CnlConfig>>() {
                }.getType());
        // Gson returns null for the empty string read when nothing is stored, so an absent entry
        // loads as a new, empty, mutable list.
        return configs == null ? new ArrayList<>() : configs;
    }

    void store(@NonNull String carrier, @NonNull List<CnlConfig> configs) {
        storage.edit().putString("cnl_" + carrier, gson.toJson(configs)).apply();
    }

    void clear(@NonNull String carrier) {
        // Removing the key, rather than writing an empty JSON list, sends the next load down the
        // empty-list path.
        storage.edit().remove("cnl_" + carrier).apply();
    }
}
