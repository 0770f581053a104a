/*
 * Holds the unit settings for four readings in static slots, and converts and formats values with
 * them. setUnit turns a preference code into a UnitSpec holding a label, a factor from
 * hectopascals (or from meters for altitude) and a rounding scale. It stores the spec in the slot
 * for that source and returns the label. convert scales and rounds a value with the slot's spec,
 * and format renders a value with the spec's DecimalFormat. A slot stays null until setUnit has
 * been called for its source, and highPrecision makes rounding and formatting one decimal finer.
 */
package apps.barometer.util;

import java.text.DecimalFormat;

public class PressureUnits {
	
	public enum PressureSource { FIRST_PRESSURE, SECOND_PRESSURE, NOTIFY_PRESSURE, ALTITUDE }
	
	/**
	 * decimals holds a rounding scale that is a power of ten, not a digit count: 1 means whole
	 * units and 100 means hundredths.
	 */
	private static class UnitSpec {
		final String unit;
		final double factor;
		final int decimals;
		DecimalFormat format;
		UnitSpec(String unit, double factor, int decimals) {
			this.unit = unit;
			this.factor = factor;
			this.decimals = decimals;
			updateFormat();
		}
		void updateFormat() {
			StringBuilder fmt = new StringBuilder("0");
			// The number of fraction digits is log10 of the effective scale. Scale 100 with
			// highPrecision becomes 1000, giving three passes and the pattern 0.000. Scale 1
			// without it gives no pass and the pattern 0.
			for (int i = 0; i < Math.log10(decimals * (highPrecision ? 10 : 1)); ++i) {
				if (i == 0)
					fmt.append(".");
				fmt.append("0");
			}
			format = new DecimalFormat(fmt.toString());
		}
	}
	
	private static UnitSpec primarySpec;
	private static UnitSpec secondarySpec;
	private static UnitSpec notifySpec;
	private static UnitSpec altitudeSpec;
	
	private static boolean highPrecision;
	
	public static double convert(PressureSource source, double value) {
		UnitSpec spec = specFor(source);
		// Example: 1013.25 hPa in inHg is 1013.25 × 0.029529983 ≈ 29.9213. At scale 10 that is
		// 299.213, which rounds to 299 and gives 29.9, or 29.92 with highPrecision.
		return round(value * spec.factor, spec.decimals * (highPrecision ? 10 : 1));
	}
	
	public static String format(PressureSource source, double value) {
		UnitSpec spec = specFor(source);
		// No factor is applied here, so the value passed should already be converted, as convert's
		// result is.
		return spec.format.format(value);
	}
	
	private static double round(double value, double scale) {
		// Math.round rounds halves up, so 2.25 at scale 10 becomes 22.5, then 23, then 2.3.
		return Math.round(value * scale) / scale;
	}
	
	public static boolean isHighPrecision() {
		return highPrecision;
	}
	
	private static double altitudeFactor(String prefValue) {
		switch (prefValue) {
			case "2":
				return 3.28083990; // feet
			case "3":
				return 1.09361330; // yard
			// Any code other than 2 or 3 falls back to meters.
			default:
				return 1.0; // meters
		}
	}
	
	private static String altitudeUnit(String prefValue) {
		switch (prefValue) {
			case "2":
				return "ft"; // feet
			case "3":
				return "yd"; // yard
			default:
				return "m"; // meters
		}
	}
	
	/**
	 * Factors convert from hectopascals, the unit whose factor is 1. Codes 4 and 5 share a factor,
	 * and code 2 has no case here, so it takes the default of 1.
	 */
	private static double pressureFactor(String prefValue) {
		switch (prefValue) {
			case "8":
				return 0.1; // kilopascal
			case "3":
				return 0.029529983; // inch of mercury
			case "4":
				return 0.750061683; // millimetres of mercury
			case "5":
				return 0.750061683; // torr
			case "6":
				return 0.000986923267; // atmospheres
			case "7":
				return 0.0145037738; // psi
			default:
				return 1.0; // hectopascal
		}
	}
	
	/**
	 * Codes not listed round to whole units; this includes kPa, so 101.325 becomes 101.
	 */
	private static int pressureDecimals(String prefValue) {
		switch (prefValue) {
			case "3":
				return 10; // inch of mercury
			case "6":
				return 1000; // atmospheres
			case "7":
				return 100; // psi
			default:
				return 1; // all other units
		}
	}
	
	private static String pressureUnit(String prefValue) {
		switch (prefValue) {
			case "2":
				return "hPa"; // hectopascal
			case "3":
				return "inHg"; // inch of mercury
			case "4":
				return "mmHg"; // millimetres of mercury
			case "5":
				return "Torr"; // torr
			case "6":
				return "atm"; // atmospheres
			case "7":
				return "psi"; // psi
			case "8":
				return "kPa"; // kilopascal
			// The fallback label is mb, whose factor of 1 matches hPa, since one millibar equals
			// one hectopascal.
			default:
				return "mb"; // millibar
		}
	}
	
	private static UnitSpec specFor(PressureSource source) {
		switch (source) {
			case FIRST_PRESSURE:
				return primarySpec;
			case SECOND_PRESSURE:
				return secondarySpec;
			case NOTIFY_PRESSURE:
				return notifySpec;
			case ALTITUDE:
				return altitudeSpec;
			// Only reached for a source not listed above; the returned spec is not stored.
			default:
				return new UnitSpec(null, 1, 1);
		}
	}
	
	public static void setHighPrecision(boolean b) {
		// Only the formats need rebuilding, because convert reads highPrecision on every call.
		highPrecision = b;
		if (primarySpec != null)
			primarySpec.updateFormat();
		if (secondarySpec != null)
			secondarySpec.updateFormat();
		if (notifySpec != null)
			notifySpec.updateFormat();
		if (altitudeSpec != null)
			altitudeSpec.updateFormat();
	}
	
	public static String setUnit(PressureSource source, String prefValue) {
		switch (source) {
			case FIRST_PRESSURE:
				primarySpec = new UnitSpec(pressureUnit(prefValue), pressureFactor(prefValue), pressureDecimals(prefValue));
				break;
			case SECOND_PRESSURE:
				secondarySpec = new UnitSpec(pressureUnit(prefValue), pressureFactor(prefValue), pressureDecimals(prefValue));
				break;
			case NOTIFY_PRESSURE:
				notifySpec = new UnitSpec(pressureUnit(prefValue), pressureFactor(prefValue), pressureDecimals(prefValue));
				break;
			case ALTITUDE:
				// Altitude always rounds to whole units, or to tenths with highPrecision.
				altitudeSpec = new UnitSpec(altitudeUnit(prefValue), altitudeFactor(prefValue), 1);
				break;
		}
		// Reads back the spec just stored, so the returned label matches the new unit.
		return specFor(source).unit;
	}
}
