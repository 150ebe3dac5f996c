/*
 * Decides whether SdkApi tries another url after a failed attempt.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.io.IOException;

public class RetryService {

    private static final int MAX_ATTEMPTS = 3;

    /**
     * Whether a request that failed attempt times with error is tried again.
     */
    boolean shouldRetry(int attempt, @NonNull Throwable error) {
        // Only IOExceptions count, and the number must stay below 3: SdkApi passes 1 and 2 and
        // tries again, then stops at 3, so one request makes at most three attempts.
        return error instanceof IOException && attempt < MAX_ATTEMPTS;
    }
}
