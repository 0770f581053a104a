/*
 * Checks AdsHelper's calls by the messages logged under the "PremiumHelper" tag, read through
 * ShadowLog. Tests clear the log before the calls they assert on and set premium back to false
 * afterwards, so no state carries over between tests.
 */
package apps.barometer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {

    private static List<String> sdkCalls() {
        return ShadowLog.getLogsForTag("PremiumHelper").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @After
    public void notPremium() {
        ma.d_2.setPremiumForTest(false);
    }

    @Test
    public void interstitialsReachTheSdkOnlyForUnpaidUsers() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertFalse(AdsHelper.isPremium());
        AdsHelper.showInterstitial(activity);
        AdsHelper.showInterstitialOnNextActivity(activity);
        ma.d_2.setPremiumForTest(true);
        // The pair made while not premium only has to run; clearing here leaves the log with the
        // premium pair alone.
        ShadowLog.clear();
        AdsHelper.showInterstitial(activity);
        AdsHelper.showInterstitialOnNextActivity(activity);
        // Both calls are still logged, but neither reaches the SDK.
        assertEquals(List.of("InterstitialAd: showInterstitialAd(): Activity=Activity",
                "InterstitialAd: showInterstitialAdOnNextActivity(): Activity=Activity"), sdkCalls());
    }

    @Test
    public void otherCallsReachTheSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ShadowLog.clear();
        AdsHelper.showBanner(activity);
        AdsHelper.setAdsPaused(true);
        AdsHelper.setAdsPaused(false);
        AdsHelper.refreshAds();
        AdsHelper.logEvent(activity, "opened");
        // canShowReview answers false and adds no message, since the expected list has five
        // entries.
        assertFalse(AdsHelper.canShowReview(activity));
        assertEquals(List.of("Banner: Activity", "Ads paused: true", "Ads paused: false", "Ads refreshed",
                "Event: opened (Activity)"), sdkCalls());
    }
}
