/*
 * Static entry points that route app code to the premium and ad libraries. setup chains a
 * PremiumHelperConfiguration builder with resource strings, layouts and the two configs from
 * buildSupportConfig and buildAdConfig, then passes the result to PremiumHelper.P. The other
 * methods forward to members of ma.d_2, and the two interstitial methods check isPremium first.
 */
package apps.barometer.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import apps.r.barometer.BarometerActivity;
import apps.r.barometer.R;

import com.zipoapps.ads.config.AdManagerConfiguration;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

import ya.i_2;
import ya.l_2;

public class AdsHelper {
	
	public static void logEvent(Activity activity, String event) {
		ma.d_2.j(activity, event);
	}
	
	/**
	 * Strings are read from the Application's resources when setup runs. The chain must end with
	 * e(), whose result is the value handed to PremiumHelper.P.
	 */
	public static void setup(Application app) {
		PremiumHelper.P(app, new PremiumHelperConfiguration.a_2(false)
				.g(BarometerActivity.class)
				.f(app.getString(R.string.ph_main_sku))
				.t(R.layout.activity_start_like_pro_x_to_close)
				.k(R.layout.activity_relaunch_premium)
				.j(R.layout.activity_relaunch_premium_one_time)
				.i(buildSupportConfig(app))
				.a(buildAdConfig(app))
				.s(true)
				.p(20L)
				.v(false)
				.m(120L)
				.u(app.getString(R.string.ph_terms_link))
				.h(app.getString(R.string.ph_privacy_policy_link))
				.e());
	}

	/**
	 * Reads both support addresses from string resources through ctx. The CTA color is passed as a
	 * resource ID, not as a resolved color value.
	 */
	private static i_2 buildSupportConfig(Context ctx) {
		return new i_2.a_2()
				.d(oa.b_2.f_2.STARS)
				.b(l_2.b_2.VALIDATE_INTENT)
				.c(new i_2.b_2.a_2().b(R.color.ph_cta_color).a())
				.e(3)
				.f(ctx.getString(R.string.ph_support_email))
				.g(ctx.getString(R.string.ph_support_email_vip))
				.a();
	}

	/**
	 * Each of the six ad unit IDs comes from its own string resource, so changing an ID needs only
	 * a resource edit.
	 */
	private static AdManagerConfiguration buildAdConfig(Context ctx) {
		return new AdManagerConfiguration.Builder()
				.bannerAd(ctx.getString(R.string.ph_banner_ad_id))
				.interstitialAd(ctx.getString(R.string.ph_interstitial_ad_id))
				.rewardedAd(ctx.getString(R.string.ph_rewarded_ad_id))
				.nativeAd(ctx.getString(R.string.ph_native_ad_id))
				.exitBannerAd(ctx.getString(R.string.ph_exit_banner_ad_id))
				.exitNativeAd(ctx.getString(R.string.ph_exit_native_ad_id))
				.build();
	}

	public static void showInterstitial(Activity activity) {
		cd.a_2.a("InterstitialAd: showInterstitialAd(): Activity=%s", activity.getClass().getSimpleName());
		// isPremium is queried on every call rather than cached, so for premium users the log call
		// still runs but the forwarding is skipped.
		if (!isPremium()) {
			ma.d_2.a_2.a(activity, null);
		}
	}

	public static void showInterstitialOnNextActivity(Activity activity) {
		cd.a_2.a("InterstitialAd: showInterstitialAdOnNextActivity(): Activity=%s", activity.getClass().getSimpleName());
		if (!isPremium()) {
			ma.d_2.a_2.b(activity);
		}
	}

	/**
	 * Unlike the interstitial methods, this makes no isPremium check.
	 */
	public static void showBanner(Activity activity) {
		ma.d_2.b_2.d(activity);
	}

	public static void setAdsPaused(boolean paused) {
		// true and false map to two separate calls on ma.d_2.b_2.
		if (paused) {
			ma.d_2.b_2.c();
		} else {
			ma.d_2.b_2.b();
		}
	}

	public static boolean canShowReview(Activity activity) {
		return ma.d_2.i(activity);
	}

	public static void onHappyMoment(AppCompatActivity activity, int launchCount) {
		cd.a_2.a("onHappyMoment: Activity=%s", activity.getClass().getSimpleName());
		ma.d_2.f(activity, -1, launchCount);
	}
	
	public static void refreshAds() {
		ma.d_2.e();
	}

	public static boolean isPremium() {
		return ma.d_2.d();
	}
}
