/*
 * Pairs a transport name with the class RemoteVpn.addTransports instantiates under it.
 */
package unified.vpn.sdk

import com.anchorfree.toolkit.clz.ClassSpec

data class TransportConfig(val name: String, val transport: ClassSpec<out Transport>)
