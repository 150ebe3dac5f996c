/*
 * Each call reads the stored id and, when it is missing or empty, makes a random UUID and stores
 * it.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * A random device id, made once and stored.
 */
public class DeviceIDProvider {

    @NonNull
    private static final String KEY_DEVICE_ID = "device_id";

    @NonNull
    private final KeyValueStorage storage;

    DeviceIDProvider(@NonNull KeyValueStorage storage) {
        this.storage = storage;
    }

    @NonNull
    synchronized String provide() {
        String id = storage.getString(KEY_DEVICE_ID, "");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            storage.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
