/*
 * A type string paired with a list of SSIDs.
 */
package unified.vpn.sdk

data class CnlConfig(val type: String, val ssids: List<String>)
