/*
 * Exposes the callback-style Backend API on top of CarrierBackend, which returns Bolts tasks, and
 * AccessTokenRepository. Each overload without bundles fills in empty Bundles and delegates to the
 * overload that takes every argument. That overload forwards to carrierBackend and attaches
 * callbackContinue(callback) on callbackExecutor, so callbacks run on that executor. Token and
 * login-state queries come in two forms: the callback form reads the repository on a Bolts
 * background thread, and the plain form reads it on the calling thread.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

import java.util.concurrent.Executor;

import static unified.vpn.sdk.BoltsExtensions.callbackContinue;

class BackendImpl implements Backend {

    @NonNull
    private final CarrierBackend carrierBackend;

    @NonNull
    private final AccessTokenRepository accessTokenRepository;

    @NonNull
    private final Executor callbackExecutor;

    BackendImpl(@NonNull CarrierBackend carrierBackend,
                @NonNull AccessTokenRepository accessTokenRepository,
                @NonNull Executor callbackExecutor) {
        this.carrierBackend = carrierBackend;
        this.accessTokenRepository = accessTokenRepository;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public void login(@NonNull AuthMethod auth, @NonNull Bundle extras, @NonNull Callback<User> callback) {
        // The external extras default to an empty Bundle; every login overload ends in the
        // four-argument version.
        login(auth, extras, new Bundle(), callback);
    }

    @Override
    public void login(@NonNull AuthMethod auth, @NonNull Bundle extras, @NonNull Bundle externalExtras,
                      @NonNull Callback<User> callback) {
        // The continuation is scheduled on callbackExecutor, so the callback runs there rather
        // than on the thread that completed the carrier request.
        carrierBackend.login(auth, extras, externalExtras)
                .continueWith(callbackContinue(callback), callbackExecutor);
    }

    @Override
    public void login(@NonNull AuthMethod auth, @NonNull Callback<User> callback) {
        // Both the request extras and the external extras are empty here.
        login(auth, new Bundle(), new Bundle(), callback);
    }

    /**
     * Each other logout overload funnels into this one, which passes the external extras through
     * to the carrier unchanged.
     */
    public void logout(@NonNull Bundle externalExtras, @NonNull CompletableCallback callback) {
        carrierBackend.logout(externalExtras)
                .continueWith(callbackContinue(callback), callbackExecutor);
    }

    @Override
    public void logout(@NonNull CompletableCallback callback) {
        logout(new Bundle(), callback);
    }

    @Override
    public void currentUser(@NonNull Bundle externalExtras, @NonNull Callback<User> callback) {
        carrierBackend.currentUser(externalExtras).continueWith(callbackContinue(callback), callbackExecutor);
    }

    @Override
    public void currentUser(@NonNull Callback<User> callback) {
        currentUser(new Bundle(), callback);
    }

    @Override
    public void remainingTraffic(@NonNull Callback<RemainingTraffic> callback) {
        remainingTraffic(new Bundle(), callback);
    }

    @Override
    public void remainingTraffic(@NonNull Bundle externalExtras, @NonNull Callback<RemainingTraffic> callback) {
        carrierBackend.remainingTraffic(externalExtras)
                .continueWith(callbackContinue(callback), callbackExecutor);
    }

    @Override
    public void locations(@NonNull ConnectionType connectionType, @NonNull Callback<AvailableLocations> callback) {
        locations(connectionType, new Bundle(), callback);
    }

    @Override
    public void locations(@NonNull ConnectionType connectionType,
                          @NonNull Bundle externalExtras, @NonNull Callback<AvailableLocations> callback) {
        carrierBackend.locations(connectionType, externalExtras)
                .continueWith(callbackContinue(callback), callbackExecutor);
    }

    @Override
    public void purchase(@NonNull String rawJson, @NonNull CompletableCallback callback) {
        // Overloads that take no type use "google" as the purchase type; this one also supplies
        // empty extras.
        purchase(rawJson, "google", new Bundle(), callback);
    }

    @Override
    public void purchase(@NonNull String rawJson, @NonNull Bundle externalExtras, @NonNull CompletableCallback callback) {
        purchase(rawJson, "google", externalExtras, callback);
    }

    @Override
    public void purchase(@NonNull String rawJson, @NonNull String type,
                         @NonNull CompletableCallback callback) {
        purchase(rawJson, type, new Bundle(), callback);
    }

    @Override
    public void purchase(@NonNull String rawJson, @NonNull String type, @NonNull Bundle externalExtras, @NonNull CompletableCallback callback) {
        // The raw JSON, the type and the extras are passed to the carrier as given; this is the
        // only purchase overload that reaches carrierBackend.
        carrierBackend.purchase(rawJson, type, externalExtras)
                .continueWith(callbackContinue(callback), callbackExecutor);
    }

    @Override
    public void deletePurchase(int purchaseId, @NonNull CompletableCallback callback) {
        deletePurchase(purchaseId, new Bundle(), callback);
    }

    @Override
    public void deletePurchase(int purchaseId, @NonNull Bundle externalExtras, @NonNull CompletableCallback callback) {
        carrierBackend.deletePurchase(purchaseId, externalExtras)
                .continueWith(callbackContinue(callback), callbackExecutor);
    }

    @Override
    public void getAccessToken(@NonNull Callback<String> callback) {
        // The repository read runs on the Bolts background pool; its result or exception then
        // reaches the callback through callbackExecutor.
        Task.callInBackground(accessTokenRepository::getAccessToken)
                .continueWith(callbackContinue(callback), callbackExecutor);
    }

    @NonNull
    @Override
    public String getAccessToken() {
        // Runs on the caller's thread, unlike the callback variant above.
        return accessTokenRepository.getAccessToken();
    }

    @Override
    public void isLoggedIn(@NonNull Callback<Boolean> callback) {
        // Same pattern as getAccessToken(callback): the validity check runs off the caller's
        // thread, and the outcome is delivered on callbackExecutor.
        Task.callInBackground(accessTokenRepository::isValid)
                .continueWith(callbackContinue(callback), callbackExecutor);
    }

    @Override
    public boolean isLoggedIn() {
        return accessTokenRepository.isValid();
    }

    @Override
    public ObservableSubscription listenIsLoggedIn(@NonNull Callback<Boolean> callback) {
        // The changed key is ignored; each repository notification re-reads validity through
        // isLoggedIn() on the notifying thread, so several notifications in a row can report the
        // same value.
        return accessTokenRepository.listen(key -> callback.success(isLoggedIn()));
    }
}
