/*
 * Where remote config comes from; RemoteConfigLoader asks canLoad before each load and stores the
 * body of the load result.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

public interface RemoteConfigSource {
    @NonNull
    Task<Boolean> canLoad();

    @NonNull
    Task<CallbackData> load(@NonNull Bundle analyticsExtras);
}
