/*
 * A Logger instance holds only its tag. The level threshold and the output delegate are static, so
 * changing either one affects every Logger at once.
 */
package unified.vpn.sdk;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class Logger {

    @NonNull
    static final UnifiedLogDelegate LOGCAT = (priority, tag, message, throwable) ->
            Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));

    @NonNull
    static volatile UnifiedLogDelegate delegate = LOGCAT;

    /**
     * Starts at VERBOSE, the lowest standard priority, so everything is written until the level is
     * raised.
     */
    private static volatile int logLevel = Log.VERBOSE;

    @NonNull
    private final String tag;

    private Logger(@NonNull String tag) {
        this.tag = tag;
    }

    @NonNull
    public static Logger create(@NonNull String tag) {
        return new Logger(tag);
    }

    /**
     * Messages below this android.util.Log priority are not written.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public void verbose(@NonNull String format, @NonNull Object... args) {
        log(Log.VERBOSE, null, format, args);
    }

    public void debug(@NonNull String format, @NonNull Object... args) {
        log(Log.DEBUG, null, format, args);
    }

    public void debug(@NonNull Throwable throwable, @NonNull String format, @NonNull Object... args) {
        log(Log.DEBUG, throwable, format, args);
    }

    public void error(@NonNull Throwable throwable) {
        // The message is passed with no args, so it is never treated as a format string, and a
        // null message becomes "null".
        log(Log.ERROR, throwable, String.valueOf(throwable.getMessage()));
    }

    public void error(@NonNull Throwable throwable, @NonNull String format, @NonNull Object... args) {
        log(Log.ERROR, throwable, format, args);
    }

    private void log(int priority, @Nullable Throwable throwable, @NonNull String format, @NonNull Object... args) {
        // Priorities compare as numbers: with the level at Log.DEBUG (3), verbose (2) is dropped
        // while debug and error (6) pass.
        if (priority >= logLevel) {
            // Formatting happens only after the level check and only when there are args, so a
            // lone message that contains % is written as it is.
            delegate.log(priority, tag, args.length == 0 ? format : String.format(Locale.ENGLISH, format, args), throwable);
        }
    }
}
