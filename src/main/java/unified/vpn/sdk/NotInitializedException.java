/*
 * Unchecked exception that carries only a caller-supplied message.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class NotInitializedException extends RuntimeException {

    public NotInitializedException(@NonNull String message) {
        super(message);
    }
}
