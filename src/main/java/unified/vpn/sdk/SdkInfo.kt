/*
 * Holds a device id, carrier id and access token together.
 */
package unified.vpn.sdk

data class SdkInfo(val deviceId: String, val carrierId: String, val accessToken: String)
