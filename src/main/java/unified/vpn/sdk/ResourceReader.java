/*
 * Reads string values from the application's manifest meta-data, answering null rather than
 * throwing when there is none.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class ResourceReader {

    @NonNull
    private final Context context;

    ResourceReader(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The application's meta-data string under key, or null.
     */
    @Nullable
    String readMetadataConfig(@NonNull String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application declares none; getString also gives null for a
            // missing key or a value that is not a string.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
