/*
 * Turns each operation into one SdkApi request and parses the body with GsonParser, blocking the
 * caller's thread; CarrierBackend wraps these calls in background Tasks. Every request carries the
 * same base parameters built by params, and call adds the operation's own pairs on top of them.
 */
package unified.vpn.sdk

import android.content.Context
import android.os.Bundle
import com.google.gson.JsonObject

/** Blocking calls to the partner backend, one per operation. */
class PartnerApi(
    private val context: Context,
    private val sdkApi: SdkApi,
    private val jsonParser: GsonParser,
    private val clientInfo: ClientInfo,
    private val appVersion: String,
    private val sdkVersion: String,
    private val deviceIDProvider: DeviceIDProvider,
    private val celpher: PartnerCelpher
) {
    /** Returns the user and the access token. */
    fun login(auth: AuthMethod, extras: Bundle): Pair<User, String> {
        val body = call("POST", "/user/login", "", extras, "auth_method" to auth.type, "auth_token" to auth.token)
        // The body is parsed twice: once into User, and once as a JsonObject to read out
        // access_token.
        return jsonParser.parse(body, User::class.java) to
            jsonParser.parse(body, JsonObject::class.java).get("access_token").asString
    }

    fun currentUser(token: String, extras: Bundle): User =
        jsonParser.parse(call("GET", "/user/current", token, extras), User::class.java)

    fun remainingTraffic(token: String, extras: Bundle): RemainingTraffic =
        jsonParser.parse(call("GET", "/user/remainingTraffic", token, extras), RemainingTraffic::class.java)

    fun locations(token: String, type: ConnectionType, extras: Bundle): AvailableLocations =
        jsonParser.parse(call("GET", "/user/locations", token, extras, "type" to type.name), AvailableLocations::class.java)

    fun purchase(token: String, json: String, type: String, extras: Bundle) {
        call("POST", "/user/purchase", token, extras, "json" to json, "type" to type)
    }

    fun deletePurchase(token: String, id: Int, extras: Bundle) {
        call("DELETE", "/user/purchase", token, extras, "purchase_id" to id.toString())
    }

    fun remoteConfig(token: String, extras: Bundle): CallbackData =
        sdkApi.request("GET", "/user/remoteConfig", params(token, extras))

    fun credentials(token: String, location: String, extras: Bundle): PartnerApiCredentials =
        jsonParser.parse(call("GET", "/user/credentials", token, extras, "location" to location), PartnerApiCredentials::class.java)

    private fun call(method: String, path: String, token: String, extras: Bundle, vararg params: Pair<String, String>) =
        sdkApi.request(method, path, params(token, extras) + params).body

    /**
     * Extras go in first, carrier_id and device_id over them, then access_token, app_version and
     * sdk_version over all of them. For example, extras {carrier_id=x, y=1} with carrier "c" and
     * token "t" give y=1, carrier_id=c, access_token=t and the rest. A null extra value becomes
     * the text "null", and DeviceInfo is rebuilt on every request.
     */
    @Suppress("DEPRECATION")
    private fun params(token: String, extras: Bundle): Map<String, String> =
        DeviceInfo.from(context, deviceIDProvider)
            .asMap(extras.keySet().associateWith { extras.get(it).toString() }, clientInfo.carrierId, clientInfo.isClearDeviceId) +
            mapOf("access_token" to token, "app_version" to appVersion, "sdk_version" to sdkVersion)
}
