/*
 * Debug hooks that change stored SDK state directly. They toggle fallback URLs, clear URL rotator
 * stats, overwrite a carrier's access token, move a carrier's stored credential expiry thirty
 * minutes into the past or future, and replace the username and password in stored credentials.
 * Each method looks up its dependencies from DepsLocator at call time.
 */
package unified.vpn.sdk;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

@Keep
class UnifiedSdkDebug {

    private static final @NonNull Logger LOGGER = Logger.create("UnifiedSdkDebug");

    void setUseFallbackUrls(boolean use) {
        LOGGER.debug("#DEBUG setUseFallbackUrls: %s", use);
        UnifiedSdkConfigSource configSource = DepsLocator.instance().provide(UnifiedSdkConfigSource.class);
        configSource.setUseFallbackUrls(use);
    }

    void clearUrlRotatorStats() {
        ReportUrlPrefs prefs = DepsLocator.instance().provide(ReportUrlPrefs.class);
        prefs.clear();
    }

    void updateAccessToken(@NonNull String carrierId, @NonNull String accessToken) {
        LOGGER.debug("#DEBUG updateAccessToken: %s", carrierId);
        KeyValueStorage prefs = DepsLocator.instance().provide(KeyValueStorage.class);
        // A repository built here for the given carrier writes the token through the shared
        // key-value storage.
        AccessTokenRepository tokenRepository = new AccessTokenRepository(prefs, carrierId);
        tokenRepository.store(accessToken);
    }

    void expireCredentials(@NonNull String carrierId) {
        LOGGER.debug("#DEBUG expireCredentials: %s", carrierId);
        KeyValueStorage prefs = DepsLocator.instance().provide(KeyValueStorage.class);
        // Writes an expiry thirty minutes before now under the carrier-prefixed key: the current
        // millisecond time minus 1,800,000.
        prefs.edit()
                .putLong(carrierId + "_com.anchorfree.hydrasdk.credentials.EXP_DATE", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30))
                .apply();
    }

    void notExpireCredentials(@NonNull String carrierId) {
        LOGGER.debug("#DEBUG notExpireCredentials: %s", carrierId);
        KeyValueStorage prefs = DepsLocator.instance().provide(KeyValueStorage.class);
        // Same key, but set thirty minutes ahead of now.
        prefs.edit()
                .putLong(carrierId + "_com.anchorfree.hydrasdk.credentials.EXP_DATE", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30))
                .apply();
    }

    void expireCredentialsUserNamePassword(@NonNull String carrierId, @NonNull String userName, @NonNull String password) {
        LOGGER.debug("#DEBUG expireCredentialsUserNamePassword: %s username: %s", carrierId, userName);
        KeyValueStorage prefs = DepsLocator.instance().provide(KeyValueStorage.class);
        CredentialsStorage credentialsStorage = new CredentialsStorage(prefs, carrierId);

        // Reads the stored credentials. The copy below keeps every field except the username and
        // password, which come from the arguments, and stores it for the same carrier.
        PartnerApiCredentials existingCreds = credentialsStorage.credentials();

        if (existingCreds != null) {
            PartnerApiCredentials expiredCreds = new PartnerApiCredentials(
                    existingCreds.getProtocol(),
                    userName,
                    password,
                    existingCreds.getCert(),
                    existingCreds.getIpaddr(),
                    existingCreds.getOpenVpnCert(),
                    existingCreds.getClientIp(),
                    existingCreds.getCreateTime(),
                    existingCreds.getExpireTime(),
                    existingCreds.getHydraCert(),
                    existingCreds.getUserCountry(),
                    existingCreds.getUserCountryRegion(),
                    existingCreds.getServers(),
                    existingCreds.getProxy(),
                    existingCreds.getConfig(),
                    existingCreds.getHydraRoutes()
            );
            credentialsStorage.store(expiredCreds);
        } else {
            // With nothing stored there is nothing to rewrite, so only a debug line is logged.
            LOGGER.debug("#DEBUG expireCredentialsUserNamePassword stored creds are empty. Connect first time");
        }
    }
}
