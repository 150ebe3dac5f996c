/*
 * Carries a VpnException as an event value, compared by its error.
 */
package unified.vpn.sdk

data class VpnErrorEvent(val error: VpnException)
