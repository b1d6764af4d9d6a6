/*
 * Holds one set of ad request options (banner size, ad type, mute flag, rewarded value and
 * free-form custom data), filled in through the nested Builder. Callers chain the Builder setters
 * and then call build. The constructor copies each Builder field once, through the Builder's
 * static accessors. Later changes to the Builder do not reach an object already built, so one
 * Builder can produce several settings objects.
 */
package com.tornerel.tax.core;

public final class TaxAdSettings {

    /**
     * The fields are public and not final, so a built object can still be changed directly; each
     * getter just returns its field.
     */
    public int adHeight;
    public String adType;
    public int adWidth;
    public String customData;
    public boolean mute;
    public int rewardedAd;

    /**
     * Reads every value at construction time; a null builder throws NullPointerException at the
     * first accessor call.
     */
    public TaxAdSettings(Builder builder) {
        this.adWidth = Builder.getAdWidth(builder);
        this.adHeight = Builder.getAdHeight(builder);
        this.mute = Builder.isMute(builder);
        this.rewardedAd = Builder.getRewardedAd(builder);
        this.customData = Builder.getCustomData(builder);
        this.adType = Builder.getAdType(builder);
    }

    public int getAdHeight() {
        return this.adHeight;
    }

    public String getAdType() {
        return this.adType;
    }

    public int getAdWidth() {
        return this.adWidth;
    }

    public String getCustomData() {
        return this.customData;
    }

    public int getRewardedAd() {
        return this.rewardedAd;
    }

    public boolean isMute() {
        return this.mute;
    }

    public static final class Builder {
        public String adType;
        public String customData;
        /**
         * Options left unset keep these defaults: zero size, zero rewarded value and not muted,
         * while ad type and custom data stay null.
         */
        public int rewardedAd = 0;
        public boolean mute = false;
        public int adWidth = 0;
        public int adHeight = 0;

        public TaxAdSettings build() {
            return new TaxAdSettings(this);
        }

        /**
         * Width and height are set together with no range check, so zero or negative sizes pass
         * through unchanged.
         */
        public Builder setBannerSize(int adWidth, int adHeight) {
            this.adWidth = adWidth;
            this.adHeight = adHeight;
            return this;
        }

        public static int getAdWidth(Builder builder) {
            return builder.adWidth;
        }

        public static int getAdHeight(Builder builder) {
            return builder.adHeight;
        }

        public static boolean isMute(Builder builder) {
            return builder.mute;
        }

        public static int getRewardedAd(Builder builder) {
            return builder.rewardedAd;
        }

        public static String getCustomData(Builder builder) {
            return builder.customData;
        }

        public static String getAdType(Builder builder) {
            return builder.adType;
        }

        public Builder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public Builder setRewardedAd(int rewardedAd) {
            this.rewardedAd = rewardedAd;
            return this;
        }

    }
}
