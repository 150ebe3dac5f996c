/*
 * Keeps one carrier's access token in KeyValueStorage under carrierId + "_access_token", so
 * carrier "abc" uses "abc_access_token". The empty string stands for no token: an absent or null
 * value reads as "", and isValid is true only for a non-empty token.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class AccessTokenRepository {

    @NonNull
    private final KeyValueStorage storage;
    @NonNull
    private final String key;

    AccessTokenRepository(@NonNull KeyValueStorage storage, @NonNull String carrierId) {
        this.storage = storage;
        this.key = carrierId + "_access_token";
    }

    void store(@NonNull String accessToken) {
        storage.edit().putString(key, accessToken).apply();
    }

    @NonNull
    String getAccessToken() {
        String token = storage.getString(key, "");
        return token == null ? "" : token;
    }

    boolean isValid() {
        return !getAccessToken().isEmpty();
    }

    @NonNull
    ObservableSubscription listen(@NonNull KeyValueStorage.KeyListener listener) {
        // Storage reports every changed key, and only this carrier's token key is passed on to the
        // listener; cancelling the returned subscription stops the listener.
        return storage.listen(changed -> {
            if (key.equals(changed)) {
                listener.onChanged(changed);
            }
        });
    }
}
