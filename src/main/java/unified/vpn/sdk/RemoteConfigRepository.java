/*
 * Keeps one JSON object of remote config per carrier in RemoteConfigAccess and reads single keys
 * from it. store checks that the text parses to a JSON object before writing, so a bad body never
 * replaces the stored one; get parses the whole stored text on every call.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.Map;

class RemoteConfigRepository {

    @NonNull
    private final Gson gson;
    @NonNull
    private final RemoteConfigAccess access;
    @NonNull
    private final String carrierId;

    RemoteConfigRepository(@NonNull Gson gson, @NonNull RemoteConfigAccess access, @NonNull String carrierId) {
        this.gson = gson;
        this.access = access;
        this.carrierId = carrierId;
    }

    void store(@NonNull String json) throws CorruptedConfigException {
        try {
            // Gson throws a RuntimeException both for malformed text and for valid JSON that is
            // not an object, e.g. "[1]" fails at getAsJsonObject; either becomes
            // CorruptedConfigException with nothing written.
            JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new CorruptedConfigException(e);
        }
        access.write(carrierId, json);
    }

    @Nullable
    Object get(@NonNull String key) {
        // With a raw Map Gson keeps numbers as Double and nested objects as maps; when it yields
        // no map at all, every key answers null.
        Map<?, ?> config = gson.fromJson(access.read(carrierId), Map.class);
        return config == null ? null : config.get(key);
    }
}
