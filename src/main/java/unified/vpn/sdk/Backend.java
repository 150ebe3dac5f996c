/*
 * Callback-based account operations: login, logout, current user, remaining traffic, locations,
 * purchases and the access token. Each call reports through a Callback or a CompletableCallback.
 * Most operations also have overloads that take Bundle extras and externalExtras, and purchase can
 * also take a type string. The access token and the login status can be read either through a
 * callback or directly.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface Backend {
    void login(@NonNull AuthMethod auth, @NonNull Callback<User> callback);

    void login(@NonNull AuthMethod auth, @NonNull Bundle extras, @NonNull Callback<User> callback);

    void login(@NonNull AuthMethod auth, @NonNull Bundle extras, @NonNull Bundle externalExtras, @NonNull Callback<User> callback);

    void logout(@NonNull CompletableCallback callback);

    void currentUser(@NonNull Callback<User> callback);

    void currentUser(@NonNull Bundle externalExtras, @NonNull Callback<User> callback);

    void remainingTraffic(@NonNull Callback<RemainingTraffic> callback);

    void remainingTraffic(@NonNull Bundle externalExtras, @NonNull Callback<RemainingTraffic> callback);

    void locations(@NonNull ConnectionType connectionType, @NonNull Callback<AvailableLocations> callback);

    void locations(@NonNull ConnectionType connectionType, @NonNull Bundle externalExtras, @NonNull Callback<AvailableLocations> callback);

    void purchase(@NonNull String rawJson, @NonNull CompletableCallback callback);

    void purchase(@NonNull String rawJson, @NonNull Bundle externalExtras, @NonNull CompletableCallback callback);

    void purchase(@NonNull String rawJson, @NonNull String type, @NonNull CompletableCallback callback);

    void purchase(@NonNull String rawJson, @NonNull String type, @NonNull Bundle externalExtras, @NonNull CompletableCallback callback);

    void deletePurchase(int purchaseId, @NonNull CompletableCallback callback);

    void deletePurchase(int purchaseId, @NonNull Bundle externalExtras, @NonNull CompletableCallback callback);

    void getAccessToken(@NonNull Callback<String> callback);

    /**
     * The direct counterpart of getAccessToken(Callback), declared never to return null.
     */
    @NonNull
    String getAccessToken();

    void isLoggedIn(@NonNull Callback<Boolean> callback);

    boolean isLoggedIn();

    /**
     * Returns a subscription whose cancel() stops further login-status updates to the callback.
     */
    ObservableSubscription listenIsLoggedIn(@NonNull Callback<Boolean> callback);
}
