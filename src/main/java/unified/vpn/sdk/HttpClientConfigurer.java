/*
 * Receives an OkHttpClient.Builder so the caller can change its settings.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

public interface HttpClientConfigurer {
    void configure(@NonNull OkHttpClient.Builder builder);
}
