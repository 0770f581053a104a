/*
 * Extends the library's splash activity and, after that activity's own setup, applies the saved
 * theme choice as the app-wide default night mode.
 */
package apps.r.barometer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.zipoapps.premiumhelper.ui.splash.PHSplashActivity;

public class StartActivity extends PHSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme", getString(R.string.theme_default_value));
        // Uses the same mapping as the theme branch in PreferencesActivity: "1" light, "2" dark,
        // "4" battery saver, anything else follows the system.
        switch (theme) {
            case "1":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "2":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "4":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }
}
