/*
 * RemoteVpn's state with session config and credentials, null before any start.
 */
package unified.vpn.sdk

data class SessionInfo(
    val state: VpnState,
    val config: SessionConfig?,
    val credentials: PartnerApiCredentials?
)
