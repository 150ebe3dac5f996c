/*
 * Builds an SdkNetworkLayer around the RemoteVpnBolts delegate's VPN router, wrapped in a
 * ControllableVpnRouter that is enabled or disabled according to opts.
 */
package unified.vpn.sdk

import android.content.Context

class SdkNetworkLayerFactory(private val context: Context) :
    DepsLocator.DepsFactory<SdkNetworkLayer> {

    /**
     * Never returns null and needs no client entry; only a Boolean true under "protected" disables
     * the router, so null opts, a missing key or a string "true" leave it enabled.
     */
    override fun create(opts: MutableMap<String, Any?>?): SdkNetworkLayer {
        val remoteVpn = DepsLocator.instance().provide(RemoteVpnBolts::class.java)
        val clientConfigurer = DepsLocator.instance().provide(HttpClientConfigurer::class.java)
        // A "protected" option turns the router control off
        return if (opts?.get("protected") as? Boolean == true) {
            SdkNetworkLayer(
                context, clientConfigurer, ControllableVpnRouter(
                    enabled = false,
                    delegate = remoteVpn.delegate.vpnRouter
                )
            )
        } else {
            SdkNetworkLayer(
                context, clientConfigurer, ControllableVpnRouter(
                    enabled = true,
                    delegate = remoteVpn.delegate.vpnRouter
                )
            )
        }
    }
}
