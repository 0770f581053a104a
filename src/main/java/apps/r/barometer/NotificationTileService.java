/*
 * Toggles the pressure notification from a quick-settings tile, with the boolean "notify"
 * preference as its only state. Turning off clears the flag and broadcasts TURN_OFF_NOTIFICATION.
 * Turning on sets the flag, starts NotificationService and broadcasts TURN_ON_NOTIFICATION, with
 * both broadcasts limited to this package. From API 33 the POST_NOTIFICATIONS permission is
 * checked first and requested if it is missing. updateTile mirrors the flag into the tile after
 * each change and whenever the tile starts listening.
 */
package apps.r.barometer;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import apps.barometer.util.PermissionHelper;

/**
 * Quick-settings tile that switches the pressure notification.
 */
@RequiresApi(Build.VERSION_CODES.N)
public class NotificationTileService extends TileService implements ActivityCompat.OnRequestPermissionsResultCallback {

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        if (preferences().getBoolean("notify", false)) {
            preferences().edit().putBoolean("notify", false).apply();
            sendBroadcast(new Intent("apps.r.barometer.TURN_OFF_NOTIFICATION").setPackage(getPackageName()));
            updateTile();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || permissions.PermissionUtils.hasPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
            // Before API 33 notifications need no runtime permission, so the notification is
            // turned on at once.
            turnOn();
        } else {
            PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read, since a single permission is requested; a denial leaves
        // the flag off.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            turnOn();
        }
    }

    private void turnOn() {
        preferences().edit().putBoolean("notify", true).apply();
        NotificationService.start(this);
        sendBroadcast(new Intent("apps.r.barometer.TURN_ON_NOTIFICATION").setPackage(getPackageName()));
        updateTile();
    }

    private void updateTile() {
        Tile tile = getQsTile();
        // getQsTile can give null, so the state is pushed only when a tile is there.
        if (tile != null) {
            tile.setState(preferences().getBoolean("notify", false) ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }
}
