// Stand-in for the ad, billing and rating SDK, which cannot be had here (see README.md).
package cd;

import android.util.Log;

/**
 * Stand-in for the ad and billing SDK's logger, which cannot be had here: formats the message and
 * hands it on to android.util.Log.
 */
public final class a_2 {

    public static final String TAG = "PremiumHelper";

    public static void a(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
