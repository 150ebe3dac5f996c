/*
 * A login method type with its token; anonymous() pairs "anonymous" with an empty token.
 */
package unified.vpn.sdk

data class AuthMethod(val type: String, val token: String) {
    companion object {
        @JvmStatic
        fun anonymous() = AuthMethod("anonymous", "")
    }
}
