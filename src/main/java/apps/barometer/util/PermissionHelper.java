/*
 * Lets a quick-settings TileService that also implements the permission-result callback ask for
 * runtime permissions, which ActivityCompat.requestPermissions accepts only from an Activity.
 * requestPermissions puts a ResultReceiver, the permissions and the request code into an Intent
 * and starts PermissionRequestActivity while collapsing the panel. That activity makes the
 * request, bundles the result under the keys the receiver reads, sends it and finishes. The
 * receiver then calls the tile's onRequestPermissionsResult, with the request code carried as the
 * receiver's result code.
 */
package apps.barometer.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.service.quicksettings.TileService;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {
	
	public static <T extends TileService & ActivityCompat.OnRequestPermissionsResultCallback> void requestPermissions(T activity, String[] permissions, int requestCode) {
		// Binding the receiver's Handler to the main looper makes the tile callback run on the
		// main thread.
		ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle b) {
				String[] permissions = b.getStringArray("permissions");
				int[] results = b.getIntArray("grantResults");
				activity.onRequestPermissionsResult(resultCode, permissions, results);
			}
		};
		Intent i = new Intent(activity, PermissionRequestActivity.class);
		// NEW_TASK is needed to start an activity from a service context. EXCLUDE_FROM_RECENTS
		// keeps the helper out of the recents list.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		i.putExtra("resultReceiver", receiver);
		i.putExtra("permissions", permissions);
		i.putExtra("requestCode", requestCode);
		activity.startActivityAndCollapse(i);
	}

	public static class PermissionRequestActivity extends Activity {
		ResultReceiver resultReceiver;
		String[] permissions;
		int requestCode;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			resultReceiver = getIntent().getParcelableExtra("resultReceiver");
			permissions = getIntent().getStringArrayExtra("permissions");
			// A missing request code reads as 0.
			requestCode = getIntent().getIntExtra("requestCode", 0);
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			Bundle results = new Bundle();
			results.putStringArray("permissions", permissions);
			results.putIntArray("grantResults", grantResults);
			resultReceiver.send(requestCode, results);
			// Finishing closes the helper activity once the result has been sent.
			finish();
		}
	}
}
