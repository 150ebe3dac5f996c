/*
 * Posted by RemoteVpn.performReconnection with the lost state and its client.
 */
package unified.vpn.sdk

import android.util.Pair

data class StateSwitchEvent(val state: Pair<VpnState, ClientInfo>)
