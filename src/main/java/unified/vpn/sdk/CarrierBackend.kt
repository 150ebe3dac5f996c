/*
 * Runs one carrier's backend calls in background Tasks and keeps that carrier's access token and
 * credentials in step with them. Every call after login reads the stored token when it runs, so it
 * uses the token from the last login, or the empty string after logout. A failing PartnerApi call
 * faults the returned Task.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.anchorfree.bolts.Task

/** One carrier's backend operations, each run in the background. */
class CarrierBackend(
    private val tokenRepository: AccessTokenRepository,
    private val credentialsRepository: CredentialsRepository,
    private val apiClient: PartnerApi,
    private val clientInfo: ClientInfo,
    private val bus: EventBus
) {
    fun login(auth: AuthMethod, extras: Bundle, externalExtras: Bundle): Task<User> = Task.callInBackground {
        val (user, token) = apiClient.login(auth, externalExtras)
        // The token is stored before the event is posted, so CarrierLoginEvent listeners already
        // see it. EventBus delivers on the posting thread, so those listeners run on this
        // background thread.
        tokenRepository.store(token)
        bus.post(CarrierLoginEvent(clientInfo.carrierId, extras))
        user
    }

    fun logout(extras: Bundle): Task<Unit> = Task.callInBackground {
        // An empty token makes AccessTokenRepository.isValid false, and storing null clears the
        // credentials together with their expiry.
        tokenRepository.store("")
        credentialsRepository.store(null)
    }

    fun currentUser(extras: Bundle): Task<User> =
        Task.callInBackground { apiClient.currentUser(tokenRepository.accessToken, extras) }

    fun remainingTraffic(extras: Bundle): Task<RemainingTraffic> =
        Task.callInBackground { apiClient.remainingTraffic(tokenRepository.accessToken, extras) }

    fun locations(type: ConnectionType, extras: Bundle): Task<AvailableLocations> =
        Task.callInBackground { apiClient.locations(tokenRepository.accessToken, type, extras) }

    fun purchase(json: String, type: String, extras: Bundle): Task<Unit> =
        Task.callInBackground { apiClient.purchase(tokenRepository.accessToken, json, type, extras) }

    fun deletePurchase(id: Int, extras: Bundle): Task<Unit> =
        Task.callInBackground { apiClient.deletePurchase(tokenRepository.accessToken, id, extras) }

    fun remoteConfig(extras: Bundle): Task<CallbackData> =
        Task.callInBackground { apiClient.remoteConfig(tokenRepository.accessToken, extras) }

    fun credentials(location: String, extras: Bundle): Task<PartnerApiCredentials> = Task.callInBackground {
        // Fresh credentials replace the stored ones, and CarrierVpn.start reuses them while they
        // stay valid.
        apiClient.credentials(tokenRepository.accessToken, location, extras).also { credentialsRepository.store(it) }
    }
}
