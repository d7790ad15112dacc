/*
 * Robolectric tests of the feed screen. Each test seeds Posts with post(), builds MainFeed through
 * setup and a short idle, then checks feed.posts, the bound rows, toasts, dialogs, alarms,
 * notifications and started intents. shown() lists usernames and also asserts that feed.posts is
 * newest first, so every list comparison checks order too. postAs() is the shared posting path:
 * open the post popup, switch its category and post. The dialog helpers act on the latest dialog,
 * so each step must open a dialog before pressing its buttons.
 */
package com.raldavex.yoclem.addnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The feed, posting, the reminder, adding someone, premium and the feed's links. */
public class FeedTest extends AppCase {

    /**
     * Seeds one post minutesAgo minutes old, for example 5 gives now minus 300000 ms. user_id is
     * "id-" plus the pseudo, so the post belongs to the signed-in account only when a test
     * rewrites user_id.
     */
    private void post(String pseudo, String gender, String category, Boolean vip, long minutesAgo) {
        Map<String, Object> post = new HashMap<>();
        post.put("pseudo", pseudo);
        post.put("user_id", "id-" + pseudo);
        post.put("age", "22");
        post.put("gender", gender);
        post.put("category", category);
        post.put("is_author_premium", vip);
        post.put("timestamp", new Date(System.currentTimeMillis() - minutesAgo * 60000));
        firestore.collection("Posts").add(post);
    }

    private static MainFeed feed() {
        return feed(Robolectric.buildActivity(MainFeed.class));
    }

    /**
     * The idle after setup lets the feed's first load finish before callers read posts.
     */
    private static MainFeed feed(ActivityController<MainFeed> controller) {
        MainFeed feed = controller.setup().get();
        idle();
        return feed;
    }

    private static List<String> shown(MainFeed feed) {
        List<String> names = new ArrayList<>();
        // Starting at Long.MAX_VALUE lets the first post pass; each later one must be no newer
        // than the one before.
        long previous = Long.MAX_VALUE;
        for (Post post : feed.posts) {
            assertTrue(post.getTimestamp().getTime() <= previous);
            previous = post.getTimestamp().getTime();
            names.add(post.getUsername());
        }
        return names;
    }

    private static int color(MainFeed feed, int id) {
        return ((TextView) feed.findViewById(id)).getCurrentTextColor();
    }

