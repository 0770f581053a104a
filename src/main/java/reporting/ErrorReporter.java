package reporting;

import android.util.Log;

/**
 * Reports errors that the app catches and goes on from.
 */
public final class ErrorReporter {

    public static void report(Throwable error) {
        Log.e("ErrorReporter", "Caught error", error);
    }
}
