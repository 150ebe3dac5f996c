/*
 * create returns a new anonymous Config on each call; Config declares no members, so the object
 * holds no state.
 */
package unified.vpn.sdk

import com.google.gson.Gson

class CarrierConfigFactory {
    companion object {
        fun create(
            gson: Gson,
            tokenProvider: () -> String,
            storage: KeyValueStorage,
            partnerApi: PartnerApi,
            carrierId: String
        ): Config = object : Config {}
    }
}
