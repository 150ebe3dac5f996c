/*
 * Logs tracked events through the Tracker logger while enabled; SdkApi tracks each successful
 * request.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Stand-in for an analytics service: writes each event to the log while enabled.
 */
public class Tracker {

    @NonNull
    private static final Logger LOGGER = Logger.create("Tracker");

    /**
     * Volatile so a change from setAnalyticsEnabled on any thread is seen by the next track.
     */
    private volatile boolean enabled = true;

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void track(@NonNull String event, @NonNull Map<String, String> extras) {
        if (enabled) {
            LOGGER.debug("Event %s %s", event, extras);
        }
    }
}
