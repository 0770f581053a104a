/*
 * Drives BarometerActivity through a shadow pressure sensor, simulated GPS fixes and stored
 * preferences. It checks the pressure texts, the altitude drawn by the altitude view, the pager's
 * page indicators and the menu's targets. Each test stores its settings before building the
 * activity, so the activity reads them during setup. A setting changed afterwards needs a newly
 * built activity, as the calibration test shows.
 */
package apps.r.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BarometerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Sensor sensor;

    @Before
    public void addPressureSensor() {
        // Runs before each test, so every activity built here finds a pressure sensor to listen
        // to.
        sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
    }

    /**
     * Takes alternating keys and string values; an odd count throws ArrayIndexOutOfBoundsException
     * on the missing value.
     */
    private void settings(String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(keysAndValues[i], keysAndValues[i + 1]).commit();
        }
    }

    /**
     * Sends one event, with the pressure in hPa as its only value, to the listeners registered
     * with the shadow sensor manager.
     */
    private void read(float hPa) {
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{hPa}).build());
    }

    /**
     * Delivers a GPS location with the given altitude and a 12 m vertical accuracy, then idles the
     * main looper so that callbacks posted for it run before the caller asserts.
     */
    private static void fix(double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setAltitude(altitude);
        location.setVerticalAccuracyMeters(12);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The altitude is drawn, not held in a TextView, so its first drawn text is taken through
     * AltitudeViewTest.drawnTexts.
     */
    private static String altitudeText(BarometerActivity activity) {
        return AltitudeViewTest.drawnTexts(activity.findViewById(R.id.altitude)).get(0);
    }

    @Test
    public void showsPressureInTwoUnitsAndAltitudeFromPressureOnTwoPages() {
        // Codes "2" and "4" select hPa and mmHg here, and altitude code "2" selects feet: 1000 hPa
        // × 0.750 = 750 mmHg, and 110.9 m × 3.281 ≈ 364 ft.
        settings("unit_of_pressure", "2", "unit_of_pressure_second", "4", "unit_of_altitude", "2");
        BarometerActivity activity = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        read(1000f);
        assertEquals("1000 hPa", ((TextView) activity.findViewById(R.id.pressure_first)).getText().toString());
        assertEquals("750 mmHg", ((TextView) activity.findViewById(R.id.pressure_second)).getText().toString());
        // 110.9 m below the standard 1013.25 hPa.
        assertEquals("364 ft", altitudeText(activity));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The current page's indicator is fully opaque and the other one is at 0.4.
        assertEquals(0.4f, activity.findViewById(R.id.page_indicator_1).getAlpha(), 0f);
        assertEquals(1f, activity.findViewById(R.id.page_indicator_2).getAlpha(), 0f);
    }

    @Test
    public void gpsAltitudeAndCalibration() {
        // Fine location is granted before setup, so the activity can receive the simulated fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        settings("type_of_altitude", "2");
        BarometerActivity activity = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        read(1000f);
        fix(250);
        assertEquals("250 m", altitudeText(activity));
        assertTrue(AltitudeViewTest.drawnTexts(activity.findViewById(R.id.altitude)).contains("(WGS)"));

        settings("type_of_altitude", "3");
        activity = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        read(1000f);
        // At 500 m above a 1000 hPa reading, the standard barometric formula gives 1000 / (1 −
        // 500/44330)^5.255 ≈ 1061.4 hPa, which is read back below to within 0.1.
        fix(500);
        // The fix sets the sea-level pressure so that the barometric altitude matches it.
        assertEquals(1061.4f, Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pressure_at_sea_level", "")), 0.1f);
        assertEquals("500 m", altitudeText(activity));
    }

    @Test
    public void gpsRefusedLeavesAltitudeBarometric() {
        // No permission is granted, so setup requests fine location and the request stays
        // unanswered.
        settings("type_of_altitude", "2");
        BarometerActivity activity = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        read(1000f);
        // Without fixes the altitude comes from pressure: 44330 × (1 − (1000/1013.25)^(1/5.255)) ≈
        // 110.9 m, shown as 111 m.
        assertEquals("111 m", altitudeText(activity));
    }

    @Test
    public void menuOpensSettingsAndAbout() {
        BarometerActivity activity = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
