/*
 * Shows the about screen: the activity applies the stored barometer theme, fills R.id.content with
 * a preference fragment built from the about_preference XML, and offers an up button in the action
 * bar.
 */
package apps.r.barometer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

public class AboutActivity extends AppCompatActivity {

    /**
     * Settings-style screen whose entries all come from the about_preference XML resource.
     */
    public static class AboutFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            this.setPreferencesFromResource(R.xml.about_preference, rootKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that the layout and the fragment
        // inflate with it.
        setTheme(ThemeColors.themeResId(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new AboutFragment())
                .commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
