/*
 * Checks the quick settings tile. With notification permission, each click flips the notify
 * preference, broadcasts the matching turn-on or turn-off action and sets the tile state, and
 * turning on also starts NotificationService. Without the permission, a click opens
 * PermissionRequestActivity, and the answer decides whether notify is turned on.
 */
package apps.r.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.service.quicksettings.Tile;

import androidx.preference.PreferenceManager;

import apps.barometer.util.PermissionHelper.PermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTileServiceTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApplication = shadowOf(application);
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
    /**
     * Built per test instance, so each test starts with a newly created tile service.
     */
    private final NotificationTileService tile = Robolectric.buildService(NotificationTileService.class).create().get();

    /**
     * Returns the action of the latest broadcast the application sent, or null when none was sent.
     */
    private String lastBroadcast() {
        List<Intent> intents = shadowApplication.getBroadcastIntents();
        return intents.isEmpty() ? null : intents.get(intents.size() - 1).getAction();
    }

    @Test
    public void clickSwitchesTheNotificationOnAndOff() {
        // Granted first, so the click acts directly instead of asking for permission.
        shadowApplication.grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        tile.onClick();
        assertTrue(preferences.getBoolean("notify", false));
        assertEquals(NotificationService.class.getName(), shadowApplication.getNextStartedService().getComponent().getClassName());
        assertEquals("apps.r.barometer.TURN_ON_NOTIFICATION", lastBroadcast());
        // The tile's state follows the stored setting after each click.
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        tile.onClick();
        assertFalse(preferences.getBoolean("notify", true));
        assertEquals("apps.r.barometer.TURN_OFF_NOTIFICATION", lastBroadcast());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    /**
     * Clicks without the permission, builds the activity from the intent the click started,
     * answers its request with the given result under request code 1, and idles the looper; the
     * activity finishes whether the answer is a grant or a denial.
     */
    private void answerPermissionRequest(int result) {
        tile.onClick();
        Intent request = shadowApplication.getNextStartedActivity();
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{result});
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionRefusedLeavesTheNotificationOff() {
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        assertFalse(preferences.getBoolean("notify", false));
        // A denial sends no broadcast at all.
        assertNull(lastBroadcast());
    }

    @Test
    public void permissionGrantedTurnsTheNotificationOn() {
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(preferences.getBoolean("notify", false));
        assertEquals("apps.r.barometer.TURN_ON_NOTIFICATION", lastBroadcast());
    }
}
