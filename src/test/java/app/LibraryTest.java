/*
 * Robolectric tests of three helpers: CallTypeChecker against a HistogramConfiguration,
 * ValueRange's equality, hash and text form, and SubscriptionInfoProvider reading active SIMs into
 * SimInfo objects. The SIM test drives a shadowed SubscriptionManager, so it needs the Robolectric
 * runner and the application context.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;

import app.histogram.CallTypeChecker;
import app.range.ValueRange;

import com.yandex.metrica.impl.subscription.SimInfo;
import com.yandex.metrica.impl.subscription.SubscriptionInfoProvider;

import config.HistogramConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void callTypesMatchExactly() {
        HistogramConfiguration config = new HistogramConfiguration(true, false, true);
        assertTrue(CallTypeChecker.INSTANCE.isCallTypeEnabled("Cold", config));
        assertFalse(CallTypeChecker.INSTANCE.isCallTypeEnabled("Cool", config));
        assertTrue(CallTypeChecker.INSTANCE.isCallTypeEnabled("Warm", config));
        // Matching is case-sensitive: "cold" is not "Cold", even though cold is enabled.
        assertFalse(CallTypeChecker.INSTANCE.isCallTypeEnabled("cold", config));
    }

    @Test
    public void valueRangeComparesBoundsAndPercentDifferently() {
        ValueRange range = new ValueRange("low", 0.0, 10.0, 25.0, 3);
        assertEquals(range, new ValueRange("low", 0.0, 10.0, 25.0, 3));
        assertEquals(range.hashCode(), new ValueRange("low", 0.0, 10.0, 25.0, 3).hashCode());
        assertNotEquals(range, new ValueRange("low", 0.0, 10.0, 25.0, 4));
        // The bounds compare like == on double: -0.0 equals 0.0, and a NaN bound is unequal even
        // to itself.
        assertEquals(range, new ValueRange("low", -0.0, 10.0, 25.0, 3));
        assertNotEquals(new ValueRange(null, Double.NaN, 1, 0, 0), new ValueRange(null, Double.NaN, 1, 0, 0));
        // The percent compares like Double.equals instead: NaN equals NaN, while 0.0 and -0.0
        // differ.
        assertEquals(new ValueRange(null, 0, 1, Double.NaN, 0), new ValueRange(null, 0, 1, Double.NaN, 0));
        assertNotEquals(new ValueRange(null, 0, 1, 0.0, 0), new ValueRange(null, 0, 1, -0.0, 0));
        assertEquals("ValueRange{name=low, minBound=0.0, maxBound=10.0, percent=25.0, count=3}", range.toString());
    }

    @Test
    public void activeSimsAreReadFromTheSubscriptionManager() {
        Context context = RuntimeEnvironment.getApplication();
        // With no subscriptions set, the result is an empty list.
        assertTrue(SubscriptionInfoProvider.getActiveSimInfos(context).isEmpty());
        // The first SIM has codes, roaming and a carrier name; the second has none of these.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("250").setMnc("01")
                        .setDataRoaming(1).setCarrierName("Carrier").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setDataRoaming(0).buildSubscriptionInfo());
        List<SimInfo> sims = SubscriptionInfoProvider.getActiveSimInfos(context);
        assertEquals(2, sims.size());
        assertEquals(Integer.valueOf(250), sims.get(0).mcc);
        // The MNC "01" comes back as the integer 1, so its leading zero is lost.
        assertEquals(Integer.valueOf(1), sims.get(0).mnc);
        assertTrue(sims.get(0).isRoaming);
        assertEquals("Carrier", sims.get(0).operatorName);
        // The missing codes and carrier come back as null and roaming 0 as false, and the list
        // keeps the order of the subscriptions.
        assertNull(sims.get(1).mcc);
        assertFalse(sims.get(1).isRoaming);
        assertNull(sims.get(1).operatorName);
    }
}
