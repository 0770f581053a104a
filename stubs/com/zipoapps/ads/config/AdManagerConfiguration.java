// Stand-in for the ad, billing and rating SDK, which cannot be had here (see README.md).
package com.zipoapps.ads.config;

/**
 * Stand-in for the ad SDK's ad unit configuration, which cannot be had here. The stand-in shows no
 * ads, so the builder keeps none of the ad unit ids it is given.
 */
public final class AdManagerConfiguration {

    public static final class Builder {
        public Builder bannerAd(String id) {
            return this;
        }

        public Builder interstitialAd(String id) {
            return this;
        }

        public Builder rewardedAd(String id) {
            return this;
        }

        public Builder nativeAd(String id) {
            return this;
        }

        public Builder exitBannerAd(String id) {
            return this;
        }

        public Builder exitNativeAd(String id) {
            return this;
        }

        public AdManagerConfiguration build() {
            return new AdManagerConfiguration();
        }
    }
}
