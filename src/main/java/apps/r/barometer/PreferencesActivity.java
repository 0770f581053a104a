/*
 * Hosts the settings screen and reacts to setting changes. SettingsFragment fills preferences from
 * XML, writes their summaries and configures the sea-level pressure editor, and it hands its list
 * view to the activity, which pads it for the system bars. The activity listens to the shared
 * preferences: it applies the night mode and ad pausing for the theme, the barometer color, and
 * keep-screen-on; it starts the notification service through a runtime permission flow; and it
 * normalizes the stored sea-level pressure. Broadcasts that turn the notification on or off
 * recreate the activity so the screen shows the current state.
 */
package apps.r.barometer;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Objects;

import apps.barometer.util.AdsHelper;
import apps.barometer.util.ClickThrottler;
import apps.barometer.util.RangeInputFilter;
import apps.barometer.util.ThemeHelper;

public class PreferencesActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set by SettingsFragment.onViewCreated and null until then; applyInsets gives it the bottom
     * system-bar padding.
     */
    private View recyclerView;

    /**
     * Standard sea-level pressure, 1013.25 hPa, as text; it serves as the stored default, the
     * editor hint and the replacement for an empty entry.
     */
    static final String defaultPressure = String.valueOf(SensorManager.PRESSURE_STANDARD_ATMOSPHERE);
    /**
     * Any broadcast matching the filter built in onCreate rebuilds the activity, so the preference
     * widgets reload their stored values.
     */
    private final BroadcastReceiver recreateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    };

    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * "2" disables the pressure editor, since that altitude type has no use for it; "1" and
         * "3" set their summaries, and an unknown value leaves the previous summary in summary[0].
         * Returning true lets the new value be saved.
         */
        private boolean onTypeChanged(EditTextPreference pressure, String[] summary, Preference type, Preference preference, Object newValue) {
            pressure.setEnabled(!newValue.equals("2"));
            switch (newValue.toString()) {
                case "1":
                    summary[0] = getString(R.string.pressure_summary);
                    break;
                case "3":
                    summary[0] = getString(R.string.pressure_and_gps_summary);
                    break;
                case "2":
                    summary[0] = getString(R.string.gps_summary);
                    break;
                default:
                    break;
            }
            type.setSummary(summary[0]);
            return true;
        }

        private static void moveCursorToEnd(EditText editText) {
            editText.setSelection(editText.length());
        }

        private static void setTextValue(EditText editText, String pressureSeaLevel) {
            editText.setText(pressureSeaLevel);
        }

        /**
         * Clicking the preference copies the stored value into the editor when the two differ;
         * post defers the setText to the view's message queue. Returning true marks the click as
         * handled.
         */
        private static boolean syncPressureText(SharedPreferences sharedPreferences, EditText editText, Preference preference) {
            String pressureSeaLevel = sharedPreferences.getString("pressure_at_sea_level", PreferencesActivity.defaultPressure);

            if (!editText.getText().toString().equals(pressureSeaLevel)) {
                editText.post(() -> setTextValue(editText, pressureSeaLevel));
            }
            return true;
        }

        /**
         * Runs each time the dialog's EditText is bound, so the filter, watcher and cursor
         * placement apply to every fresh editor.
         */
        private void setupPressureEditor(EditTextPreference pressure, SharedPreferences sharedPreferences, EditText editText) {
            editText.setHint(defaultPressure);
            // Input passes through RangeInputFilter with the bounds 0 and 1500.
            editText.setFilters(new InputFilter[]{new RangeInputFilter(0, 1500)});

            // Posted so the cursor moves to the end after the text has been placed in the view.
            editText.post(() -> moveCursorToEnd(editText));

            editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    String value = editText.getText().toString();
                    // Drops a leading zero unless a decimal separator follows: "0123" becomes
                    // "123" while "0.5" stays. setText fires this watcher again, so "007" turns
                    // into "07" and then into "7".
                    if (value.length() > 1 && value.charAt(0) == '0' && value.charAt(1) != '.' && value.charAt(1) != ',') {
                        editText.setText(value.substring(1));
                        editText.setSelection(editText.length());
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });

            // Installed here because this is where the editor instance is available to the click
            // handler.
            pressure.setOnPreferenceClickListener(preference -> syncPressureText(sharedPreferences, editText, preference));
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            View recycler = view.findViewById(R.id.recycler_view);
            PreferencesActivity activity = (PreferencesActivity) getActivity();
            if (recycler != null && activity != null) {
                // Passed to the activity so applyInsets can pad the list's bottom edge for the
                // navigation bar.
                activity.recyclerView = recycler;
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            Preference color = findPreference("barometer_color");
            TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.colorPrimaryDark, tv, true);
            // "1" and any unknown value both show the charcoal summary.
            switch (Objects.requireNonNull(sharedPreferences.getString("barometer_color", "1"))) {
                case "1":
                default:
                    color.setSummary(getString(R.string.charcoal));
                    break;
                case "2":
                    color.setSummary(getString(R.string.grey));
                    break;
                case "3":
                    color.setSummary(getString(R.string.black));
                    break;
            }

            EditTextPreference pressure = findPreference("pressure_at_sea_level");
            pressure.setText(sharedPreferences.getString("pressure_at_sea_level", PreferencesActivity.defaultPressure));
            Preference type = findPreference("type_of_altitude");
            String preferenceValue = sharedPreferences.getString("type_of_altitude", getString(R.string.type_of_altitude_default_value));
            // A one-element array so the change listener below can keep updating the same summary
            // slot across calls.
            final String[] summary = {""};
            switch (Objects.requireNonNull(preferenceValue)) {
                case "1":
                    summary[0] = getString(R.string.pressure_summary);
                    break;
                case "2":
                    summary[0] = getString(R.string.gps_summary);
                    break;
                case "3":
                    summary[0] = getString(R.string.pressure_and_gps_summary);
                    break;
            }
            type.setOnPreferenceChangeListener((preference, newValue) -> onTypeChanged(pressure, summary, type, preference, newValue));
            // Applies the same enable rule as onTypeChanged to the stored value when the screen
            // opens.
            pressure.setEnabled(!preferenceValue.equals("2"));
            type.setSummary(summary[0]);

            pressure.setOnBindEditTextListener(editText -> setupPressureEditor(pressure, sharedPreferences, editText));

            // Sets only the summary: an empty entry shows the default, and a trailing dot is
            // hidden, so "1000." displays as "1000". The stored string is normalized in the
            // activity's onSharedPreferenceChanged.
            pressure.setOnPreferenceChangeListener((preference, newValue) -> {
                String finalValue = defaultPressure;
                if (!newValue.toString().equals("")) {
                    finalValue = newValue.toString();
                }
                if (finalValue.charAt(finalValue.length() - 1) == '.')
                    finalValue = finalValue.substring(0, finalValue.length() - 1);
                pressure.setSummary(finalValue);
                return true;
            });

            pressure.setSummary(pressure.getText());

            Preference versionCategory = findPreference("general_category");
            if (versionCategory != null) {
                versionCategory.setSummary(getString(R.string.version) + ": 10.1.1");
            }

            Preference shareApp = findPreference("share_app");
            if (shareApp != null) {
                // ClickThrottler delivers the click to onThrottledClick; the share text is a store
                // link built from the package name.
                shareApp.setOnPreferenceClickListener(new ClickThrottler() {
                    @Override
                    public void onThrottledClick(Preference preference) {
                        FragmentActivity activity = SettingsFragment.this.getActivity();
                        if (activity != null) {
                            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                                    "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                            activity.startActivity(Intent.createChooser(send, getString(R.string.share_app)));
                        }
                    }
                });
            }

        }
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap, used for the task
     * description below Android P.
     */
    private static Bitmap drawableToBitmap(final Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Pads the root view for the left, top and right bars while keeping its bottom padding, and
     * gives the bottom inset to the list so its last rows can scroll clear of the navigation bar.
     * The insets are returned unconsumed.
     */
    private WindowInsets applyInsets(View view, WindowInsets insets) {
        //noinspection deprecation
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), view.getPaddingBottom());
        if (recyclerView != null) {
            //noinspection deprecation
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(), insets.getSystemWindowInsetBottom());
            recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        }
        return insets;
    }

    /**
     * Dialog callback; request code 10 ties the result to onRequestPermissionsResult.
     */
    private void requestNotificationPermission(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                10);
    }

    /**
     * From Android 13 notifications need the POST_NOTIFICATIONS runtime permission: a granted
     * permission starts the service, a previous denial first shows an explanation that cannot be
     * cancelled, and otherwise the request is made directly. Earlier versions start the service at
     * once.
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (permissions.PermissionUtils.hasPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
                NotificationService.start(this);
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.permission_denied);
                alertDialogBuilder.setMessage(R.string.this_option_requires_you_to_allow_notification_permission);
                alertDialogBuilder.setPositiveButton(android.R.string.ok, this::requestNotificationPermission);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10);
            }
        } else {
            NotificationService.start(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and views built during creation use
        // it; colorPrimary and appIcon are then read from it for the task description.
        setTheme(ThemeColors.themeResId(this));

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        getTheme().resolveAttribute(R.attr.appIcon, typedValue, true);
        int icon = typedValue.resourceId;

        // From P the task description takes an icon resource ID; earlier versions need a bitmap
        // made by drawableToBitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String title = getString(R.string.app_name);
            setTaskDescription(new ActivityManager.TaskDescription(title, icon, color));
        } else {
            String title = getString(R.string.app_name);
            Bitmap iconBitmap = drawableToBitmap(Objects.requireNonNull(ContextCompat.getDrawable(this, icon)));
            setTaskDescription(new ActivityManager.TaskDescription(title, iconBitmap, color));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // replace keeps a single SettingsFragment in the content container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new SettingsFragment())
                .commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The status bar color is applied on Android 12 and later, and on Android 6 through 11
        // only for one manufacturer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || Build.MANUFACTURER.equals("samsung"))) {
            getWindow().setStatusBarColor(ThemeColors.statusBarColor(this));
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The listener and the receiver are removed again in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("apps.r.barometer.TURN_ON_NOTIFICATION");
        intentFilter.addAction("apps.r.barometer.TURN_OFF_NOTIFICATION");
        registerReceiver(recreateReceiver, intentFilter);
        // LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION let the content extend under the system bars,
        // and the insets listener below pads it back in.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        findViewById(android.R.id.content).setOnApplyWindowInsetsListener(this::applyInsets);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(recreateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            // An empty grantResults, as when the request is interrupted, counts as a denial. After
            // a grant the check runs again and now starts the service.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkNotificationPermission();
            } else {
                Toast.makeText(this, R.string.notification_permission_denied, Toast.LENGTH_SHORT).show();
                // Writing false reaches this activity's onSharedPreferenceChanged, which cancels
                // the app's notifications, and recreate then shows the switch turned off.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notify", false).apply();
                recreate();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // "1" is light with ads running, "2" is dark with ads paused, "4" follows battery saver,
        // and any other value follows the system; in those last two cases ads pause according to
        // the current night state.
        if (key.equals("theme")) {
            switch (sharedPreferences.getString("theme", getString(R.string.theme_default_value))) {
                case "1":
                    AdsHelper.setAdsPaused(false);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case "2":
                    AdsHelper.setAdsPaused(true);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case "4":
                    AdsHelper.setAdsPaused(ThemeHelper.isNightMode(this));
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                    break;
                default:
                    AdsHelper.setAdsPaused(ThemeHelper.isNightMode(this));
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
            }
        }
        if (key.equals("barometer_color")) {
            // The value is parsed as an int, so a non-numeric string here would throw
            // NumberFormatException.
            int colorValue = Integer.parseInt(sharedPreferences.getString("barometer_color", "1"));
            ThemeColors.setBarometerColor(this, ThemeColors.barometerColorFor(colorValue));
        }
        if (key.equals("keep_screen_on")) {
            if (sharedPreferences.getBoolean("keep_screen_on", false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        if (key.equals("notify")) {
            // Turning the setting on goes through the permission flow; turning it off cancels
            // every notification of the app, including the paused one.
            if (sharedPreferences.getBoolean("notify", false)) {
                checkNotificationPermission();
            } else {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        }
        if (key.equals("pressure_at_sea_level")) {
            String pressureSeaLevel = sharedPreferences.getString("pressure_at_sea_level", defaultPressure);
            // Writing the corrected value triggers this listener again, which then finds nothing
            // left to change. An empty entry becomes the default, and a trailing dot is cut, so
            // "1000." is stored as "1000"; a lone "." is left as it is because of the length
            // check.
            if (pressureSeaLevel.equals("")) {
                sharedPreferences.edit().putString("pressure_at_sea_level", defaultPressure).apply();
            } else if (pressureSeaLevel.length() > 1 && pressureSeaLevel.charAt(pressureSeaLevel.length() - 1) == '.') {
                pressureSeaLevel = pressureSeaLevel.substring(0, pressureSeaLevel.length() - 1);
                sharedPreferences.edit().putString("pressure_at_sea_level", pressureSeaLevel).apply();
            }
        }
    }
}
