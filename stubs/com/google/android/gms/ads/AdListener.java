/*
 * Stand-in for Google Mobile Ads (see MobileAds): hears when an interstitial closes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Mobile Ads' AdListener also has load, open and click callbacks.
     */
    public void onAdClosed() {
    }
}
