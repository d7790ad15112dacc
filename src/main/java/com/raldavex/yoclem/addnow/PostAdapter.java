/*
 * Binds each Post to a feed row and, for non-VIP users, puts a rewarded ad in front of every few
 * opened add links. A click on a row's open button shows either the copied dialog or the ad
 * dialog, chosen from the vip flag and unlockState. Opening from the copied dialog copies the
 * username, launches the add link and counts up unlockState. The ad dialog hands off to
 * WatchAdClickListener, whose RewardedAdListener later shows the copied dialog and resets the
 * count. addDialog, rewardedAd, analytics and unlockState are shared with those two classes.
 */
package com.raldavex.yoclem.addnow;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PostAdapter extends RecyclerView.Adapter<PostViewHolder> {

    /**
     * Supplies the context for inflation and analytics, and starts the add-link activity.
     */
    MainFeed mainFeed;
    FirebaseAnalytics analytics;
    /**
     * Adapter-wide VIP flag; the click check treats null the same as false.
     */
    private Boolean vip;
    ArrayList<Post> posts;

    /**
     * Package-visible so WatchAdClickListener can dismiss it; each showAdDialog call replaces it
     * with a new dialog.
     */
    Dialog addDialog;
    private Button dismissButton, openSnapButton, watchAdButton;
    private Dialog copiedDialog;

    /**
     * Set by WatchAdClickListener before loading, and read by RewardedAdListener to show the ad
     * once it has loaded.
     */
    com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    /**
     * Starting at 2, a non-VIP user's first opened link makes it 3, so the very next open click
     * shows the ad dialog. After the reward it restarts from 0, which allows three opens before
     * the next ad.
     */
    int unlockState;

    public PostAdapter(MainFeed mainFeed, ArrayList<Post> posts, Boolean vip) {
        this.mainFeed = mainFeed;
        this.posts = posts;
        this.vip = vip;

        // rules
        //  - each opened post increments unlockState
        //  - when unlockState is 3 a non-VIP user has to watch an ad, which resets it to 0

        unlockState = 2;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // analytics is assigned here, before any bind can attach a click handler that logs to it.
        analytics = FirebaseAnalytics.getInstance(mainFeed.getBaseContext());

        View view = LayoutInflater.from(mainFeed.getBaseContext()).inflate(R.layout.post_item, viewGroup, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PostViewHolder postViewHolder, final int position) {
        // Every bind reads the post at the holder's current adapter position. getReaction() and
        // getGender() must not be null, since equals is called on them. Reaction codes "1" to "4"
        // pick an emoji; other codes clear the text, as a recycled row may still hold one.
        postViewHolder.postText.setText(posts.get(postViewHolder.getAdapterPosition()).getUsername());

        // Only a French device language gets the French suffix: an age of 19 shows as "19 ans "
        // there and as "19yo " elsewhere.
        if (Locale.getDefault().getLanguage().equals("fr")) {
            postViewHolder.ageText.setText(posts.get(postViewHolder.getAdapterPosition()).getAge() + " ans ");
        } else {
            postViewHolder.ageText.setText(posts.get(postViewHolder.getAdapterPosition()).getAge() + "yo ");
        }

        // reaction
        if (posts.get(postViewHolder.getAdapterPosition()).getReaction().equals("1")) {
            // peach
            postViewHolder.reactionText.setText("\uD83C\uDF51");

        } else if (posts.get(postViewHolder.getAdapterPosition()).getReaction().equals("2")) {
            // eyes
            postViewHolder.reactionText.setText("\uD83D\uDC40");

        } else if (posts.get(postViewHolder.getAdapterPosition()).getReaction().equals("3")) {
            // on fire
            postViewHolder.reactionText.setText("\uD83D\uDD25");

        } else if (posts.get(postViewHolder.getAdapterPosition()).getReaction().equals("4")) {
            // party
            postViewHolder.reactionText.setText("\uD83C\uDF89");
        } else {
            postViewHolder.reactionText.setText("");
        }

        // date
        if (posts.get(postViewHolder.getAdapterPosition()).getTimestamp() != null) {
            // Shown as relative time in French or English to match the device language. A null
            // timestamp clears the time text.
            Date timestamp = posts.get(postViewHolder.getAdapterPosition()).getTimestamp();
            // The timestamp is passed as epoch milliseconds, which TimeAgo turns into a phrase
            // relative to the current time.
            long utc = timestamp.getTime();

            Locale locale;
            // Every device language other than French falls back to the English messages.
            if (Locale.getDefault().getLanguage().equals("fr")) {
                locale = Locale.forLanguageTag("fr");
                com.github.marlonlom.utilities.timeago.TimeAgoMessages messages = new com.github.marlonlom.utilities.timeago.TimeAgoMessages.Builder().withLocale(locale).build();
                String timeAgo = com.github.marlonlom.utilities.timeago.TimeAgo.using(utc, messages);
                postViewHolder.timeText.setText(timeAgo);

            } else {
                locale = Locale.forLanguageTag("en");
                com.github.marlonlom.utilities.timeago.TimeAgoMessages messages = new com.github.marlonlom.utilities.timeago.TimeAgoMessages.Builder().withLocale(locale).build();
                String timeAgo = com.github.marlonlom.utilities.timeago.TimeAgo.using(utc, messages);
                postViewHolder.timeText.setText(timeAgo);
            }
        } else {
            postViewHolder.timeText.setText("");
        }

        // background
        if (posts.get(postViewHolder.getAdapterPosition()).getVip() == null
                || !posts.get(postViewHolder.getAdapterPosition()).getVip()) {
            // A missing or false vip flag gives the plain background and true gives the VIP one.
            postViewHolder.cellLayout.setBackgroundResource(R.drawable.cell_background);
        } else {
            postViewHolder.cellLayout.setBackgroundResource(R.drawable.cell_background_vip);
        }

        // gender emoji
        if (posts.get(postViewHolder.getAdapterPosition()).getGender().equals("man")) {
            // The expected values are the same strings SetupProfileActivity stores as gender; any
            // other value leaves the emoji blank.
            postViewHolder.genderText.setText("\uD83D\uDC66");

        } else if (posts.get(postViewHolder.getAdapterPosition()).getGender().equals("woman")) {
            postViewHolder.genderText.setText("\uD83D\uDC67");
        } else {
            postViewHolder.genderText.setText("");
        }

        // Captured once per bind, so the dialogs later look up the post with posts.get(postIndex)
        // rather than the holder's position at click time.
        final int postIndex = postViewHolder.getAdapterPosition();
        postViewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // log to firebase analytics
                analytics.logEvent("click_btn_addsnap", null);

                /*
                 - VIP -> display copied dialog
                 - State == 3 -> display ad dialog
                 - State != 3 -> display copied dialog
                *  */

                if ((vip != null && vip) || (unlockState != 3)) {
                    // A null vip counts as non-VIP. A VIP user never sees the ad, and a non-VIP
                    // user sees it only when the count is exactly 3.
                    showCopiedDialog(v.getContext(), R.style.DialogSlide, postIndex);

                } else {
                    showAdDialog(v.getContext(), R.style.DialogSlide, postIndex);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor, which is held by reference
        // rather than copied.
        return posts.size();
    }

    /**
     * Opens the ad prompt. The position travels through WatchAdClickListener to
     * RewardedAdListener, so the reward opens the copied dialog for the same post.
     */
    public void showAdDialog(Context context, int animationSource, int position) {
        addDialog = new Dialog(context);
        addDialog.setContentView(R.layout.popup_add);
        addDialog.getWindow().getAttributes().windowAnimations = animationSource;
        // A transparent window background lets the popup layout draw its own shape instead of the
        // default dialog frame.
        addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addDialog.show();

        // The lookup works because setContentView has already inflated the popup layout into the
        // dialog.
        watchAdButton = addDialog.findViewById(R.id.btn_watchAd);
        watchAdButton.setOnClickListener(new WatchAdClickListener(this, context, position));
    }

    /**
     * Shown both from a row click and from RewardedAdListener after a reward. Each call builds a
     * new dialog and stores it in copiedDialog, which both button handlers dismiss.
     */
    public void showCopiedDialog(Context context, int animationSource, final int position) {
        copiedDialog = new Dialog(context);
        copiedDialog.setContentView(R.layout.popup_username_copied);
        copiedDialog.getWindow().getAttributes().windowAnimations = animationSource;
        copiedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        copiedDialog.show();

        dismissButton = copiedDialog.findViewById(R.id.btn_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copiedDialog.dismiss();
            }
        });

        openSnapButton = copiedDialog.findViewById(R.id.btn_openSnap);
        openSnapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copiedDialog.dismiss();

                // log to firebase analytics
                analytics.logEvent("click_btn_dialog_gotosnap", null);

                // copy the username to clipboard
                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The username goes to the clipboard before the link opens, so it is still there
                // once the add page is showing.
                ClipData clip = ClipData.newPlainText("label", posts.get(position).getUsername());
                clipboard.setPrimaryClip(clip);

                // open the snapchat app or webview
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.snapchat.com/add/" + posts.get(position).getUsername()));
                // The system chooses which app handles the add link. The count rises only on this
                // button, so closing the dialog with dismiss does not bring the next ad any
                // closer.
                mainFeed.startActivity(browserIntent);

                // count the opened post
                unlockState++;
            }
        });
    }
}
