/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: nothing is fetched, and
 * the ads load and play at once on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    static final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Completes on the next main-looper turn with an empty status; Mobile Ads initializes in the
     * background.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() { });
            }
        });
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;
            private boolean loaded;

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        loaded = true;
                        listener.onRewardedVideoAdLoaded();
                    }
                });
            }

            @Override
            public boolean isLoaded() {
                return loaded;
            }

            /** Plays the whole video and rewards the watcher. */
            @Override
            public void show() {
                // Every callback here fires in order before show() returns; Mobile Ads spreads
                // them over the video's playback.
                loaded = false;
                Log.i("Ads", "rewarded video played");
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() { });
                listener.onRewardedVideoAdClosed();
            }
        };
    }
}
