/*
 * Credentials parsed from the /user/credentials response; CredentialsStorage compares expireTime
 * with System.currentTimeMillis() to decide whether they are still valid.
 */
package unified.vpn.sdk

data class PartnerApiCredentials(
    val protocol: String?,
    val username: String?,
    val password: String?,
    val cert: String?,
    val ipaddr: String?,
    val openVpnCert: String?,
    val clientIp: String?,
    val createTime: Long,
    val expireTime: Long,
    val hydraCert: String?,
    val userCountry: String?,
    val userCountryRegion: String?,
    val servers: List<String>?,
    val proxy: String?,
    val config: String?,
    val hydraRoutes: String?
)
