// Stand-in for the ad, billing and rating SDK, which cannot be had here (see README.md).
package ma;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the ad, billing and rating SDK's entry points, which cannot be had here. It shows no
 * ads, takes no payments and opens no store: each call is only logged through {@link cd.a_2}.
 * The user is never premium unless a test sets it with {@link #setPremiumForTest(boolean)}.
 */
public final class d_2 {

    private static boolean premium;

    /** Test-only: no code of the app calls it. */
    public static void setPremiumForTest(boolean value) {
        premium = value;
    }

    /** Logs an analytics event. */
    public static void j(Activity activity, String event) {
        cd.a_2.a("Event: %s (%s)", event, activity.getClass().getSimpleName());
    }

    /** Whether the rating dialog may be shown; no store is reachable, so never. */
    public static boolean i(Activity activity) {
        return false;
    }

    /** A happy moment: the SDK would offer a rating or an ad here. */
    public static void f(AppCompatActivity activity, int delay, int launchCount) {
        cd.a_2.a("Happy moment: %s, launch %d", activity.getClass().getSimpleName(), launchCount);
    }

    /** Reloads the ads. */
    public static void e() {
        cd.a_2.a("Ads refreshed");
    }

    /** Whether the user has bought premium: unpaid. */
    public static boolean d() {
        return premium;
    }

    /** Interstitial ads. */
    public static final class a_2 {
        public static void a(Activity activity, Runnable onDone) {
            cd.a_2.a("Interstitial: %s", activity.getClass().getSimpleName());
            if (onDone != null) {
                onDone.run();
            }
        }

        public static void b(Activity activity) {
            cd.a_2.a("Interstitial on next activity: %s", activity.getClass().getSimpleName());
        }
    }

    /** Banner ads. */
    public static final class b_2 {
        public static void d(Activity activity) {
            cd.a_2.a("Banner: %s", activity.getClass().getSimpleName());
        }

        public static void c() {
            cd.a_2.a("Ads paused: %b", true);
        }

        public static void b() {
            cd.a_2.a("Ads paused: %b", false);
        }
    }
}
