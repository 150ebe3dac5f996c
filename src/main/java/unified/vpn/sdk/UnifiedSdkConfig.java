/*
 * Immutable settings built through Builder. Only the callback mode is kept, defaulting to UI,
 * which UnifiedSdkDeps.executor maps to the main-thread executor; BACKGROUND maps to a single
 * background thread.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class UnifiedSdkConfig {

    public enum CallbackMode {
        UI, BACKGROUND
    }

    @NonNull
    private final CallbackMode mode;

    private UnifiedSdkConfig(@NonNull CallbackMode mode) {
        this.mode = mode;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public CallbackMode getMode() {
        return mode;
    }

    public static class Builder {
        @NonNull
        private CallbackMode mode = CallbackMode.UI;

        @NonNull
        public Builder mode(@NonNull CallbackMode mode) {
            this.mode = mode;
            return this;
        }

        @NonNull
        public UnifiedSdkConfig build() {
            return new UnifiedSdkConfig(mode);
        }
    }
}
