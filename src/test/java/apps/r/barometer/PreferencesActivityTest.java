/*
 * Builds PreferencesActivity for each test and checks how its settings react. Values written to
 * preferences are normalised or acted on at once, the editor dialog filters what is typed, clicks
 * on share are throttled, and the notify switch asks for permission first. Writes go through
 * commit() straight to the shared preferences, and the tests rely on the activity having reacted
 * by the time commit() returns. Preferences are looked up in the fragment hosted at R.id.content.
 */
package apps.r.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.SpannedString;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import apps.barometer.util.RangeInputFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own set-up activity,
     * which close() destroys.
     */
    private final ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
    private final PreferencesActivity activity = controller.get();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

    /** Destroyed, so that no later test's night mode change recreates it. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * The return type is taken from the call site, so a wrong type shows up as a
     * ClassCastException there.
     */
    private <T extends Preference> T find(String key) {
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content)).findPreference(key);
    }

    @Test
    public void seaLevelPressureIsNormalised() {
        EditTextPreference pressure = find("pressure_at_sea_level");
        assertEquals("1013.25", pressure.getSummary());
        // An emptied value is replaced by the default 1013.25, and a trailing point is dropped, so
        // "990." is stored as "990".
        preferences.edit().putString("pressure_at_sea_level", "").commit();
        assertEquals("1013.25", preferences.getString("pressure_at_sea_level", null));
        preferences.edit().putString("pressure_at_sea_level", "990.").commit();
        assertEquals("990", preferences.getString("pressure_at_sea_level", null));
        // The summary follows the value passed to the change listener, normalised the same way.
        pressure.callChangeListener("990.");
        assertEquals("990", pressure.getSummary());
        pressure.callChangeListener("");
        assertEquals("1013.25", pressure.getSummary());
    }

    @Test
    public void pressureEditorStripsLeadingZerosAndKeepsToRange() {
        find("pressure_at_sea_level").performClick();
        ShadowLooper.idleMainLooper();
        // The editor dialog is the fragment the preference fragment adds under the AndroidX dialog
        // tag, and its EditText has the id android.R.id.edit.
        EditText editText = ((DialogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)
                .getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG"))
                .getDialog().findViewById(android.R.id.edit);
        // Leading zeros go, except one before a decimal point, and "1501" is refused as a whole,
        // leaving the field empty.
        editText.setText("007");
        assertEquals("7", editText.getText().toString());
        editText.setText("0.5");
        assertEquals("0.5", editText.getText().toString());
        editText.setText("1501");
        assertEquals("", editText.getText().toString());
        RangeInputFilter filter = new RangeInputFilter(1500, 0);
        // Per the InputFilter contract, null keeps the typed text and "" drops it: "0" after "150"
        // makes 1500 and is kept, "1" would make 1501 and is dropped, and a lone "." is dropped.
        assertNull(filter.filter("0", 0, 1, new SpannedString("150"), 3, 3));
        assertEquals("", filter.filter("1", 0, 1, new SpannedString("150"), 3, 3));
        assertEquals("", filter.filter(".", 0, 1, new SpannedString(""), 0, 0));
        // Typed before "100" it makes 9100; replacing "45" in "1450" makes 120.
        assertEquals("", filter.filter("9", 0, 1, new SpannedString("100"), 0, 0));
        assertNull(filter.filter("2", 0, 1, new SpannedString("1450"), 1, 3));
    }

    @Test
    public void altitudeTypeEnablesSeaLevelPressure() {
        EditTextPreference pressure = find("pressure_at_sea_level");
        Preference type = find("type_of_altitude");
        assertEquals(activity.getString(R.string.pressure_summary), type.getSummary());
        // Type "2" disables the sea-level pressure and type "3" enables it again, each with its
        // own summary.
        type.callChangeListener("2");
        assertFalse(pressure.isEnabled());
        assertEquals(activity.getString(R.string.gps_summary), type.getSummary());
        type.callChangeListener("3");
        assertTrue(pressure.isEnabled());
        assertEquals(activity.getString(R.string.pressure_and_gps_summary), type.getSummary());
    }

    @Test
    public void shareOpensAChooserAtMostOnceASecond() throws InterruptedException {
        // Clicks land at about 0 ms (taken), at 0 ms and 600 ms (ignored, as each is under a
        // second after the last click) and at 1600 ms (taken, a second after the click at 600 ms),
        // so exactly two activities start.
        Preference share = find("share_app");
        share.performClick();
        share.performClick();
        Thread.sleep(600);
        // Still ignored: the window runs from the last click, taken or not.
        share.performClick();
        Thread.sleep(1000);
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The first start is a chooser wrapping an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void themeSetsNightModeAndPausesAdsInDark() {
        // Cleared so that log entries from earlier work do not shift the indices read below.
        ShadowLog.clear();
        preferences.edit().putString("theme", "2").commit();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        preferences.edit().putString("theme", "1").commit();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        preferences.edit().putString("theme", "4").commit();
        assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY, AppCompatDelegate.getDefaultNightMode());
        // Read in order: ads paused on switching to the dark theme, then resumed on switching to
        // the light one.
        assertEquals("Ads paused: true", ShadowLog.getLogsForTag("PremiumHelper").get(0).msg);
        assertEquals("Ads paused: false", ShadowLog.getLogsForTag("PremiumHelper").get(1).msg);
    }

    @Test
    public void keepScreenOnSetsTheWindowFlag() {
        // The window flag follows the stored boolean both ways.
        preferences.edit().putBoolean("keep_screen_on", true).commit();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        preferences.edit().putBoolean("keep_screen_on", false).commit();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void notifyStartsTheServiceWithPermission() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        preferences.edit().putBoolean("notify", true).commit();
        assertEquals(NotificationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notifyRefusedIsResetWithAToast() {
        preferences.edit().putBoolean("notify", true).commit();
        // Without POST_NOTIFICATIONS, turning notify on requests it under request code 10.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial shows a toast, writes notify back to false and starts no service.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.notification_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.getBoolean("notify", true));
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Preference entry = ((PreferenceFragmentCompat) about.getSupportFragmentManager().findFragmentById(R.id.content))
                .getPreferenceScreen().getPreference(0);
        assertEquals("Barometer", entry.getTitle());
        assertEquals("10.1.1", entry.getSummary());
    }
}
