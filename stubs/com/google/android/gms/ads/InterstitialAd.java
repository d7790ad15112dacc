/*
 * Stand-in for Google Mobile Ads (see MobileAds): a full-screen ad that loads at once; showing it
 * logs it and closes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.mainThread.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Nothing is displayed here: show() calls onAdClosed at once instead of opening a full-screen
     * ad.
     */
    public void show() {
        loaded = false;
        Log.i("Ads", "interstitial shown: " + adUnitId);
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
