/*
 * Builds the Notification shown for a VPN state; DefaultNotificationDelegate is one
 * implementation.
 */
package unified.vpn.sdk;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;

public interface NotificationDelegate {
    @NonNull
    Notification create(@NonNull Context context, @NonNull SdkNotificationConfig config, @NonNull VpnState state);
}
