/*
 * Persists a list of InetAddress values as one JSON string under a single KeyValueStorage entry,
 * using Gson with a list type token so that get can rebuild the typed list. save overwrites the
 * entry, reset removes it, and get turns a missing entry into an empty list.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class InetAddressesStorage {
    /**
     * Key under which the stored InetAddress list is kept as JSON
     */
    @NonNull
    private static final String KEY_STORAGE_INET_ADDRESSES = "storage:inet:addresses";
    /**
     * Captures the generic list type so that Gson builds InetAddress elements rather than generic
     * maps.
     */
    @NonNull
    private final Type inetAddressType = new TypeToken<List<InetAddress>>() {
    }.getType();
    @NonNull
    private final KeyValueStorage keyValueStorage;

    @NonNull
    private final Gson gson;

    public InetAddressesStorage(@NonNull KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
        this.gson = new Gson();
    }

    public void save(List<InetAddress> list) {
        keyValueStorage.edit()
                .putString(KEY_STORAGE_INET_ADDRESSES, gson.toJson(list))
                .apply();
    }

    @NonNull
    public List<InetAddress> get() {
        // A missing key yields the empty default; Gson parses an empty string to null, and the
        // next line turns that into a new empty list.
        String addrsString = keyValueStorage.getString(KEY_STORAGE_INET_ADDRESSES, "");
        List<InetAddress> allAddr = gson.fromJson(addrsString, inetAddressType);
        return allAddr == null ? new ArrayList<>() : allAddr;
    }

    public void reset() {
        keyValueStorage.edit()
                .remove(KEY_STORAGE_INET_ADDRESSES)
                .apply();
    }

}
