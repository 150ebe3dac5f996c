/*
 * Builds the ongoing notification for a VPN state, with the config's title and the state's enum
 * name as its text.
 */
package unified.vpn.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;

public class DefaultNotificationDelegate implements NotificationDelegate {

    @NonNull
    @Override
    public Notification create(@NonNull Context context, @NonNull SdkNotificationConfig config, @NonNull VpnState state) {
        // The channel is created on every call; Android keeps an existing channel with the same
        // id, so repeated calls make no duplicates. NotificationChannel and this Builder
        // constructor need API 26.
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(config.getChannelId(), config.getTitle(), NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, config.getChannelId())
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(config.getTitle())
                .setContentText(state.name())
                .setOngoing(true)
                .build();
    }
}
