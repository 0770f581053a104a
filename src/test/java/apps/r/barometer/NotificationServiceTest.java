/*
 * Runs NotificationService against a shadow pressure sensor and checks its foreground
 * notification, its listener registration and how it reacts to broadcasts and preference changes.
 * The service takes one reading a cycle. It registers a listener, drops it after a reading, and
 * registers again when the update broadcast arrives, when the screen turns on or when the notify
 * unit changes. The static start method is checked with a context that refuses foreground starts.
 */
package apps.r.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    private final ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);

    /**
     * Adds the sensor and stores notify on with the given unit code before creating the service,
     * so it finds them; only create() is driven, so onStartCommand does not run here.
     */
    private NotificationService start(String unit) {
        sensors.addSensor(sensor);
        preferences.edit().putBoolean("notify", true).putString("unit_of_pressure_notify", unit).commit();
        return Robolectric.buildService(NotificationService.class).create().get();
    }

    private void read(float hPa) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{hPa}).build());
    }

    private static String title(NotificationService service) {
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Idles the main looper after sending, so the service's receiver has run before the caller
     * asserts.
     */
    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsEachReadingInTheNotifyUnit() {
        // Unit code "4" is mmHg, so 1000 hPa × 0.750 = 750 mmHg.
        NotificationService service = start("4");
        assertEquals("Pressure: unknown", title(service));
        assertTrue(sensors.hasListener(service));
        read(1000f);
        assertEquals("Pressure: 750 mmHg", title(service));
        // One reading a cycle: the timer asks for the next one.
        assertFalse(sensors.hasListener(service));
        assertEquals(2, shadowOf(service).getLastForegroundNotification().actions.length);
    }

    @Test
    public void updateScreenAndUnitChangesAskForAReading() {
        NotificationService service = start("1");
        read(1000f);
        broadcast("apps.r.barometer.UPDATE_PRESSURE");
        assertTrue(sensors.hasListener(service));
        // Screen off drops the listener and screen on registers it again.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(sensors.hasListener(service));
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(sensors.hasListener(service));
        read(1000f);
        // Changing the notify unit to "8" asks for a fresh reading, shown in kPa: 1000 hPa / 10 =
        // 100 kPa.
        preferences.edit().putString("unit_of_pressure_notify", "8").commit();
        assertTrue(sensors.hasListener(service));
        read(1000f);
        assertEquals("Pressure: 100 kPa", title(service));
    }

    @Test
    public void closeActionTurnsNotifyOffAndStopsTheService() {
        NotificationService service = start("1");
        // The close action's broadcast turns notify off in preferences and makes the service stop
        // itself.
        broadcast("apps.r.barometer.TURN_OFF_NOTIFICATION");
        assertFalse(preferences.getBoolean("notify", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refusedStartShowsThePausedNotificationIfPermitted() {
        // Throws from startForegroundService as the platform does for a start from the background.
        Context refusing = new ContextWrapper(context) {
            @Override
            public android.content.ComponentName startForegroundService(Intent service) {
                throw new ForegroundServiceStartNotAllowedException("background");
            }
        };
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationService.start(refusing);
        // Without POST_NOTIFICATIONS the refused start posts nothing; once the permission is
        // granted, the paused notification is posted under id 1.
        assertEquals(0, shadowOf(manager).size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationService.start(refusing);
        assertEquals(context.getString(R.string.pressure_tracking_paused),
                shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }
}
