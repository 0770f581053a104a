/*
 * Decides whether the dark theme applies. A "theme" preference of 1 gives false and 2 gives true;
 * 0 or any other value follows the system night mode read from the configuration's uiMode.
 */
package apps.barometer.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import apps.r.barometer.R;

public class ThemeHelper {
	
	public static boolean isNightMode(Context context) {
		int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return nightMode == Configuration.UI_MODE_NIGHT_YES;
	}
	
	public static boolean isDarkTheme(Context context) {
		String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", context.getString(R.string.theme_default_value));
		switch (theme) {
			case "1": return false;
			case "2": return true;
			// An unknown stored value is treated like 0.
			default:
			case "0":
				return isNightMode(context);
		}
	}

}
