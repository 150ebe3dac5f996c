/*
 * Keeps per-url failure counts in KeyValueStorage as one JSON map. Every report reads, changes and
 * rewrites the whole map, and the methods are synchronized so two reports through this instance
 * cannot lose each other's change.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the failures of each backend url since its last success, as one JSON map.
 */
class ReportUrlPrefs {

    @NonNull
    private static final String KEY = "report_url_failures";

    @NonNull
    private final KeyValueStorage storage;
    @NonNull
    private final Gson gson;

    ReportUrlPrefs(@NonNull KeyValueStorage storage, @NonNull Gson gson) {
        this.storage = storage;
        this.gson = gson;
    }

    synchronized int failures(@NonNull String url) {
        return read().getOrDefault(url, 0);
    }

    synchronized void report(@NonNull String url, boolean ok) {
        Map<String, Integer> failures = read();
        if (ok) {
            failures.remove(url);
        } else {
            // Failures add up and a success removes the entry, e.g. two failures give 2 and a
            // later success brings failures back to 0.
            failures.merge(url, 1, Integer::sum);
        }
        storage.edit().putString(KEY, gson.toJson(failures)).apply();
    }

    synchronized void clear() {
        storage.edit().remove(KEY).apply();
    }

    @NonNull
    private Map<String, Integer> read() {
        Map<String, Integer> failures = gson.fromJson(storage.getString(KEY, ""),
                new TypeToken<Map<String, Integer>>() {
                }.getType());
        // With nothing stored Gson returns null, and an empty map is used instead.
        return failures == null ? new HashMap<>() : failures;
    }
}
