/*
 * enabled is fixed at construction, so an instance either always or never forwards bypass calls.
 */
package unified.vpn.sdk

import java.net.Socket

/** Hands sockets to the delegate only while enabled. */
class ControllableVpnRouter(private val enabled: Boolean, private val delegate: VpnRouter) : VpnRouter {
    override fun bypass(socket: Socket) {
        if (enabled) {
            delegate.bypass(socket)
        }
    }
}
