/*
 * Lets the user pick the barometer colour. Each ball is painted with the primary colour of its own
 * theme, and a click stores the value under "barometer_color" and repaints the preview and the
 * check marks. Ball index i stands for value i + 1, so BALL_IDS must keep the charcoal, grey,
 * black order used by ThemeColors.barometerColorFor. BarometerActivity picks up the change on its
 * next resume.
 */
package apps.r.barometer;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import apps.r.barometer.view.ColorBall;
import apps.r.barometer.view.ColorPreview;

/**
 * Chooses the barometer colour: a preview of the barometer and one ball per colour, "1" charcoal,
 * "2" grey and "3" black, the chosen one checked.
 */
public class ColorActivity extends AppCompatActivity {
    private static final int[] BALL_IDS = {R.id.color_charcoal, R.id.color_grey, R.id.color_black};

    private ColorPreview preview;
    private final ColorBall[] balls = new ColorBall[BALL_IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeColors.themeResId(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        preview = findViewById(R.id.color_preview);
        for (int i = 0; i < balls.length; ++i) {
            final int value = i + 1;
            balls[i] = findViewById(BALL_IDS[i]);
            balls[i].setColor(ThemeColors.primaryColor(themeOf(value)));
            balls[i].setOnClickListener(v -> choose(value));
        }
        // The stored string is parsed with Integer.parseInt; the default "1" marks charcoal.
        show(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("barometer_color", "1")));
    }

    private Context themeOf(int value) {
        // Wraps this activity in the chosen theme only to resolve its colour attributes; this
        // screen's own theme stays unchanged.
        return new ContextThemeWrapper(this, ThemeColors.barometerColorFor(value));
    }

    private void choose(int value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("barometer_color", String.valueOf(value)).apply();
        show(value);
    }

    private void show(int value) {
        Context theme = themeOf(value);
        preview.setColors(ThemeColors.primaryColor(theme), ThemeColors.accentColor(theme));
        for (int i = 0; i < balls.length; ++i) {
            balls[i].setChecked(i + 1 == value);
        }
    }
}
