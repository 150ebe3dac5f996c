/*
 * Loads, replaces and clears a list of CnlConfig entries, reporting through callbacks.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.List;

public interface Cnl {
    void loadList(@NonNull Callback<List<CnlConfig>> callback);

    void updateList(@NonNull List<CnlConfig> configs, @NonNull CompletableCallback completableCallback);

    void clear(@NonNull CompletableCallback completableCallback);
}
