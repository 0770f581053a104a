package apps.barometer.util;

import android.text.InputFilter;
import android.text.Spanned;

public class RangeInputFilter implements InputFilter {
	
	private final int min;
	private final int max;
	
	public RangeInputFilter(int min, int max) {
		this.min = min;
		this.max = max;
	}
	
	/**
	 * Bounds are inclusive and may be given in either order.
	 */
	private boolean inRange(float min, float max, float input) {
		if (max > min)
			return input >= min && input <= max;
		else
			return input >= max && input <= min;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			// The candidate text is the current text with dest[dstart, dend) replaced by the new
			// input; "-", "." or other unparsable text is rejected.
			float input = Float.parseFloat(dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
			if (inRange(min, max, input))
				return null;
		} catch (NumberFormatException nfe) {
		}
		// An empty string drops the input, while null accepts it unchanged.
		return "";
	}
}
