/*
 * Bytes sent and received in the session; RemoteVpn reports zeros when idle.
 */
package unified.vpn.sdk

data class TrafficStats(val bytesTx: Long, val bytesRx: Long)
