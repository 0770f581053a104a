/*
 * Launches StartActivity with the stored theme set to "2" and checks three things: AppCompat's
 * default night mode is then MODE_NIGHT_YES, StartActivity starts BarometerActivity, and
 * BarometerActivity, built from that intent with no sensor reading sent, shows the retrieving
 * placeholder in its first pressure field.
 */
package apps.r.barometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherHandsOnToMainScreenInStoredNightMode() {
        // commit() writes synchronously, so the theme is stored before StartActivity reads it
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("theme", "2").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(BarometerActivity.class.getName(), next.getComponent().getClassName());
        BarometerActivity main = Robolectric.buildActivity(BarometerActivity.class, next).setup().get();
        assertEquals(main.getString(R.string.retrieving_value),
                ((TextView) main.findViewById(R.id.pressure_first)).getText().toString());
    }
}
