/*
 * Opens ColorActivity from the intent of the settings screen's colour preference and clicks a
 * colour. By sampling pixels it checks that the check mark moves to that colour, that the choice
 * is stored as "2", and that the settings screen, once the looper idles, shows the new summary and
 * theme colour.
 */
package apps.r.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorActivityTest {

    /** Whether the check mark's corner is drawn in white over the ball's colour. */
    private static boolean checked(View ball) {
        // Draws the ball into an ARGB bitmap of its own size, which is why the activity is made
        // visible: a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(ball.getWidth(), ball.getHeight(), Bitmap.Config.ARGB_8888);
        ball.draw(new Canvas(bitmap));
        // Offsets are in units of 1/1100 of the ball's smaller side: a 110 × 110 ball gives scale
        // 0.1 and samples pixel (49, 65), and a red channel above 200 counts as white.
        float scale = Math.min(ball.getWidth(), ball.getHeight()) / 1100f;
        return Color.red(bitmap.getPixel(Math.round(ball.getWidth() / 2f - 60 * scale),
                Math.round(ball.getHeight() / 2f + 100 * scale))) > 200;
    }

    @Test
    public void chosenColourIsStoredCheckedAndFollowedBySettings() {
        ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class).setup();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.content);
        Intent intent = fragment.findPreference("barometer_color").getIntent();
        ColorActivity colors = Robolectric.buildActivity(ColorActivity.class, intent).setup().visible().get();
        View charcoal = colors.findViewById(R.id.color_charcoal);
        View grey = colors.findViewById(R.id.color_grey);
        assertTrue(checked(charcoal));
        assertFalse(checked(grey));

        grey.performClick();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(colors).getString("barometer_color", null));
        assertTrue(checked(grey));
        assertFalse(checked(charcoal));

        // Idling the main looper runs the work posted after the preference change, before the
        // settings screen is read again.
        ShadowLooper.idleMainLooper();
        PreferencesActivity recreated = settings.get();
        fragment = (PreferenceFragmentCompat) recreated.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(recreated.getString(R.string.grey), fragment.findPreference("barometer_color").getSummary());
        assertEquals(ContextCompat.getColor(recreated, R.color.grey), ThemeColors.primaryColor(recreated));
        settings.pause().stop().destroy();
    }
}
