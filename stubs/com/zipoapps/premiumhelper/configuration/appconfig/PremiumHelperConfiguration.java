// Stand-in for the ad, billing and rating SDK, which cannot be had here (see README.md).
package com.zipoapps.premiumhelper.configuration.appconfig;

import android.app.Activity;

import com.zipoapps.ads.config.AdManagerConfiguration;

/**
 * Stand-in for the SDK's configuration, which cannot be had here. Of what the builder is given it
 * keeps only the main activity, the one the splash hands on to; the stand-in sells, shows and
 * relaunches nothing, so the rest is dropped.
 */
public final class PremiumHelperConfiguration {

    public final Class<? extends Activity> mainActivity;

    private PremiumHelperConfiguration(Class<? extends Activity> mainActivity) {
        this.mainActivity = mainActivity;
    }

    public static final class a_2 {
        private Class<? extends Activity> mainActivity;

        public a_2(boolean debug) {
        }

        public a_2 g(Class<? extends Activity> activity) {
            mainActivity = activity;
            return this;
        }

        public a_2 f(String mainSku) {
            return this;
        }

        public a_2 t(int startLikeProLayout) {
            return this;
        }

        public a_2 k(int relaunchPremiumLayout) {
            return this;
        }

        public a_2 j(int relaunchOneTimeLayout) {
            return this;
        }

        public a_2 i(ya.i_2 rateAndSupport) {
            return this;
        }

        public a_2 a(AdManagerConfiguration ads) {
            return this;
        }

        public a_2 s(boolean showExitConfirmationAds) {
            return this;
        }

        public a_2 p(long sessionTimeoutSeconds) {
            return this;
        }

        public a_2 v(boolean useTestAds) {
            return this;
        }

        public a_2 m(long interstitialCappingSeconds) {
            return this;
        }

        public a_2 u(String termsLink) {
            return this;
        }

        public a_2 h(String privacyPolicyLink) {
            return this;
        }

        public PremiumHelperConfiguration e() {
            return new PremiumHelperConfiguration(mainActivity);
        }
    }
}
