/*
 * A raw response body with its HTTP status code, as PartnerApi.remoteConfig returns it.
 */
package unified.vpn.sdk

data class CallbackData(val body: String, val httpCode: Int)
