/*
 * Pins PressureUnits' labels, conversions and rounding, starting from 1013.25 hPa and 100 m. Units
 * are set per PressureSource, and precision is static state shared by all sources, so the @After
 * step turns high precision off again for the next test.
 */
package apps.barometer.util;

import static org.junit.Assert.assertEquals;

import apps.barometer.util.PressureUnits.PressureSource;

import org.junit.After;
import org.junit.Test;

public class PressureUnitsTest {

    private static String show(PressureSource source, double value) {
        return PressureUnits.format(source, PressureUnits.convert(source, value));
    }

    @After
    public void normalPrecision() {
        PressureUnits.setHighPrecision(false);
    }

    @Test
    public void unitsConvertAndRoundToTheirScale() {
        assertEquals("inHg", PressureUnits.setUnit(PressureSource.FIRST_PRESSURE, "3"));
        // 1013.25 hPa is 29.92 inHg, rounded to one decimal.
        assertEquals("29.9", show(PressureSource.FIRST_PRESSURE, 1013.25));
        assertEquals("atm", PressureUnits.setUnit(PressureSource.SECOND_PRESSURE, "6"));
        assertEquals("1.000", show(PressureSource.SECOND_PRESSURE, 1013.25));
        assertEquals("mmHg", PressureUnits.setUnit(PressureSource.NOTIFY_PRESSURE, "4"));
        assertEquals("760", show(PressureSource.NOTIFY_PRESSURE, 1013.25));
        assertEquals("ft", PressureUnits.setUnit(PressureSource.ALTITUDE, "2"));
        // 100 m is 328.08 ft, shown as a whole number.
        assertEquals("328", show(PressureSource.ALTITUDE, 100));
    }

    @Test
    public void unknownUnitIsMillibar() {
        assertEquals("mb", PressureUnits.setUnit(PressureSource.FIRST_PRESSURE, "9"));
        // An unknown code falls back to mb, shown without decimals.
        assertEquals("1013", show(PressureSource.FIRST_PRESSURE, 1013.25));
        assertEquals("m", PressureUnits.setUnit(PressureSource.ALTITUDE, "9"));
    }

    @Test
    public void highPrecisionAddsADigitToExistingAndNewUnits() {
        PressureUnits.setUnit(PressureSource.FIRST_PRESSURE, "3");
        PressureUnits.setHighPrecision(true);
        assertEquals("29.92", show(PressureSource.FIRST_PRESSURE, 1013.25));
        PressureUnits.setUnit(PressureSource.SECOND_PRESSURE, "2");
        // A unit set after high precision is turned on gets the extra digit too: 1013.25 shows as
        // 1013.3.
        assertEquals("1013.3", show(PressureSource.SECOND_PRESSURE, 1013.25));
    }
}
