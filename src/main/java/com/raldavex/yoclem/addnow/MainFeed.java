/*
 * Runs the main feed screen: it loads the newest documents from the Firestore "Posts" collection
 * into a RecyclerView, filters them by gender, lets the user publish one post through a dialog,
 * and then blocks posting behind a countdown. The countdown lasts one minute for premium users and
 * one hour for others, and an alarm broadcast is set for the same moment. Premium state comes from
 * three places: RevenueCat purchaser info, the local "subs" preference, and the "isPremium" field
 * of the user's Firestore document. The cached isPremium field feeds the post adapter, the post
 * map and the timer length. onCreate must run first, because it creates the dialogs, the post
 * button, the countdown views, the alarm objects and the posts list that every other method uses.
 * onStop saves the timer state to the "prefs" preferences and onStart restores it.
 */
package com.raldavex.yoclem.addnow;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class MainFeed extends AppCompatActivity {

    /**
     * postButton lives inside postDialog and premiumPopupButton inside premiumDialog, so both stay
     * null until onCreate sets those dialogs' content views and looks them up.
     */
    Button postButton, premiumPopupButton;
    TextView friendsPlusText, streaksText, countdownText, friendsText, viewsText, menText, womenText, allText, preventionText;
    View friendsPlusView, streaksView, viewsView, friendsView;

    /**
     * Category code picked in the post dialog: 1 for the friends-plus tab, 2 for views, 3 for
     * streaks and 4 for friends. 0 means nothing is picked; it is set after a successful post and
     * whenever the dialog is dismissed. The code is stored as a string in the post's "category"
     * field.
     */
    int selectedCategory;

    private ProgressBar progressBar;

    private FirebaseFirestore firestore;
    private InterstitialAd categoryAd, postAd;
    /**
     * Cached copy of the user document's "isPremium" field. It stays null until the Firestore read
     * in onCreate completes, and it is also null when the field is missing. For that reason the
     * premium checks test for null before unboxing.
     */
    private Boolean isPremium;

    private FirebaseAnalytics analytics;

    private AdView bannerAd;
    private View bannerView;

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    /**
     * A single list shared by all three loaders; each successful load clears and refills it, then
     * wraps it in a new adapter.
     */
    ArrayList<Post> posts;
    PostAdapter adapter;
    private Dialog postDialog;
    private ImageView settingsImage, instagramImage, premiumImage;
    private FloatingActionButton addUsFab, addPostFab, rateUsFab;
    /**
     * Filled by setOfferings from the getOfferings callback in onCreate; it stays null if that
     * call reports an error.
     */
    private Offerings offerings = null;


    /**
     * Registers the "personal_notifications" channel that notifications need on API 26 and later.
     * Registering an id that already exists leaves that channel in place, so calling this on every
     * onCreate does no harm.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "test";
            String description = "description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("personal_notifications", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Fetches at most 30 posts whose "gender" is "man", newest first by "timestamp", then replaces
     * the shown list with them.
     */
    private void loadMenPosts() {
        Task<QuerySnapshot> query = firestore.collection("Posts")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .whereEqualTo("gender", "man")
                .limit(30)
                .get();

        // The complete listener also runs when the query fails, which is why it checks
        // isSuccessful; the failure listener runs as well and shows the toast.
        query.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed query keeps the shown posts, and the failure listener says so.
                if (!task.isSuccessful()) {
                    return;
                }
                // Cleared only when the new posts are here, so two loads that overlap don't add up.
                if (posts.size() > 0) {
                    posts.clear();
                }
                // Each document becomes a Post built from the same fields the post button writes;
                // a missing field comes back null from getString, getDate or getBoolean.
                for (DocumentSnapshot document : task.getResult()) {
                    Post post = new Post(
                            document.getString("pseudo"),
                            document.getString("age"),
                            document.getDate("timestamp"),
                            document.getString("category"),
                            document.getString("gender"),
                            document.getBoolean("is_author_premium")
                    );
                    posts.add(post);
                }
                // A new adapter is built for each load and receives isPremium as it stands at that
                // moment. scheduleLayoutAnimation replays the list's entry animation, and the
                // progress bar shown by a swipe refresh is hidden only here, once data has
                // arrived.
                adapter = new PostAdapter(MainFeed.this, posts, isPremium);
                recyclerView.setAdapter(adapter);
                recyclerView.scheduleLayoutAnimation();
                progressBar.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();
            }
        });
        query.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(MainFeed.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as loadMenPosts, but filtered on "woman". The Post mapping must stay in step with
     * the other two loaders and with the fields the post button writes.
     */
    private void loadWomenPosts() {
        Task<QuerySnapshot> query = firestore.collection("Posts")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .whereEqualTo("gender", "woman")
                .limit(30)
                .get();

        query.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed query keeps the shown posts, and the failure listener says so.
                if (!task.isSuccessful()) {
                    return;
                }
                // Cleared only when the new posts are here, so two loads that overlap don't add up.
                if (posts.size() > 0) {
                    posts.clear();
                }
                for (DocumentSnapshot document : task.getResult()) {
                    Post post = new Post(
                            document.getString("pseudo"),
                            document.getString("age"),
                            document.getDate("timestamp"),
                            document.getString("category"),
                            document.getString("gender"),
                            document.getBoolean("is_author_premium")
                    );
                    posts.add(post);
                }
                adapter = new PostAdapter(MainFeed.this, posts, isPremium);
                recyclerView.setAdapter(adapter);
                recyclerView.scheduleLayoutAnimation();
                progressBar.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();
            }
        });
        query.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(MainFeed.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates a fresh AdView on each call. For a non-premium user it shows the viewBanner
     * container, adds the AdView to it and requests an ad; the cast needs viewBanner to be a
     * RelativeLayout in the layout. For a premium user only the container is hidden. It is called
     * with false when purchaser info shows no active subscription, and with true after a completed
     * purchase.
     */
    private void updateBannerAd(Boolean isPremium) {
        bannerAd = new AdView(getBaseContext());
        bannerView = findViewById(R.id.viewBanner);
        if (!isPremium) { // Show ads if NOT premium
            bannerView.setVisibility(View.VISIBLE);
            bannerAd.setVisibility(View.VISIBLE);

            bannerAd.setAdSize(AdSize.g);
            bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            ((RelativeLayout) bannerView).addView(bannerAd);

            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        } else if (isPremium) { // Hide the ads view if is premium
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads "isPremium" from Firestore at show time instead of using the cached field, so a
     * purchase made since the last read already suppresses the ad. The ad is shown only when the
     * field is false or missing and the interstitial has finished loading. The onAdClosed
     * listeners set in onCreate load the next ad.
     */
    private void showInterstitial(InterstitialAd ad) {
        firestore.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                Boolean isPremium = task.getResult().getBoolean("isPremium");

                if (isPremium == null || !isPremium) {
                    if (ad.isLoaded()) {
                        ad.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
            }
        });

    }

    /**
     * Premium purchase dialog; its content view and button are set up in onCreate.
     */
    private Dialog premiumDialog;

    // Timer
    private CountDownTimer countDownTimer;
    /**
     * True while a post lock is counting down. updateButtons reads it to enable or disable
     * posting, and onStop persists it.
     */
    private boolean timerRunning;
    /**
     * Full length of the current lock in milliseconds; saved and restored with the other timer
     * fields.
     */
    private long startTimeMillis;
    /**
     * Milliseconds left in the lock; it must be set before startTimer is called, because
     * startTimer counts down from it.
     */
    private long millisLeft;
    /**
     * Wall-clock time, from System.currentTimeMillis, at which the lock ends. It is saved in
     * onStop so that onStart can work out how much time is left after the activity was away.
     */
    private long endTime;

    // Setup an Alarm
    private AlarmManager alarmManager;
    /**
     * Broadcast to AlarmReciver, scheduled when a post succeeds, so that something fires when the
     * lock ends even if this screen is gone.
     */
    private PendingIntent alarmIntent;

    /**
     * Works out endTime from the current millisLeft, so a lock of 3,600,000 ms started at time T
     * ends at T + 3,600,000. It then ticks once per second and marks the lock as running. When the
     * countdown finishes, timerRunning goes back to false and the post button is enabled again.
     */
    private void startTimer() {
        endTime = System.currentTimeMillis() + millisLeft;

        countDownTimer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisLeft) {
                // Qualified with MainFeed.this because the tick parameter has the same name as the
                // field; the field is what onStop saves.
                MainFeed.this.millisLeft = millisLeft;
                updateTimerText();
            }

            @Override
            public void onFinish() {
                timerRunning = false;
                updateButtons();
            }
        }.start();

        timerRunning = true;
        updateButtons();
    }

    /**
     * Splits millisLeft into whole hours, minutes and seconds. For example, 3,725,000 ms is 3725
     * s: 1 hour, 125/60 = 2 minutes and 3725%60 = 5 seconds, shown as "1:02:05". Without hours,
     * 59,000 ms is shown as "00:59".
     */
    private void updateTimerText() {
        long millis;
        int hours, minutes, seconds;
        millis = millisLeft;
        hours = (int) (millis / 1000) / 3600;
        minutes = (int) ((millis / 1000) % 3600) / 60;
        seconds = (int) (millis / 1000) % 60;

        String timeLeftFormatted;
        if (hours > 0) {
            timeLeftFormatted = String.format(Locale.getDefault(),
                    "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            timeLeftFormatted = String.format(Locale.getDefault(),
                    "%02d:%02d", minutes, seconds);
        }
        countdownText.setText(timeLeftFormatted);
    }

    /**
     * The post button and the two lock texts follow timerRunning only. The upload flow also
     * disables the button on its own while a post is in flight.
     */
    private void updateButtons() {
        if (timerRunning) {
            // Disable the button and show the countdown and the text
            postButton.setEnabled(false);
            countdownText.setVisibility(View.VISIBLE);
            preventionText.setVisibility(View.VISIBLE);
        } else {
            postButton.setEnabled(true);
            countdownText.setVisibility(View.INVISIBLE);
            preventionText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up the four category tabs and their highlight views in postDialog's content on every
     * call. It resets the selection to friends, re-registers the tab and post-button listeners,
     * then shows the dialog with the window animation given by style_id. Because each call
     * replaces the post button's listener, only one upload handler is ever attached.
     */
    public void showPostDialog(int style_id) {
        // PopUp creation
        friendsView = postDialog.findViewById(R.id.view_friends);
        viewsView = postDialog.findViewById(R.id.view_views);
        streaksView = postDialog.findViewById(R.id.view_streaks);
        friendsPlusView = postDialog.findViewById(R.id.view_friendsplus);

        friendsPlusText = postDialog.findViewById(R.id.tv_friendsplus);
        viewsText = postDialog.findViewById(R.id.tv_views);
        streaksText = postDialog.findViewById(R.id.tv_streaks);
        friendsText = postDialog.findViewById(R.id.tv_friends);


        // Set friends category as default for start
        friendsPlusView.setVisibility(View.INVISIBLE);
        viewsView.setVisibility(View.INVISIBLE);
        streaksView.setVisibility(View.INVISIBLE);
        friendsView.setVisibility(View.VISIBLE);

        // Friends is preselected, so a user who never taps a tab still posts with category 4.
        selectedCategory = 4;

        // Categories selector checks
        friendsPlusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendsPlusView.setVisibility(View.VISIBLE);
                viewsView.setVisibility(View.INVISIBLE);
                streaksView.setVisibility(View.INVISIBLE);
                friendsView.setVisibility(View.INVISIBLE);

                selectedCategory = 1;
            }
        });

        viewsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendsView.setVisibility(View.INVISIBLE);
                viewsView.setVisibility(View.VISIBLE);
                streaksView.setVisibility(View.INVISIBLE);
                friendsPlusView.setVisibility(View.INVISIBLE);

                selectedCategory = 2;
            }
        });

        streaksText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendsView.setVisibility(View.INVISIBLE);
                viewsView.setVisibility(View.INVISIBLE);
                streaksView.setVisibility(View.VISIBLE);
                friendsPlusView.setVisibility(View.INVISIBLE);

                selectedCategory = 3;
            }
        });

        friendsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendsPlusView.setVisibility(View.INVISIBLE);
                viewsView.setVisibility(View.INVISIBLE);
                streaksView.setVisibility(View.INVISIBLE);
                friendsView.setVisibility(View.VISIBLE);

                selectedCategory = 4;
            }
        });

        // The transparent window background lets the popup layout's own shape show;
        // windowAnimations is set before show so the opening uses it.
        postDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        postDialog.getWindow().getAttributes().windowAnimations = style_id;

        postDialog.show();

        /* PopIn btn setup */
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ConnectivityChecker cc = ConnectivityChecker.getInstance(getApplicationContext());
                if (cc.isConnected()) {


                    postButton.setEnabled(false);
                    firestore.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // When the profile read fails, the button is re-enabled so the user
                            // can try again.
                            if (!task.isSuccessful()) {
                                postButton.setEnabled(true);
                                return;
                            }
                            final String pseudo = task.getResult().getString("pseudo");
                            final String age = task.getResult().getString("age");
                            final String gender = task.getResult().getString("gender");

                            // The category is captured as text at this point, so a selection of 3
                            // is stored as "3".
                            final String category = String.valueOf(selectedCategory);

                            // Separately refreshes the cached isPremium from the same document;
                            // the post map below reads the field as it stands when the posts query
                            // completes.
                            firestore.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (!task.isSuccessful()) {
                                        return;
                                    }
                                    isPremium = task.getResult().getBoolean("isPremium");
                                }
                            });

                            if (selectedCategory == 1 || selectedCategory == 2 || selectedCategory == 3 || selectedCategory == 4) {

                                // Alpha goes from 1 to 0 over 150 ms, reverses and repeats without
                                // end, which makes the button blink. Every outcome of the upload
                                // below calls clearAnimation to stop it.
                                Animation anim = new AlphaAnimation(1.00f, 0.00f); // Change alpha from fully visible to invisible
                                anim.setDuration(150);
                                anim.setInterpolator(new LinearInterpolator()); // do not alter animation rate
                                anim.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
                                anim.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in

                                // Start animating the button
                                postButton.startAnimation(anim);


                                firestore.collection("Posts").whereEqualTo("user_id", FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                        if (task.isSuccessful()) {
                                            // Only the first old post of the user is deleted
                                            Iterator<QueryDocumentSnapshot> iterator = task.getResult().iterator();
                                            if (iterator.hasNext()) {
                                                DocumentSnapshot document = iterator.next();
                                                // The delete is not awaited, so the new post is
                                                // added whatever the delete's outcome turns out to
                                                // be.
                                                firestore.collection("Posts").document(document.getId())
                                                        .delete();
                                            }


                                            // These keys must match what the loaders read: pseudo,
                                            // age, timestamp, category, gender and
                                            // is_author_premium. user_id is what the query above
                                            // uses to find the user's previous post.
                                            // serverTimestamp lets Firestore fill in the time, so
                                            // feed order follows server time rather than the
                                            // device clock.
                                            Map<String, Object> post = new HashMap<>();
                                            post.put("pseudo", pseudo);
                                            post.put("user_id", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                            post.put("age", age);
                                            post.put("timestamp", FieldValue.serverTimestamp());
                                            post.put("gender", gender);
                                            post.put("category", category);
                                            post.put("is_author_premium", isPremium);

                                            // The post is refused only when all three profile
                                            // fields are null, as happens when the user document
                                            // lacks them; if just one of them is missing, the post
                                            // still goes through.
                                            if (pseudo == null && age == null && gender == null) {
                                                postDialog.dismiss();
                                                Toast.makeText(MainFeed.this, "Error posting your post", Toast.LENGTH_SHORT).show();
                                                postButton.setEnabled(true);
                                            } else {

                                                firestore.collection("Posts").add(post).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<DocumentReference> task) {
                                                        if (task.isSuccessful()) {
                                                            analytics.logEvent("post_successfully_posted", null);
                                                            loadAllPosts();
                                                            Toast.makeText(MainFeed.this, "Post Uploaded with success", Toast.LENGTH_SHORT).show();
                                                            postButton.clearAnimation();
                                                            postDialog.dismiss();
                                                            // The Handler is created on the main thread, so the
                                                            // delayed interstitial check runs there one second
                                                            // after the dialog is dismissed.
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    showInterstitial(postAd);
                                                                }
                                                            }, 1000L);

                                                            selectedCategory = 0;

                                                            // Start Timer
                                                            if (isPremium != null && isPremium) {
                                                                startTimeMillis = 60000;
                                                            } else {
                                                                startTimeMillis = 3600000; // standard set to 1h
                                                            }
                                                            millisLeft = startTimeMillis;
                                                            updateTimerText();
                                                            updateButtons();
                                                            startTimer();

                                                            // Alarm
                                                            if (isPremium != null && isPremium) {
                                                                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, alarmIntent);
                                                            } else {
                                                                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 3600000, alarmIntent);
                                                            }
                                                        } else {
                                                            // A failed add stops the blinking and gives the
                                                            // button back; the dialog stays open with the chosen
                                                            // category.
                                                            Toast.makeText(MainFeed.this, "Failed Post upload", Toast.LENGTH_SHORT).show();
                                                            postButton.clearAnimation();
                                                            postButton.setEnabled(true);
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            // When the lookup of old posts fails, nothing is
                                            // deleted or added, and the button is restored.
                                            Toast.makeText(MainFeed.this, "Error Deleting old post", Toast.LENGTH_SHORT).show();
                                            postButton.clearAnimation();
                                            postButton.setEnabled(true);
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(MainFeed.this, "You must choose a category", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "Ooops! No WiFi/Mobile Networks Connected!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public Task<Void> deleteAccount() {
        return FirebaseAuth.getInstance().getCurrentUser().f();
    }

    /**
     * Fetches the 25 newest posts of all genders. It is used at startup, on swipe refresh, on the
     * "all" tab and after a successful post.
     */
    public void loadAllPosts() {
        Task<QuerySnapshot> query = firestore.collection("Posts")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(25)
                .get();

        query.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed query keeps the shown posts, and the failure listener says so.
                if (!task.isSuccessful()) {
                    return;
                }
                // Cleared only when the new posts are here, so two loads that overlap don't add up.
                if (posts.size() > 0) {
                    posts.clear();
                }
                for (DocumentSnapshot document : task.getResult()) {
                    Post post = new Post(
                            document.getString("pseudo"),
                            document.getString("age"),
                            document.getDate("timestamp"),
                            document.getString("category"),
                            document.getString("gender"),
                            document.getBoolean("is_author_premium")
                    );
                    posts.add(post);
                }
                adapter = new PostAdapter(MainFeed.this, posts, isPremium);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                recyclerView.scheduleLayoutAnimation();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        query.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(MainFeed.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setOfferings(Offerings offerings) {
        this.offerings = offerings;
    }

    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_feed);

        Purchases.setDebugLogsEnabled(true);
        Purchases.configure(this, "YOUR_REVENUECAT_API_KEY");

        // If the offerings request errors, nothing is done and offerings stays null.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                setOfferings(offerings);
            }

            @Override
            public void onError(@NonNull PurchasesError error) {

            }
        });

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Log.d("ADMOB", "Admob Successfully Intialized");
            }
        });

        firestore = FirebaseFirestore.getInstance();
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("screen_mainfeed_open",null);
        // Each interstitial loads once here and loads again from onAdClosed, so the next
        // showInterstitial call can find it ready.
        categoryAd = new InterstitialAd(this);
        categoryAd.setAdUnitId("YOUR_CATEGORY_INTERSTITIAL_AD_UNIT_ID");
        categoryAd.loadAd(new AdRequest.Builder().build());
        categoryAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                categoryAd.loadAd(new AdRequest.Builder().build());
            }
        });
        postAd = new InterstitialAd(this);
        postAd.setAdUnitId("YOUR_POST_INTERSTITIAL_AD_UNIT_ID");
        postAd.loadAd(new AdRequest.Builder().build());
        postAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                postAd.loadAd(new AdRequest.Builder().build());
            }
        });

        progressBar = findViewById(R.id.pBar);

        // When the subscriber has no active "premium_sub", this writes isPremium false into the
        // user document, saves subs = false locally and shows the banner. With an active
        // subscription this callback changes nothing, and the banner container keeps its layout
        // state.
        Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
            @Override
            public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                if (!purchaserInfo.getActiveSubscriptions().contains("premium_sub")) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("isPremium", false);
                    // SetOptions.merge updates only "isPremium" and keeps the profile fields that
                    // the feed and post flow read.
                    firestore.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(data, SetOptions.merge())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                }
                            });

                    SharedPreferences dataSaver = getSharedPreferences("subs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = dataSaver.edit();
                    editor.putBoolean("subs", false);
                    editor.apply();
                    updateBannerAd(false);
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
            }
        });

        // Notifications start
        createNotificationChannel();
        // Created once here; the post flow schedules alarmIntent through this manager after each
        // successful upload.
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(MainFeed.this, AlarmReciver.class);
        alarmIntent = PendingIntent.getBroadcast(MainFeed.this, 0, intent, 0);
        // Notifications end

        settingsImage = findViewById(R.id.settings_image);
        addPostFab = findViewById(R.id.fab_addpost);
        addUsFab = findViewById(R.id.FabAddUs);
        rateUsFab = findViewById(R.id.fabRateUs);

        postDialog = new Dialog(this);
        premiumDialog = new Dialog(this);

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);

        // A local "subs" flag that is true pushes isPremium true into Firestore. This runs
        // straight away in onCreate, while the purchaser-info callback above can only reset the
        // flag later, when it arrives.
        final SharedPreferences dataSaver = getSharedPreferences("subs", MODE_PRIVATE);
        Boolean isSubscribed = dataSaver.getBoolean("subs", false);

        if (isSubscribed) {
            Map<String, Object> data = new HashMap<>();
            data.put("isPremium", true);
            firestore.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(data, SetOptions.merge())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
        }

        // Fills the cached isPremium used by the adapter and the post flow; a feed load that
        // completes before this read gives its adapter a null value.
        FirebaseFirestore.getInstance().collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                isPremium = task.getResult().getBoolean("isPremium");
            }
        });

        // The popup content is set once, and its countdown, button and lock text are looked up
        // here because onStart's updateTimerText and updateButtons touch them before the dialog is
        // ever shown.
        postDialog.setContentView(R.layout.popup);

        countdownText = postDialog.findViewById(R.id.tv_countdown);
        postButton = postDialog.findViewById(R.id.post_btn);
        preventionText = postDialog.findViewById(R.id.tv_prevention);

        premiumDialog.setContentView(R.layout.premium_layout);
        premiumPopupButton = premiumDialog.findViewById(R.id.btnPremiumPopup);

        premiumImage = findViewById(R.id.ivPremium);

        /* Premium start */
        premiumImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                analytics.logEvent("click_btn_premiumcrown",null);
                premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                premiumDialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlide;
                premiumDialog.show();

                premiumPopupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isPremium != null && isPremium) {
                            Toast.makeText(MainFeed.this, "You are already premium !", Toast.LENGTH_SHORT).show();
                        } else {
                            Purchases.getSharedInstance().purchasePackage(MainFeed.this, offerings.get("offering_premium").getMonthly(), new MakePurchaseListener() {
                                @Override
                                public void onCompleted(@NonNull Purchase purchase, @NonNull PurchaserInfo purchaserInfo) {
                                    analytics.logEvent("subscribe_vip_from_crown",null);
                                    Toast.makeText(getBaseContext(), "Congrats ! You are now VIP 👑", Toast.LENGTH_SHORT).show();
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("isPremium", true);
                                    firestore.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(data, SetOptions.merge())
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                }
                                            });
                                    // The cached isPremium is not changed here; showInterstitial
                                    // reads Firestore, so ads stop after the write lands.
                                    updateBannerAd(true);
                                    premiumDialog.dismiss();
                                }

                                @Override
                                public void onError(@NonNull PurchasesError error, boolean userCancelled) {
                                    Toast.makeText(getBaseContext(), "Ooops, Error...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });
        /* Premium end */

        posts = new ArrayList<>();

        recyclerView = findViewById(R.id.postRecyclerView);
        // The layout manager lists posts vertically, one under another.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        loadAllPosts();

        allText = findViewById(R.id.tv_all);
        womenText = findViewById(R.id.tv_women);
        menText = findViewById(R.id.tv_men);

        instagramImage = findViewById(R.id.iv_instalogo);

        final SharedPreferences.Editor editor = dataSaver.edit();

        // "firstTime" is stored in the same "subs" file and stays false until the profile icon is
        // tapped, so the alternate notif drawable shows until the first tap.
        boolean firstTimeHome = dataSaver.getBoolean("firstTime", false);

        if (firstTimeHome == false) {
            instagramImage.setImageDrawable(getResources().getDrawable(R.drawable.instawhite_notif));
        }
        instagramImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("click_btn_instagram",null);
                Intent insta = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/example_profile"));
                startActivity(insta);

                // After the first tap the flag is saved and the icon switches to the plain
                // drawable for good.
                editor.putBoolean("firstTime", true);
                editor.apply();
                instagramImage.setImageDrawable(getResources().getDrawable(R.drawable.instawhite));

            }
        });



        // A refresh always returns to the "all" filter by resetting the tab colours.
        // setRefreshing(false) stops the swipe spinner at once, while progressBar stays visible
        // until loadAllPosts gets its result.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                allText.setTextColor(getResources().getColor(R.color.yellowSnap));
                womenText.setTextColor(getResources().getColor(R.color.white));
                menText.setTextColor(getResources().getColor(R.color.white));
                progressBar.setVisibility(View.VISIBLE);
                loadAllPosts();
                swipeRefresh.setRefreshing(false);
            }
        });

        // The floating buttons hide while the list moves down, or moves up while they are shown,
        // and come back once scrolling stops. The category tabs use addPostFab.isShown() to tell
        // whether the list is still moving.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addUsFab.show();
                    rateUsFab.show();
                    addPostFab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 || (dy < 0 && addPostFab.isShown())) {
                    addUsFab.hide();
                    rateUsFab.hide();
                    addPostFab.hide();
                }
            }
        });

        // Handle the profile setup

        firestore.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // A profile without "gender" sends the user to SetupProfileActivity; when the read
                // fails, the user stays on the feed.
                if (task.getResult().getString("gender") == null) {
                    Intent profileIntent = new Intent(MainFeed.this, SetupProfileActivity.class);
                    startActivity(profileIntent);
                }
            }
        });

        // Bottom navigation

        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("click_btn_settings",null);
                Intent profileIntent = new Intent(MainFeed.this, SettingsActivity.class);
                startActivity(profileIntent);
            }
        });

        // The post button turns 135° with an overshoot and opens the dialog; the dismiss listener
        // turns it back to 0°.
        addPostFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityChecker cc = ConnectivityChecker.getInstance(getApplicationContext());
                if (cc.isConnected()) {
                    OvershootInterpolator interpolator = new OvershootInterpolator();
                    ViewPropertyAnimatorCompat animator = ViewCompat.animate(addPostFab);
                    animator.rotation(135f);
                    animator.withLayer();
                    animator.setDuration(300);
                    animator.setInterpolator(interpolator);
                    animator.start();
                    showPostDialog(R.style.DialogSlide);
                    analytics.logEvent("click_fab_post",null);
                } else {
                    Toast.makeText(getApplicationContext(), "Ooops! No WiFi/Mobile Networks Connected!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        addUsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("click_fab_snapchat",null);
                Intent snap = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.snapchat.com/add/example_user"));
                startActivity(snap);
            }
        });

        rateUsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("click_fab_rateus",null);
                // The market scheme with this app's package name opens the app's store listing.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent playStore = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(playStore);
            }
        });

        postDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears the selection whenever the dialog closes; showPostDialog picks friends
                // again on the next open.
                selectedCategory = 0;

                OvershootInterpolator interpolator = new OvershootInterpolator();
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(addPostFab);
                animator.rotation(0);
                animator.withLayer();
                animator.setDuration(100);
                animator.setInterpolator(interpolator);
                animator.start();
            }
        });

        // The three category tabs work the same way. While scrolling, the tap is refused with a
        // toast. Otherwise a category interstitial is checked 3 s later, the tapped tab turns
        // yellow while the others turn white, and the matching loader runs. Each tap schedules its
        // own interstitial check.
        allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("click_category_all",null);
                if (!addPostFab.isShown()) {
                    Toast.makeText(MainFeed.this, "Please stop scrolling", Toast.LENGTH_SHORT).show();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial(categoryAd);
                        }
                    }, 3000L);
                    allText.setTextColor(getResources().getColor(R.color.yellowSnap));
                    womenText.setTextColor(getResources().getColor(R.color.white));
                    menText.setTextColor(getResources().getColor(R.color.white));
                    loadAllPosts();

                }
            }
        });

        womenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("click_category_woman",null);
                if (!addPostFab.isShown()) {
                    Toast.makeText(MainFeed.this, "Please stop scrolling", Toast.LENGTH_SHORT).show();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial(categoryAd);
                        }
                    }, 3000L);
                    womenText.setTextColor(getResources().getColor(R.color.yellowSnap));
                    allText.setTextColor(getResources().getColor(R.color.white));
                    menText.setTextColor(getResources().getColor(R.color.white));
                    loadWomenPosts();
                }
            }
        });

        menText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("click_category_man",null);
                if (!addPostFab.isShown()) {
                    Toast.makeText(MainFeed.this, "Please stop scrolling", Toast.LENGTH_SHORT).show();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial(categoryAd);
                        }
                    }, 3000L);
                    menText.setTextColor(getResources().getColor(R.color.yellowSnap));
                    allText.setTextColor(getResources().getColor(R.color.white));
                    womenText.setTextColor(getResources().getColor(R.color.white));
                    loadMenPosts();
                }
            }
        });
    }

    /**
     * Restores the timer saved by onStop. The defaults are a 600,000 ms duration, millisLeft equal
     * to that duration and no running lock. For a running lock, the time left is recomputed from
     * endTime, so an endTime 90,000 ms ahead resumes at 90,000. A lock whose end has already
     * passed is set to 0 and stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Timer
        SharedPreferences timerSaver = getSharedPreferences("prefs", MODE_PRIVATE);
        startTimeMillis = timerSaver.getLong("startTimeInMillis", 600000L);
        millisLeft = timerSaver.getLong("millisLeft", startTimeMillis);
        timerRunning = timerSaver.getBoolean("timerRunning", false);

        // The views are refreshed from the stored values first, so the button state is right even
        // when no lock is running.
        updateTimerText();
        updateButtons();

        if (timerRunning) {
            endTime = timerSaver.getLong("endTime", 0);
            millisLeft = endTime - System.currentTimeMillis();

            if (millisLeft < 0) {
                millisLeft = 0;
                timerRunning = false;
                updateTimerText();
                updateButtons();
            } else {
                startTimer();
            }
        }
    }

    /**
     * Saves all four timer fields so onStart can resume from endTime. The CountDownTimer is
     * cancelled so it does not tick while the screen is stopped; the scheduled alarm is not
     * touched.
     */
    @Override
    protected void onStop() {
        super.onStop();

        SharedPreferences timerSaver = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = timerSaver.edit();
        editor.putLong("startTimeInMillis", startTimeMillis);
        editor.putLong("millisLeft", millisLeft);
        editor.putBoolean("timerRunning", timerRunning);
        editor.putLong("endTime", endTime);

        editor.apply();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


}
