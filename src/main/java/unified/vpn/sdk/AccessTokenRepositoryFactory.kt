/*
 * Supplies AccessTokenRepository instances to DepsLocator, cached so that callers with the same
 * carrier id share one object.
 */
package unified.vpn.sdk

class AccessTokenRepositoryFactory(private val keyValueStorage: KeyValueStorage) :
    DepsLocator.DepsFactory<AccessTokenRepository> {

    // One repository per carrier id
    private val cache = mutableMapOf<String, AccessTokenRepository>()

    override fun create(opts: MutableMap<String, Any?>?): AccessTokenRepository? {
        // Null opts or no "client" entry yields null, and a value there that is not a ClientInfo
        // throws ClassCastException.
        val clientInfo = opts?.get("client") as ClientInfo? ?: return null
        return cache.getOrPut(clientInfo.carrierId) {
            AccessTokenRepository(keyValueStorage, clientInfo.carrierId)
        }
    }
}
