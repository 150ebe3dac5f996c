package unified.vpn.sdk;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Utility methods for handling exact alarm permissions.
 */
public class AlarmPermissions {

    /**
     * Whether the ability to schedule exact alarms has been granted to this application.
     *
     * @return true if the application is able to schedule exact alarms.
     */
    public static boolean granted() {
        AlarmManager alarmManager = (AlarmManager) UnifiedSdkGlobal.getContext().getSystemService(Context.ALARM_SERVICE);
        // Before API 31 (S) exact alarms need no user grant and canScheduleExactAlarms does not
        // exist, so older versions always report true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return alarmManager.canScheduleExactAlarms();
        }
        return true;
    }

    /**
     * Opens the screen that allows the user to grant the ability to schedule exact alarms to this
     * application. Only available in API level 31 or higher.
     */
    public static void request() {
        // Does nothing below API 31; callers should check granted() rather than rely on this
        // opening a screen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            // The global context need not be an Activity, and starting an activity from a
            // non-Activity context without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnifiedSdkGlobal.getContext().startActivity(intent);
        }
    }

}
