/*
 * Parses JSON into a given class with a plain Gson; PartnerApi uses it for its parsed responses.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class GsonParser {

    @NonNull
    private final Gson gson = new Gson();

    @NonNull
    <T> T parse(@NonNull String json, @NonNull Class<T> type) {
        return gson.fromJson(json, type);
    }
}
