/*
 * Holds one set of partner credentials and reports whether they are still usable.
 */
package unified.vpn.sdk;

import androidx.annotation.Nullable;

public interface CredentialsRepository {
    @Nullable
    PartnerApiCredentials credentials();

    /**
     * Null clears the stored credentials.
     */
    void store(@Nullable PartnerApiCredentials credentials);

    boolean valid();
}
