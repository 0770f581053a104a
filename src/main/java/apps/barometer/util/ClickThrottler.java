/*
 * Base preference click listener that passes a click on to onThrottledClick only if at least one
 * second has passed since the previous click.
 */
package apps.barometer.util;

import androidx.preference.Preference;

import java.util.concurrent.TimeUnit;

public abstract class ClickThrottler implements Preference.OnPreferenceClickListener {
	
	private final long intervalMs;
	private long lastClickTime = 0;
	
	private static final long MIN_INTERVAL = TimeUnit.SECONDS.toMillis(1);
	
	public ClickThrottler() {
		this.intervalMs = MIN_INTERVAL;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		long now = System.currentTimeMillis();
		long delta = now - lastClickTime;
		// The time is stored before the check, so rejected clicks also restart the window. With
		// clicks at t, t+600 ms and t+1200 ms, only the first passes, because each later delta is
		// 600 ms.
		lastClickTime = now;
		// Returning false reports the click as not handled.
		if (delta < intervalMs)
			return false;
		onThrottledClick(preference);
		return true;
	}
	
	public abstract void onThrottledClick(Preference p);
}
