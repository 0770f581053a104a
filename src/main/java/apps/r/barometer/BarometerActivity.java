/*
 * Turns pressure-sensor readings into two formatted pressures and an altitude for AltitudeView,
 * with an optional GPS feed. onResume rereads precision, units and altitude type from the default
 * shared preferences and registers the sensor and location listeners. onPause removes both and
 * stops the view's animation, so the screen listens only while it is visible. Altitude type "1"
 * uses the barometer with the stored sea-level pressure. Type "2" shows the GPS altitude while
 * location is granted, and "3" uses each fix to recompute and store the sea-level pressure that
 * the barometric path reads.
 */
package apps.r.barometer;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apps.barometer.util.PressureUnits;
import apps.barometer.util.PressureUnits.PressureSource;

/**
 * Main screen: page 1 shows the pressure in two units, page 2 the altitude chart.
 */
public class BarometerActivity extends AppCompatActivity implements SensorEventListener, LocationListener {
    /**
     * Theme applied in onCreate; onResume compares it with the stored colour to spot a change made
     * in the settings.
     */
    private int themeResId;
    private SensorManager sensorManager;
    private LocationManager locationManager;
    private TextView firstPressure;
    private TextView secondPressure;
    private AltitudeView altitudeView;
    private View[] indicators;
    /**
     * Labels returned by PressureUnits.setUnit and the altitude type "1", "2" or "3", all
     * refreshed on every resume.
     */
    private String firstUnit, secondUnit, altitudeUnit, typeOfAltitude;
    /**
     * gps is true only while location updates are requested. locationAsked stops a denied request
     * from being shown again on each resume, since the dialog itself pauses and resumes the
     * screen.
     */
    private boolean gps, locationAsked;
    /**
     * Last sensor reading in hPa, 0 until the first event, which is why onLocationChanged
     * calibrates only when it is above 0.
     */
    private float pressure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = ThemeColors.themeResId(this);
        setTheme(themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barometer);
        firstPressure = findViewById(R.id.pressure_first);
        secondPressure = findViewById(R.id.pressure_second);
        altitudeView = findViewById(R.id.altitude);
        indicators = new View[]{findViewById(R.id.page_indicator_1), findViewById(R.id.page_indicator_2)};
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // The two pages are the pager's children in the layout.
        ViewPager pager = findViewById(R.id.pager);
        // The pages are already children of the pager, so instantiateItem hands back the child
        // without adding it, destroyItem leaves it in place, and each page object is its own view.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                return container.getChildAt(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The listener fires only on later page changes, so the first indicator is lit here.
        showPage(0);
    }

    private void showPage(int position) {
        for (int i = 0; i < indicators.length; ++i) {
            indicators[i].setAlpha(i == position ? 1f : 0.4f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A colour chosen in the settings shows when the screen comes back.
        if (themeResId != ThemeColors.themeResId(this)) {
            // The old instance is being replaced, so it returns before registering any listener.
            recreate();
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        PressureUnits.setHighPrecision(preferences.getBoolean("high_precision", false));
        firstUnit = PressureUnits.setUnit(PressureSource.FIRST_PRESSURE, preferences.getString("unit_of_pressure", "1"));
        secondUnit = PressureUnits.setUnit(PressureSource.SECOND_PRESSURE, preferences.getString("unit_of_pressure_second", "3"));
        altitudeUnit = PressureUnits.setUnit(PressureSource.ALTITUDE, preferences.getString("unit_of_altitude", "1"));
        typeOfAltitude = preferences.getString("type_of_altitude", getString(R.string.type_of_altitude_default_value));
        altitudeView.setAccuracyUnit(altitudeUnit, typeOfAltitude);

        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
                SensorManager.SENSOR_DELAY_UI);
        // GPS is used for types "2" and "3"; without the location permission the altitude stays
        // barometric.
        gps = false;
        if (!typeOfAltitude.equals("1")) {
            if (permissions.PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                gps = true;
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            } else if (!locationAsked) {
                // The screen resumes again once the request is answered.
                locationAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume, so sensor and GPS updates stop while the
        // screen is hidden.
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        altitudeView.stopAnimation();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of a pressure sensor is in hPa; both texts show the same reading, each
        // converted for its own source's unit.
        pressure = event.values[0];
        firstPressure.setText(inUnit(PressureSource.FIRST_PRESSURE, pressure, firstUnit));
        secondPressure.setText(inUnit(PressureSource.SECOND_PRESSURE, pressure, secondUnit));
        // With type "2" the altitude comes from the GPS fixes alone.
        if (!gps || !typeOfAltitude.equals("2")) {
            // This branch also covers type "2" without the permission, which falls back to the
            // barometer. The sea-level pressure is reread from preferences on each event, so a
            // value stored by onLocationChanged applies at once.
            showAltitude(SensorManager.getAltitude(seaLevelPressure(), pressure));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // hasVerticalAccuracy and getVerticalAccuracyMeters exist only from API 26, hence the
        // version check first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()) {
            altitudeView.setVerticalAccuracy(location.getVerticalAccuracyMeters());
        }
        if (typeOfAltitude.equals("2")) {
            showAltitude((float) location.getAltitude());
        } else if (pressure > 0) {
            // Type "3": the fix calibrates the sea-level pressure, the inverse of getAltitude.
            double seaLevel = pressure / Math.pow(1 - location.getAltitude() / 44330.0, 5.255);
            // Example: a fix at 443.3 m gives 1 - 443.3/44330 = 0.99 and 0.99^5.255 ≈ 0.9486, so
            // 960 hPa makes about 1012.1 hPa. It is stored as a string because seaLevelPressure
            // reads it back with getString and Float.parseFloat.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("pressure_at_sea_level", String.valueOf((float) seaLevel)).apply();
            showAltitude(SensorManager.getAltitude((float) seaLevel, pressure));
        }
    }

    private float seaLevelPressure() {
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("pressure_at_sea_level", PreferencesActivity.defaultPressure));
    }

    private static String inUnit(PressureSource source, float value, String unit) {
        // Converts for the source, formats, and appends the label after a space; for example,
        // 1013.25 hPa as the first pressure with unit "3" gives "29.9 inHg".
        return PressureUnits.format(source, PressureUnits.convert(source, value)) + " " + unit;
    }

    private void showAltitude(float metres) {
        // The raw metres go along with the formatted text; the gps flag is what makes the view add
        // "(WGS)", as AltitudeViewTest shows.
        altitudeView.setAltitude(metres, inUnit(PressureSource.ALTITUDE, metres, altitudeUnit), altitudeUnit, gps);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, PreferencesActivity.class));
            return true;
        } else if (item.getItemId() == R.id.about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
