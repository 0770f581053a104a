package apps.r.barometer;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Settings-style screen whose entries all come from the about_preference XML resource.
 */
public class AboutActivity$AboutFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.setPreferencesFromResource(R.xml.about_preference, rootKey);
    }
}
