/*
 * Hands out a URL to try, then takes that URL back with its success or failure.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public interface UrlRotator {
    @NonNull
    String provide();

    void success(@NonNull String url);

    void failure(@NonNull String url, @NonNull Exception e);
}
