/*
 * Builds an SdkApi for the client in opts from a URL rotator, a network layer requested with the
 * same opts, and the retry service and tracker from DepsLocator.
 */
package unified.vpn.sdk

import android.content.Context

class SdkApiFactory(private val context: Context) : DepsLocator.DepsFactory<SdkApi> {

    override fun create(opts: MutableMap<String, Any?>?): SdkApi? {
        val clientInfo = opts?.get("client") as ClientInfo? ?: return null
        val urlRotatorFactory = DepsLocator.instance().provide(UrlRotatorFactory::class.java)
        val delegateNetworkLayer = DepsLocator.instance().provide(SdkNetworkLayer::class.java, opts)
        // Unlike the other dependencies, the rotator is made by calling the provided factory with
        // the context and the clientInfo.
        val urlRotator = urlRotatorFactory.create(context, clientInfo)
        val retryService = DepsLocator.instance().provide(RetryService::class.java)
        val tracker = DepsLocator.instance().provide(Tracker::class.java)
        return SdkApi(
            networkLayer = delegateNetworkLayer,
            urlRotator = urlRotator,
            retryService = retryService,
            tracker = tracker
        )
    }
}
