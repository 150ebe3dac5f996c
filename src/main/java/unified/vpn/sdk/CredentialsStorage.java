/*
 * Backs CarrierVpn's reuse decision. store writes the JSON and the expiry together in one edit,
 * and valid reads both back.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

/**
 * Keeps one carrier's credentials as JSON, and their expiry as a long beside them.
 */
class CredentialsStorage implements CredentialsRepository {

    @NonNull
    private final KeyValueStorage storage;
    @NonNull
    private final String key;
    @NonNull
    private final String expiryKey;
    @NonNull
    private final Gson gson = new Gson();

    CredentialsStorage(@NonNull KeyValueStorage storage, @NonNull String carrierId) {
        this.storage = storage;
        this.key = carrierId + "_credentials";
        this.expiryKey = carrierId + "_com.anchorfree.hydrasdk.credentials.EXP_DATE";
    }

    @Nullable
    @Override
    public PartnerApiCredentials credentials() {
        // Gson gives null for the empty string that is present after a clear or when nothing was
        // ever stored.
        return gson.fromJson(storage.getString(key, ""), PartnerApiCredentials.class);
    }

    @Override
    public void store(@Nullable PartnerApiCredentials credentials) {
        // Null writes an expiry of 0, so valid() is false after a clear even apart from the null
        // credentials.
        storage.edit()
                .putString(key, credentials == null ? "" : gson.toJson(credentials))
                .putLong(expiryKey, credentials == null ? 0 : credentials.getExpireTime())
                .apply();
    }

    @Override
    public boolean valid() {
        // Credentials must parse and their expiry must lie after now: an expiry of 1000 with the
        // clock at 999 is valid, and with the clock at 1000 it is not.
        return credentials() != null && storage.getLong(expiryKey, 0) > System.currentTimeMillis();
    }
}
