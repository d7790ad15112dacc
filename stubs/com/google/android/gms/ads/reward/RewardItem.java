/*
 * Stand-in for Google Mobile Ads (see MobileAds): the reward of a watched video.
 */
package com.google.android.gms.ads.reward;

/**
 * Empty here; Mobile Ads' RewardItem has getType and getAmount.
 */
public interface RewardItem {
}
