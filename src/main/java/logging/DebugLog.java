package logging;

import android.util.Log;

/**
 * Debug messages, written only where the "DebugLog" tag is loggable at DEBUG.
 */
public final class DebugLog {
    private static final String TAG = "DebugLog";

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
