/*
 * @JvmOverloads lets Java callers omit isClearDeviceId, which defaults to false; when it is true,
 * PartnerApi leaves device_id out of requests.
 */
package unified.vpn.sdk

data class ClientInfo @JvmOverloads constructor(
    val carrierId: String,
    val urls: List<String>,
    val isClearDeviceId: Boolean = false
)
