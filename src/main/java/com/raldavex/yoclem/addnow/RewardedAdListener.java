/*
 * Receives rewarded-video events for the ad that WatchAdClickListener loads and acts on two of
 * them. It shows the ad once loaded, and on a reward it opens the copied dialog for the same post
 * and resets the adapter's unlock count.
 */
package com.raldavex.yoclem.addnow;

import android.widget.Toast;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class RewardedAdListener implements RewardedVideoAdListener {
    final WatchAdClickListener watchAdClickListener;

    RewardedAdListener(WatchAdClickListener watchAdClickListener) {
        this.watchAdClickListener = watchAdClickListener;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * A failed load does nothing, so unlockState stays at 3 and the next open click shows the ad
     * dialog again.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (watchAdClickListener.adapter.rewardedAd.isLoaded()) {
            watchAdClickListener.adapter.rewardedAd.show();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * The reset runs after the dialog is shown, so opening the link from that dialog takes the
     * count from 0 to 1.
     */
    @Override
    public void onRewarded(final RewardItem rewardItem) {
        // display view ad toast
        Toast.makeText(watchAdClickListener.context, R.string.reward_toast, Toast.LENGTH_LONG).show();

        // display the copied dialog
        watchAdClickListener.adapter.showCopiedDialog(watchAdClickListener.context, R.style.DialogSlide, watchAdClickListener.position);

        // lock it
        watchAdClickListener.adapter.unlockState = 0;
    }


}
