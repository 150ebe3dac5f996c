/*
 * Receives either a non-null result or a VpnException from an asynchronous operation.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public interface Callback<T> {
    void success(@NonNull T value);

    void failure(@NonNull VpnException e);
}
