/*
 * Keeps a foreground notification showing the air pressure, sampling the pressure sensor once per
 * cycle instead of continuously. A reading arrives in onSensorChanged and goes to
 * showNotification, which reposts the notification, unregisters the sensor listener and, while
 * notify and screenOn are both true, starts a ten-minute CountDownTimer whose finish registers the
 * listener again. Runtime broadcast receivers let the notification's update action force an
 * immediate reading, let its close action switch the notify preference off, and pause or resume
 * sampling as the screen turns off or on. Preference changes refresh the unit label or stop the
 * service, and the static start method launches the service the way the running Android version
 * requires.
 */
package apps.r.barometer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import apps.barometer.util.PressureUnits;

/**
 * Foreground service showing the pressure in a notification with actions to update it or turn it off.
 */
public class NotificationService extends Service implements SensorEventListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Cached by getSensorManager; null until the first call there.
     */
    private SensorManager sensorManager;
    /**
     * The default pressure sensor; every register call in this class passes it, and it is fetched
     * again when the screen turns on.
     */
    private Sensor sensor;
    /**
     * The pending ten-minute wait; startTimer overwrites it, and each path that forces an early
     * reading or stops sampling cancels it first.
     */
    private CountDownTimer timer;
    /**
     * Mirrors the "notify" preference; while it is false showNotification schedules no timer, so
     * sampling ends after the current reading.
     */
    private boolean notify;
    /**
     * Updated by screenReceiver; it starts true so the first cycle is scheduled before any screen
     * broadcast has arrived.
     */
    private boolean screenOn = true;
    /**
     * Unit label placed after the formatted number in the notification title, refreshed when
     * "unit_of_pressure_notify" changes.
     */
    private String unit;

    /**
     * Sentinel for "no reading yet", the smallest positive float; showNotification compares
     * against it by exact equality and shows the unknown-value text in its place.
     */
    private static final float UNKNOWN_PRESSURE = Float.MIN_VALUE;
    /**
     * Receives the broadcasts fired by the notification's two buttons and the one sent by
     * onConfigurationChanged.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("apps.r.barometer.UPDATE_PRESSURE")) {
                if (timer != null) {
                    timer.cancel();
                }
                // Cancelling the wait and registering at once makes the next sensor event repost
                // the notification now rather than after up to ten minutes.
                getSensorManager().registerListener(NotificationService.this, sensor, 10_000);
            } else if (intent.getAction().equals("apps.r.barometer.TURN_OFF_NOTIFICATION")) {
                // Only writes the preference; onSharedPreferenceChanged then sees "notify" become
                // false and calls stopSelf.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notify", false).apply();
            }
        }
    };
    /**
     * Pauses sampling while the screen is off and resumes it with an immediate reading once it is
     * on again.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
                sensor = getSensorManager().getDefaultSensor(Sensor.TYPE_PRESSURE);
                getSensorManager().registerListener(NotificationService.this, sensor, 10_000);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // With screenOn false, a reading still arriving reposts the notification without
                // scheduling another timer.
                screenOn = false;
                if (timer != null) {
                    timer.cancel();
                }
                getSensorManager().unregisterListener(NotificationService.this);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so there is no binder to return.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored unit code, defaulting to "1", is handed to PressureUnits, and the returned
        // string becomes the unit label.
        unit = PressureUnits.setUnit(PressureUnits.PressureSource.NOTIFY_PRESSURE,
                preferences.getString("unit_of_pressure_notify", "1"));
        notify = preferences.getBoolean("notify", false);
        // After startForegroundService the service must call startForeground soon, so a
        // placeholder with the unknown value is posted before any reading exists.
        showNotification(UNKNOWN_PRESSURE);

        // Register broadcast receivers
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("apps.r.barometer.UPDATE_PRESSURE");
        updateFilter.addAction("apps.r.barometer.TURN_OFF_NOTIFICATION");
        // RECEIVER_NOT_EXPORTED, available from API 33, limits these actions to broadcasts from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, updateFilter);
        }
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts are only delivered to receivers registered at runtime, so
        // this receiver lives as long as the service does.
        registerReceiver(screenReceiver, screenFilter);
        // Needed for the close action, which only writes the preference, to actually stop the
        // service.
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Register listener for pressure sensor
        sensor = getSensorManager().getDefaultSensor(Sensor.TYPE_PRESSURE);
        // The third argument is a sampling period in microseconds (10,000 µs = 10 ms);
        // showNotification removes the listener after the first event, so each registration yields
        // roughly one reading.
        getSensorManager().registerListener(this, sensor, 10_000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes each registration made in onCreate and cancels the timer, so no sensor, broadcast
        // or timer callback reaches the stopped service.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(updateReceiver);
        unregisterReceiver(screenReceiver);
        if (timer != null) {
            timer.cancel();
        }
        getSensorManager().unregisterListener(this);
    }

    /**
     * The interval equals the total duration, so onTick does nothing useful and only onFinish
     * matters.
     */
    private void startTimer() {
        timer = new CountDownTimer(600_000, 600_000) {
            // 10 minutes
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Both flags are checked again at the finish because either one may have changed
                // during the ten minutes.
                if (notify && screenOn) {
                    getSensorManager().registerListener(NotificationService.this, sensor, 10_000);
                }
            }
        }.start();
    }

    /**
     * Channels exist only from Android O; the ID must match the "notification_service_channel"
     * given to both builders, and low importance without lights, vibration or badge keeps the
     * frequent reposts quiet.
     */
    private static void createNotificationChannel(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager manager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        String channelName = context.getString(R.string.notification_service_channel_title);
        String description = context.getString(R.string.notification_service_channel_description);
        String channelId = "notification_service_channel";
        // Creating a channel whose ID already exists updates its name and description rather than
        // adding a second one, so calling this on every update keeps a single channel.
        NotificationChannel channel = new NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        manager.createNotificationChannel(channel);
    }

    /**
     * Rebuilds and reposts the foreground notification for one reading or for UNKNOWN_PRESSURE,
     * then ends the current sampling cycle and schedules the next one.
     */
    private void showNotification(float pressure) {
        createNotificationChannel(this);
        String pressureText = PressureUnits.format(PressureUnits.PressureSource.NOTIFY_PRESSURE,
                PressureUnits.convert(PressureUnits.PressureSource.NOTIFY_PRESSURE, pressure));
        Intent updateIntent = new Intent("apps.r.barometer.UPDATE_PRESSURE");
        // Both broadcasts use request code 4 but remain separate PendingIntents because their
        // actions differ; FLAG_CANCEL_CURRENT replaces the previous one on each rebuild, and
        // FLAG_IMMUTABLE exists only from API 23.
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(this, 4,
                updateIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                        PendingIntent.FLAG_CANCEL_CURRENT);
        Intent closeIntent = new Intent("apps.r.barometer.TURN_OFF_NOTIFICATION");
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 4,
                closeIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                        PendingIntent.FLAG_CANCEL_CURRENT);
        // Tapping the notification opens BarometerActivity with extras marking a launch from the
        // notification.
        Intent activityIntent = new Intent(this, BarometerActivity.class);
        activityIntent.putExtra("notification", true);
        activityIntent.putExtra("show_relaunch", false);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,
                activityIntent, (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ?
                        0 : PendingIntent.FLAG_IMMUTABLE);
        String summaryText;
        if (pressure != UNKNOWN_PRESSURE) {
            summaryText = getString(R.string.pressure) + ": " + pressureText + " " + unit;
        } else {
            summaryText = getString(R.string.pressure) + ": " + getString(R.string.value_unknown);
        }
        // Ongoing, no auto-cancel, and FLAG_NO_CLEAR below keep the notification from being swiped
        // away, and setOnlyAlertOnce keeps the reposts silent after the first.
        Notification notification = new NotificationCompat.Builder(
                this, "notification_service_channel")
                .setContentIntent(activityPendingIntent)
                .setContentTitle(summaryText)
                .setSmallIcon(R.drawable.ic_stat_barometer_24)
                .setSubText(getString(R.string.app_name))
                .setWhen(0L)
                .setOnlyAlertOnce(true)
                .setColor(ThemeColors.accentColor(this))
                .addAction(R.drawable.ic_baseline_refresh_24, getString(R.string.update), updatePendingIntent)
                .addAction(R.drawable.ic_baseline_close_24, getString(R.string.close), closePendingIntent)
                .setOngoing(true)
                .setAutoCancel(false)
                .build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Reusing ID 1 replaces the shown notification instead of adding another.
        startForeground(1, notification);
        // Ends this sampling cycle: the sensor stays released until the timer, a screen-on event
        // or an update broadcast registers it again.
        getSensorManager().unregisterListener(NotificationService.this);
        if (notify && screenOn) {
            startTimer();
        }
    }

    /**
     * Posts a "Pressure tracking paused" notification whose action starts the service again.
     */
    @SuppressLint("MissingPermission")
    public static void showPausedNotification(@NonNull Context context) {
        createNotificationChannel(context);
        Intent intent = new Intent(context, NotificationService.class);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this service intent and request code 0,
        // refreshing it on each call.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Both the content tap and the resume action start the service as a foreground service.
        PendingIntent pendingIntent = PendingIntent.getForegroundService(context, 0, intent, flags);
        String text = context.getString(R.string.pressure_tracking_paused);
        Notification notification = new NotificationCompat.Builder(context, "notification_service_channel")
                .setContentIntent(pendingIntent)
                .setContentTitle(text)
                .setSmallIcon(R.drawable.ic_stat_barometer_24)
                .setSubText(context.getString(R.string.app_name))
                .setOnlyAlertOnce(true)
                .setColor(ThemeColors.accentColor(context))
                .addAction(R.drawable.ic_baseline_refresh_24, context.getString(R.string.resume), pendingIntent)
                .setAutoCancel(false)
                .build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Nothing is posted without POST_NOTIFICATIONS; ID 1 matches the foreground notification,
        // so this one takes its place in the shade.
        if (permissions.PermissionUtils.hasPermission(context, Manifest.permission.POST_NOTIFICATIONS)) {
            NotificationManagerCompat.from(context).notify(1, notification);
        }
    }

    /**
     * Starts the service in the form the running Android version allows, falling back to the
     * paused notification when the start is refused.
     */
    public static void start(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                // From Android 12 a foreground-service start can throw
                // ForegroundServiceStartNotAllowedException, for example from the background; the
                // error is then reported and a notification offers a manual restart.
                context.startForegroundService(new Intent(context, NotificationService.class));
            } catch (ForegroundServiceStartNotAllowedException e) {
                reporting.ErrorReporter.report(e);
                showPausedNotification(context);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, NotificationService.class));
        } else {
            // Before O there is no foreground-start call; the service promotes itself through
            // startForeground in onCreate.
            context.startService(new Intent(context, NotificationService.class));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of a pressure sensor event is the pressure in hPa (millibar).
        showNotification(event.values[0]);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Update unit of pressure
        if (key.equals("unit_of_pressure_notify")) {
            unit = PressureUnits.setUnit(PressureUnits.PressureSource.NOTIFY_PRESSURE,
                    sharedPreferences.getString("unit_of_pressure_notify", "1"));
            if (timer != null) {
                timer.cancel();
            }
            // Re-registering forces a fresh reading, so the new unit appears right away rather
            // than at the next timer finish.
            getSensorManager().unregisterListener(NotificationService.this);
            getSensorManager().registerListener(NotificationService.this, sensor, 10_000);
        }
        // The notification setting was changed
        if (key.equals("notify")) {
            notify = sharedPreferences.getBoolean("notify", false);
            if (!notify) {
                // stopSelf leads to onDestroy, which releases the sensor, receivers and timer.
                stopSelf();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sends the update action to itself so the notification is rebuilt, and values read on
        // each build, such as the accent color, follow the new configuration.
        sendBroadcast(new Intent("apps.r.barometer.UPDATE_PRESSURE"));
    }

    // Lazily fetch SensorManager from system services
    SensorManager getSensorManager() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        return sensorManager;
    }
}
