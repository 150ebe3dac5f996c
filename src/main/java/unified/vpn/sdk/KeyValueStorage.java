/*
 * String and long storage, with edits made through SharedPreferences.Editor and change notices per
 * key; cancelling the returned subscription stops the notices.
 */
package unified.vpn.sdk;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface KeyValueStorage {
    @NonNull
    SharedPreferences.Editor edit();

    @Nullable
    String getString(@NonNull String key, @Nullable String defValue);

    long getLong(@NonNull String key, long defValue);

    @NonNull
    ObservableSubscription listen(@NonNull KeyListener listener);

    interface KeyListener {
        void onChanged(@NonNull String key);
    }
}
