/*
 * Captures the device id once and turns it into request parameters.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

class DeviceInfo {

    @NonNull
    private final String deviceId;

    private DeviceInfo(@NonNull String deviceId) {
        this.deviceId = deviceId;
    }

    @NonNull
    static DeviceInfo from(@NonNull Context context, @NonNull DeviceIDProvider provider) {
        return new DeviceInfo(provider.provide());
    }

    /**
     * The base entries, the carrier id and, unless clearDeviceId, the device id.
     */
    @NonNull
    Map<String, String> asMap(@Nullable Map<String, String> base, @NonNull String carrierId, boolean clearDeviceId) {
        // The base map is copied, so the caller's map is never changed. For example, base {x=1},
        // carrier "c" and clearDeviceId false give {x=1, carrier_id=c, device_id=<id>}; a
        // carrier_id already in base is overwritten.
        Map<String, String> map = base == null ? new HashMap<>() : new HashMap<>(base);
        map.put("carrier_id", carrierId);
        if (!clearDeviceId) {
            map.put("device_id", deviceId);
        }
        return map;
    }
}
