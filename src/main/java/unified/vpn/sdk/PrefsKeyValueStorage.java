/*
 * Every key lives in the single private preferences file "unified.vpn.sdk", so callers keep
 * carriers apart with key prefixes such as "cnl_" and "remote_config_".
 */
package unified.vpn.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * KeyValueStorage over one SharedPreferences file.
 */
class PrefsKeyValueStorage implements KeyValueStorage {

    @NonNull
    private final SharedPreferences prefs;

    /**
     * SharedPreferences holds its listeners weakly, so they are kept here until cancelled.
     */
    @NonNull
    private final Set<SharedPreferences.OnSharedPreferenceChangeListener> listeners = ConcurrentHashMap.newKeySet();

    PrefsKeyValueStorage(@NonNull Context context) {
        prefs = context.getSharedPreferences("unified.vpn.sdk", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    @Nullable
    @Override
    public String getString(@NonNull String key, @Nullable String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public long getLong(@NonNull String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @NonNull
    @Override
    public ObservableSubscription listen(@NonNull KeyListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener prefsListener = (p, key) -> {
            // A null key, which SharedPreferences can report on clear, is dropped, so a
            // KeyListener only ever receives a real key.
            if (key != null) {
                listener.onChanged(key);
            }
        };
        // Adding the wrapper to the set before registering holds a strong reference from the
        // start, and the subscription removes it only after unregistering.
        listeners.add(prefsListener);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        // Each listen call makes its own wrapper, so one KeyListener passed twice needs both
        // subscriptions cancelled.
        return () -> {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            listeners.remove(prefsListener);
        };
    }
}
