/*
 * Posted on the EventBus by CarrierBackend.login after the carrier's token is stored.
 */
package unified.vpn.sdk

import android.os.Bundle

data class CarrierLoginEvent(val carrier: String, val extras: Bundle)
