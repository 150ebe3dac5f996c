/*
 * Assembles a CarrierBackend from the client info in opts, plus a token repository, a credentials
 * repository, a partner API and an event bus obtained from DepsLocator.
 */
package unified.vpn.sdk

class CarrierBackendFactory : DepsLocator.DepsFactory<CarrierBackend> {

    override fun create(opts: MutableMap<String, Any?>?): CarrierBackend? {
        val clientInfo = opts?.get("client") as ClientInfo? ?: return null
        // The same opts are forwarded so that the per-carrier dependencies are built for this
        // client, while the event bus is requested without opts.
        val tokenRepository = DepsLocator.instance().provide(AccessTokenRepository::class.java, opts)
        val credentialsRepository =
            DepsLocator.instance().provide(CredentialsRepository::class.java, opts)
        val apiClient = DepsLocator.instance().provide(PartnerApi::class.java, opts)
        val eventBus = DepsLocator.instance().provide(EventBus::class.java)
        return CarrierBackend(
            tokenRepository = tokenRepository,
            credentialsRepository = credentialsRepository,
            apiClient = apiClient,
            clientInfo = clientInfo,
            bus = eventBus
        )
    }
}
