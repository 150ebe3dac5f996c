/*
 * Session settings; RemoteVpn.start looks up transport by name; reason stays changeable.
 */
package unified.vpn.sdk

data class SessionConfig(val virtualLocation: String, val transport: String, var reason: String) {
    fun updateReason(reason: String) {
        this.reason = reason
    }
}
