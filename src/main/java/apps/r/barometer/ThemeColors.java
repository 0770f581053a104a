package apps.r.barometer;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import androidx.preference.PreferenceManager;

/**
 * The app's colours come from one theme per barometer colour: "1" charcoal, "2" grey, "3" black.
 */
public final class ThemeColors {

    /** The theme of a barometer_color value; values other than 2 and 3 are charcoal. */
    public static int barometerColorFor(int value) {
        switch (value) {
            case 2:
                return R.style.Theme_Barometer_Grey;
            case 3:
                return R.style.Theme_Barometer_Black;
            default:
                return R.style.Theme_Barometer_Charcoal;
        }
    }

    /** The theme of the stored barometer colour. */
    public static int themeResId(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("barometer_color", "1");
        return barometerColorFor(Integer.parseInt(value));
    }

    /**
     * Applies the new colour to the open screen, which is recreated in it.
     */
    public static void setBarometerColor(Activity activity, int themeResId) {
        activity.setTheme(themeResId);
        activity.recreate();
    }

    public static int primaryColor(Context context) {
        return resolve(context, R.attr.colorPrimary);
    }

    public static int statusBarColor(Context context) {
        return resolve(context, R.attr.colorPrimaryDark);
    }

    public static int accentColor(Context context) {
        return resolve(context, R.attr.colorAccent);
    }

    /** The primary colour at 30% opacity, as the grid is drawn over the filled chart. */
    public static int gridColor(Context context) {
        return (primaryColor(context) & 0x00FFFFFF) | 0x4D000000;
    }

    private static int resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