    private static PostViewHolder row(MainFeed feed, int position) {
        RecyclerView list = feed.findViewById(R.id.postRecyclerView);
        // Returns null for positions that are not laid out, so callers only ask for rows on
        // screen.
        return (PostViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Uses plain performClick, which skips click()'s shown and enabled check, then idles.
     */
    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void filtersShowTheNewestPostsOfEachGender() throws Exception {
        signedInUser("me", "20", "man");
        // Women are 1, 3, 5… minutes old and men 0, 2, 4, so the newest interleave as m0, w0, m1,
        // w1, m2, w2, and then only women follow. There are 35 posts, but All shows 25, ending at
        // w21 (3 men plus w0 to w21), while Women shows 30, so each filter has its own limit.
        for (int i = 0; i < 32; i++) {
            post("w" + i, "woman", "1", null, 2 * i + 1);
        }
        for (int i = 0; i < 3; i++) {
            post("m" + i, "man", "2", null, 2 * i);
        }
        MainFeed feed = feed();
        int yellow = feed.getResources().getColor(R.color.yellowSnap);
        int white = feed.getResources().getColor(R.color.white);

        List<String> all = shown(feed);
        assertEquals(25, all.size());
        assertEquals(List.of("m0", "w0", "m1", "w1", "m2", "w2", "w3"), all.subList(0, 7));
        assertEquals("w21", all.get(24));

        // The chosen filter turns yellow and the previous one white again.
        click(feed, R.id.tv_women);
        List<String> women = shown(feed);
        assertEquals(30, women.size());
        assertEquals("w0", women.get(0));
        assertEquals("w29", women.get(29));
        assertEquals(yellow, color(feed, R.id.tv_women));
        assertEquals(white, color(feed, R.id.tv_all));

        click(feed, R.id.tv_men);
        assertEquals(List.of("m0", "m1", "m2"), shown(feed));
        assertEquals(yellow, color(feed, R.id.tv_men));
        assertEquals(white, color(feed, R.id.tv_women));

        // SwipeRefreshLayout has no public way to fire its listener, so the private field is read
        // by reflection to trigger a refresh the way a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(feed.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        idle();
        // A refresh returns to All: the same 25 posts as at first, with the All label highlighted.
        assertEquals(all, shown(feed));
        assertEquals(yellow, color(feed, R.id.tv_all));
        assertEquals(white, color(feed, R.id.tv_men));

        ((RecyclerView) feed.findViewById(R.id.postRecyclerView)).scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(feed.findViewById(R.id.fab_addpost).isShown());
        click(feed, R.id.tv_women);
        assertEquals("Please stop scrolling", toast());
        assertEquals(25, feed.posts.size());
    }

    @Test
    public void rowsShowTheAuthorAndThePost() {
        signedInUser("me", "20", "man");
        // A VIP post in category 3, made 5 minutes ago: its row shows age with a suffix, the
        // category glyph, relative time, the boy glyph and the VIP background.
        post("vipman", "man", "3", true, 5);
        post("plainwoman", "woman", "1", null, 10);
        MainFeed feed = feed();

        PostViewHolder vip = row(feed, 0);
        assertEquals("vipman", vip.postText.getText().toString());
        assertEquals("22yo ", vip.ageText.getText().toString());
        assertEquals("\uD83D\uDD25", vip.reactionText.getText().toString());
        assertEquals("5 minutes ago", vip.timeText.getText().toString());
        assertEquals("\uD83D\uDC66", vip.genderText.getText().toString());
        assertEquals(R.drawable.cell_background_vip, shadowOf(vip.cellLayout.getBackground()).getCreatedFromResId());

        PostViewHolder plain = row(feed, 1);
        assertEquals("\uD83C\uDF51", plain.reactionText.getText().toString());
        assertEquals("\uD83D\uDC67", plain.genderText.getText().toString());
        assertEquals(R.drawable.cell_background, shadowOf(plain.cellLayout.getBackground()).getCreatedFromResId());

        // Rebuilds the feed under the French locale to check that the age suffix is localised;
        // finally restores the default so later tests keep the device locale.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            MainFeed french = feed();
            assertEquals("22 ans ", row(french, 0).ageText.getText().toString());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void rowsKeepTheirAuthorsBackgroundAfterScrolling() {
        signedInUser("me", "20", "man");
        // Posts with i%10 below 2 are VIP (p0, p1, p10, p11, p20, p21). After a long scroll, each
        // visible row must carry the background that matches its own post, so recycled rows cannot
        // keep an earlier author's.
        for (int i = 0; i < 30; i++) {
            post("p" + i, "woman", "1", i % 10 < 2, i);
        }
        MainFeed feed = feed();
        RecyclerView list = feed.findViewById(R.id.postRecyclerView);
        list.scrollBy(0, 5000);
        idle();
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            PostViewHolder row = (PostViewHolder) list.getChildViewHolder(list.getChildAt(i));
            boolean vip = feed.posts.get(row.getAdapterPosition()).getVip();
            assertEquals(vip ? R.drawable.cell_background_vip : R.drawable.cell_background,
                    shadowOf(row.cellLayout.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void deniedPostReadsSayErrorKeepTheFeedAndFreeThePostButton() {
        signedInUser("me", "20", "man");
        post("alice", "woman", "4", null, 1);
        MainFeed feed = feed();
        // Only Posts reads are denied, and only after the first load, so alice remains from that
        // load.
        firestore.setReadsDeniedForTesting("Posts");
        // Every filter, All included, must report the failure and keep the old list.
        for (int category : new int[] {R.id.tv_women, R.id.tv_men, R.id.tv_all}) {
            click(feed, category);
            assertEquals("Error", toast());
            assertEquals(List.of("alice"), shown(feed));
        }

        // Posting first deletes the user's old post, which needs a read, so it fails with that
        // toast and leaves the button enabled with no animation running.
        click(feed, R.id.fab_addpost);
        press(dialog(), R.id.post_btn);
        assertEquals("Error Deleting old post", toast());
        View button = dialog().findViewById(R.id.post_btn);
        assertTrue(button.isEnabled());
        assertNull(button.getAnimation());
    }

    @Test
    public void userWithoutGenderIsSentToProfileSetup() {
        signedInUser("me", "20", null);
        // A Users document without a gender sends the feed straight to profile setup.
        feed();
        assertEquals(SetupProfileActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    private static MainFeed postAs(ActivityController<MainFeed> controller) {
        MainFeed feed = feed(controller);
        click(feed, R.id.fab_addpost);
        Dialog popup = dialog();
        assertTrue(popup.isShowing());
        // The popup opens with friends selected; tapping views moves the indicator, and a post
        // sent this way gets category "2".
        assertEquals(View.VISIBLE, popup.findViewById(R.id.view_friends).getVisibility());
        press(popup, R.id.tv_views);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.view_views).getVisibility());
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.view_friends).getVisibility());
        press(popup, R.id.post_btn);
        return feed;
    }

    @Test
    public void postingReplacesTheOldPostAndStartsTheCountdown() {
        String uid = signedInUser("me", "20", "man");
        post("me", "man", "1", null, 90);
        // Points the seeded 90-minute-old post at the signed-in uid, so posting must remove it;
        // afterwards exactly one post with that uid remains.
        firestore.collection("Posts").document(firestore.collection("Posts").get().getResult().iterator().next().getId())
                .set(Map.of("user_id", uid), com.google.firebase.firestore.SetOptions.merge());

        MainFeed feed = postAs(Robolectric.buildActivity(MainFeed.class));

        assertEquals("Post Uploaded with success", toast());
        List<DocumentSnapshot> mine = new ArrayList<>();
        for (DocumentSnapshot post : firestore.collection("Posts").whereEqualTo("user_id", uid).get().getResult()) {
            mine.add(post);
        }
        assertEquals(1, mine.size());
        DocumentSnapshot post = mine.get(0);
        assertEquals("me", post.getString("pseudo"));
        assertEquals("20", post.getString("age"));
        assertEquals("man", post.getString("gender"));
        assertEquals("2", post.getString("category"));
        assertEquals(Boolean.FALSE, post.getBoolean("is_author_premium"));
        // The timestamp must fall within the last minute, set at posting time.
        assertTrue(System.currentTimeMillis() - post.getDate("timestamp").getTime() < 60000);
        assertEquals(List.of("me"), shown(feed));

        View button = dialog().findViewById(R.id.post_btn);
        TextView countdown = dialog().findViewById(R.id.tv_countdown);
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The countdown starts at one hour; the pattern also allows 59:5x for the seconds the test
        // itself took.
        assertTrue(countdown.getText().toString().matches("(1:00:00|59:5\\d)"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(feed.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The alarm is one hour (3600000 ms) ahead on the elapsed-time clock, give or take 5
        // seconds.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() - 3600000) < 5000);
    }

    @Test
    public void countdownIsRestoredAfterStopAndStart() {
        signedInUser("me", "20", "man");
        ActivityController<MainFeed> controller = Robolectric.buildActivity(MainFeed.class);
        postAs(controller);
        View button = dialog().findViewById(R.id.post_btn);
        // After stop and start, the countdown must come back and still keep the button disabled.
        controller.pause().stop();

        controller.start().resume();
        assertFalse(button.isEnabled());
        assertTrue(((TextView) dialog().findViewById(R.id.tv_countdown)).getText().toString().matches("(1:00:00|59:5\\d)"));

        controller.pause().stop();
        // An endTime one second in the past makes the restart treat the wait as over, so the
        // button is enabled and the countdown hidden.
        controller.get().getSharedPreferences("prefs", 0).edit().putLong("endTime", System.currentTimeMillis() - 1000).commit();
        controller.start().resume();
        assertTrue(button.isEnabled());
        assertEquals(View.INVISIBLE, dialog().findViewById(R.id.tv_countdown).getVisibility());
    }

    @Test
    public void postingNeedsANetworkAndAProfile() {
        signedInUser(null, null, null);
        MainFeed feed = feed();
        ConnectivityManager connectivity = feed.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the tap only shows a toast and opens no dialog; the saved network
        // is put back afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(feed, R.id.fab_addpost);
        assertEquals("Ooops! No WiFi/Mobile Networks Connected!", toast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(feed, R.id.fab_addpost);
        // A Users document with no fields cannot post: the error toast appears, the button stays
        // enabled and Posts stays empty.
        press(dialog(), R.id.post_btn);
        assertEquals("Error posting your post", toast());
        assertTrue(dialog().findViewById(R.id.post_btn).isEnabled());
        assertFalse(firestore.collection("Posts").get().getResult().iterator().hasNext());
    }

    @Test
    public void reminderNotificationOpensTheFeed() throws Exception {
        signedInUser("me", "20", "man");
        MainFeed feed = postAs(Robolectric.buildActivity(MainFeed.class));
        // Fires the scheduled alarm's PendingIntent directly instead of advancing the clock an
        // hour.
        shadowOf(feed.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        idle();

        List<Notification> notifications = shadowOf(feed.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("personal_notifications", notification.getChannelId());
        assertEquals("You can post again on AddNow !", shadowOf(notification).getContentText().toString());
        assertEquals(MainFeed.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void addingSomeoneCopiesTheUsernameAndOpensTheAddPage() {
        signedInUser("me", "20", "man");
        post("alice", "woman", "4", null, 1);
        MainFeed feed = feed();

        row(feed, 0).openButton.performClick();
        // The add button copies the author's username to the clipboard and starts a VIEW intent
        // for their add page.
        press(dialog(), R.id.btn_openSnap);
        ClipboardManager clipboard = feed.getSystemService(ClipboardManager.class);
        assertEquals("alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent add = nextIntent();
        assertEquals(Intent.ACTION_VIEW, add.getAction());
        assertEquals("https://www.snapchat.com/add/alice", add.getDataString());

        row(feed, 0).openButton.performClick();
        // Watching the ad shows the reward toast, reopens a dialog that has the add button and
        // sets unlockState to 0.
        press(dialog(), R.id.btn_watchAd);
        assertEquals(feed.getString(R.string.reward_toast), toast());
        assertNotNull(dialog().findViewById(R.id.btn_openSnap));
        assertEquals(0, feed.adapter.unlockState);
    }

    @Test
    public void everyThirdOpenAsksForAnAdUnlessVip() {
        signedInUser("me", "20", "man");
        post("alice", "woman", "4", null, 1);
        MainFeed feed = feed();
        View open = row(feed, 0).openButton;

        // Dismissing the first dialog leaves unlockState at 2. From there, the steps copied, ad,
        // copied, copied, ad show that every third open hides the add button until an ad is
        // watched.
        open.performClick();
        press(dialog(), R.id.btn_dismiss);
        assertEquals(2, feed.adapter.unlockState);
        String[] expected = {"copied", "ad", "copied", "copied", "ad"};
        for (String step : expected) {
            if (step.equals("ad")) {
                open.performClick();
                assertNull(dialog().findViewById(R.id.btn_openSnap));
                press(dialog(), R.id.btn_watchAd);
            } else {
                open.performClick();
            }
            press(dialog(), R.id.btn_openSnap);
        }

        // Even with unlockState set to 3, a VIP adapter's dialog still offers the add button.
        PostAdapter vip = new PostAdapter(feed, feed.posts, true);
        vip.unlockState = 3;
        ((RecyclerView) feed.findViewById(R.id.postRecyclerView)).setAdapter(vip);
        idle();
        row(feed, 0).openButton.performClick();
        assertNotNull(dialog().findViewById(R.id.btn_openSnap));
    }

    @Test
    public void premiumIsOfferedToOthersAndSparesThemAds() {
        String uid = signedInUser("me", "20", "man");
        MainFeed feed = feed();
        View banner = feed.findViewById(R.id.viewBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A user who is not premium sees a banner whose first child is an AdView.
        assertTrue(((android.view.ViewGroup) banner).getChildAt(0) instanceof AdView);

        click(feed, R.id.tv_women);
        // Three seconds lets the delayed interstitial after a filter change run; it is detected
        // through its log line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(logged("Ads", "interstitial shown: YOUR_CATEGORY_INTERSTITIAL_AD_UNIT_ID"));

        click(feed, R.id.ivPremium);
        Dialog premium = dialog();
        assertTrue(premium.isShowing());
        // An unpaid purchase fails with the error toast; once the store pays, the same button
        // marks the user premium and hides the banner.
        press(premium, R.id.btnPremiumPopup);
        assertEquals("Ooops, Error...", toast());

        Purchases.setStorePaysForTesting(true);
        press(premium, R.id.btnPremiumPopup);
        assertEquals(Boolean.TRUE, user(uid).get("isPremium"));
        assertEquals(View.GONE, banner.getVisibility());

        // Clearing the logs means the check below sees only what the premium feed logs.
        ShadowLog.clear();
        MainFeed premiumFeed = feed();
        assertEquals(View.GONE, premiumFeed.findViewById(R.id.viewBanner).getVisibility());
        click(premiumFeed, R.id.ivPremium);
        press(dialog(), R.id.btnPremiumPopup);
        assertEquals("You are already premium !", toast());
        click(premiumFeed, R.id.tv_men);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(logged("Ads", "interstitial shown: YOUR_CATEGORY_INTERSTITIAL_AD_UNIT_ID"));

        click(premiumFeed, R.id.fab_addpost);
        press(dialog(), R.id.post_btn);
        // Premium posters wait one minute instead of an hour, so the countdown reads 01:00 or
        // 00:5x.
        assertTrue(((TextView) dialog().findViewById(R.id.tv_countdown)).getText().toString().matches("0(1:00|0:5\\d)"));
    }

    @Test
    public void feedLinksOpenTheirPages() {
        signedInUser("me", "20", "man");
        MainFeed feed = feed();
        ImageView instagram = feed.findViewById(R.id.iv_instalogo);
        // The icon starts as instawhite_notif and becomes instawhite after the tap; a fresh feed
        // also shows instawhite, so the change outlives the activity.
        assertEquals(R.drawable.instawhite_notif, shadowOf(instagram.getDrawable()).getCreatedFromResId());
        click(feed, R.id.iv_instalogo);
        assertEquals("http://instagram.com/_u/example_profile", nextIntent().getDataString());
        assertEquals(R.drawable.instawhite, shadowOf(instagram.getDrawable()).getCreatedFromResId());
        ImageView again = feed().findViewById(R.id.iv_instalogo);
        assertEquals(R.drawable.instawhite, shadowOf(again.getDrawable()).getCreatedFromResId());

        // The remaining links each start one intent: the app's add page, the store rating page and
        // the settings screen.
        click(feed, R.id.FabAddUs);
        assertEquals("https://www.snapchat.com/add/example_user", nextIntent().getDataString());
        click(feed, R.id.fabRateUs);
        assertEquals("market://details?id=com.raldavex.yoclem.addnow", nextIntent().getDataString());
        click(feed, R.id.settings_image);
        assertEquals(SettingsActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
