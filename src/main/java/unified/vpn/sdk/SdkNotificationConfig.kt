/*
 * Title and channel id that RemoteVpn passes to NotificationDelegate.
 */
package unified.vpn.sdk

data class SdkNotificationConfig(val title: String, val channelId: String)
