/*
 * Used and limit traffic counts parsed from the remaining-traffic response.
 */
package unified.vpn.sdk

data class RemainingTraffic(val trafficUsed: Long, val trafficLimit: Long)
