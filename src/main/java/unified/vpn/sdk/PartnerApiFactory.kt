/*
 * Builds a PartnerApi for the client in opts, wiring an SdkApi requested with those same opts, a
 * fresh GsonParser, the app and SDK version strings, and device-id and PartnerCelpher providers
 * from DepsLocator.
 */
package unified.vpn.sdk

import android.content.Context

class PartnerApiFactory(
    private val context: Context,
    private val appVersion: String,
    private val sdkVersion: String
) : DepsLocator.DepsFactory<PartnerApi> {

    override fun create(opts: MutableMap<String, Any?>?): PartnerApi? {
        val clientInfo = opts?.get("client") as ClientInfo? ?: return null
        // The device-id provider and PartnerCelpher are requested without opts, while the SdkApi
        // below receives the client opts.
        val deviceIDProvider = DepsLocator.instance().provide(DeviceIDProvider::class.java)
        val partnerCelpher = DepsLocator.instance().provide(PartnerCelpher::class.java)
        return PartnerApi(
            context = context,
            sdkApi = DepsLocator.instance().provide(SdkApi::class.java, opts),
            jsonParser = GsonParser(),
            clientInfo = clientInfo,
            appVersion = appVersion,
            sdkVersion = sdkVersion,
            deviceIDProvider = deviceIDProvider,
            celpher = partnerCelpher
        )
    }
}
