// Stand-in for the ad, billing and rating SDK, which cannot be had here (see README.md).
package com.zipoapps.premiumhelper;

import android.app.Application;

import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

/**
 * Stand-in for the ad and billing SDK's set-up, which cannot be had here: it keeps the
 * configuration for the splash and starts no ads or billing.
 */
public final class PremiumHelper {

    private static PremiumHelperConfiguration configuration;

    public static void P(Application application, PremiumHelperConfiguration config) {
        configuration = config;
        cd.a_2.a("Set up for %s", application.getPackageName());
    }

    public static PremiumHelperConfiguration getConfiguration() {
        return configuration;
    }
}
