/*
 * Supplies CredentialsRepository to DepsLocator as a CredentialsStorage, one per carrier id, so
 * repeated requests for a carrier return the same object.
 */
package unified.vpn.sdk

class CredentialsRepositoryFactory(private val keyValueStorage: KeyValueStorage) :
    DepsLocator.DepsFactory<CredentialsRepository> {

    // One repository per carrier id
    private val cache = mutableMapOf<String, CredentialsRepository>()

    override fun create(opts: MutableMap<String, Any?>?): CredentialsRepository? {
        // Without a ClientInfo under "client", nothing is built and null is returned.
        val clientInfo = opts?.get("client") as ClientInfo? ?: return null
        return cache.getOrPut(clientInfo.carrierId) {
            CredentialsStorage(keyValueStorage, clientInfo.carrierId)
        }
    }
}
