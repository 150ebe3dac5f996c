/*
 * Keeps backend url settings in memory and the last started SessionConfig in KeyValueStorage as
 * JSON. The url fields are volatile, so a change made from UnifiedSdkGlobal on one thread is seen
 * by readers on others.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

class UnifiedSdkConfigSource {

    @NonNull
    private static final String KEY_LAST_START = "unified_sdk_last_start";

    @NonNull
    private final KeyValueStorage storage;
    @NonNull
    private final Gson gson;

    private volatile boolean useFallbackUrls = true;
    @NonNull
    private volatile List<String> urls = new ArrayList<>();

    UnifiedSdkConfigSource(@NonNull KeyValueStorage storage, @NonNull Gson gson) {
        this.storage = storage;
        this.gson = gson;
    }

    void setUseFallbackUrls(boolean useFallbackUrls) {
        this.useFallbackUrls = useFallbackUrls;
    }

    boolean useFallbackUrls() {
        return useFallbackUrls;
    }

    void setUrls(@NonNull List<String> urls) {
        // Copied so later changes to the caller's list do not show here.
        this.urls = new ArrayList<>(urls);
    }

    @NonNull
    List<String> urls() {
        return urls;
    }

    void saveLastStart(@NonNull SessionConfig config) {
        storage.edit().putString(KEY_LAST_START, gson.toJson(config)).apply();
    }

    @NonNull
    Task<SessionConfig> loadLastStart() {
        // Completes at once; with nothing saved the result is null.
        return Task.forResult(gson.fromJson(storage.getString(KEY_LAST_START, ""), SessionConfig.class));
    }
}
