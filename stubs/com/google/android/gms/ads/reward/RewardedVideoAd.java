/*
 * Stand-in for Google Mobile Ads (see MobileAds): a rewarded video.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * Mobile Ads' RewardedVideoAd also has pause, resume and destroy.
 */
public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();
}
