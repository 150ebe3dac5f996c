/*
 * Carries a VpnState as an event value, compared by its state.
 */
package unified.vpn.sdk

data class VpnStateEvent(val state: VpnState)
