/*
 * Handles the ad dialog's watch button for one post: it closes the dialog, logs the click, shows a
 * loading toast, then loads a rewarded video whose events go to a RewardedAdListener built on this
 * object. That listener reads adapter, context and position back from here to show the ad and to
 * open the copied dialog for the same post.
 */
package com.raldavex.yoclem.addnow;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class WatchAdClickListener implements View.OnClickListener {
    final PostAdapter adapter;
    final Context context;
    final int position;

    WatchAdClickListener(PostAdapter postAdapter, Context context, int position) {
        this.adapter = postAdapter;
        this.context = context;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // dismiss the ad dialog
        adapter.addDialog.dismiss();

        // log to firebase analytics
        adapter.analytics.logEvent("click_btn_watch_video", null);

        // show loading toast
        Toast.makeText(context, "⌛ Video is loading ⌛", Toast.LENGTH_SHORT).show();

        // instantiate the rewarded ad
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                Log.d("ADMOB", "Initialized with success");
            }
        });
        // The ad instance is stored in the adapter so RewardedAdListener can reach it. loadAd runs
        // without waiting for the initialization callback, which only logs.
        adapter.rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        adapter.rewardedAd.setRewardedVideoAdListener(new RewardedAdListener(this));
        adapter.rewardedAd.loadAd("YOUR_ADMOB_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }
}
