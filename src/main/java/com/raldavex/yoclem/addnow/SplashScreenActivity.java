/*
 * Start screen that sends a signed-in user straight to MainFeed; otherwise it offers a monthly VIP
 * subscription or a skip to RegisterActivity. It also runs decorative parts: a counter seeded at
 * random and changed every five seconds by LiveCounterThread, a blinking dot, a bobbing paper
 * plane, and a terms line whose two words open pages in WebViewActivity. A completed purchase
 * stores a VIP flag in shared preferences before moving on to registration.
 */
package com.raldavex.yoclem.addnow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;

import java.util.Random;

public class SplashScreenActivity  extends AppCompatActivity {

    private Button startButton;
    private TextView declineSubText;
    private ImageView liveDot, paperPlane;

    private FirebaseAnalytics analytics;

    /**
     * Purchase flow: configure the Purchases SDK, fetch the offerings, then buy the monthly
     * package from offering_premium. Success and failure arrive on the listeners rather than as
     * return values.
     */
    private void subscribeVip() {
        Purchases.setDebugLogsEnabled(true);
        Purchases.configure(this, "YOUR_REVENUECAT_API_KEY");
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(Offerings offerings) {
                Purchases.getSharedInstance().purchasePackage(SplashScreenActivity.this, offerings.get("offering_premium").getMonthly(), new MakePurchaseListener() {
                    @Override
                    public void onCompleted(Purchase purchase, PurchaserInfo purchaserInfo) {

                        // log
                        analytics.logEvent("subscribe_vip_from_splashscreen", null);

                        // show toast
                        Toast.makeText(getBaseContext(), "Congrats ! You are now VIP \uD83D\uDC51", Toast.LENGTH_SHORT).show();

                        // set vip pref
                        SharedPreferences.Editor prefs = getSharedPreferences ("subs", MODE_PRIVATE).edit();
                        // The preference file and its key are both named subs. apply writes in the
                        // background, so the redirect below does not wait for it.
                        prefs.putBoolean ("subs", true);
                        prefs.apply();

                        // redirect
                        startActivity(new Intent(SplashScreenActivity.this, RegisterActivity.class));
                    }

                    @Override
                    public void onError(PurchasesError error, boolean userCancelled) {
                        // Every purchase error, including a user cancel, shows the same toast and
                        // leaves the user on this screen.
                        Toast.makeText(getBaseContext(), "Ooops, Error...", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(PurchasesError error) {
                // offerings could not be fetched
                Toast.makeText(SplashScreenActivity.this, "Internet is required to use the app :)", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("screen_splashscreen_open", null);

        declineSubText = findViewById(R.id.tvDeclineSub);
        startButton = findViewById(R.id.btn_splashscreen);
        liveDot = findViewById(R.id.live_dot);
        paperPlane = findViewById(R.id.paperplane);

        TextView liveCounter = findViewById(R.id.tv_live_counter);

        // A one-element array lets the background thread and its tick tasks change the value this
        // local refers to. The start is 14000 plus 0 to 3999, so it ranges from 14000 to 17999.
        final int[] counter = {new Random().nextInt(4000) + 14000};
        liveCounter.setText(String.valueOf(counter[0]));

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase request starts first, and the event is logged right after without
                // waiting for the result.
                subscribeVip();

                // subscribe
                analytics.logEvent("click_start_trial_period", null);
            }
        });

        // Skipping does not finish this activity, so back from registration returns here.
        declineSubText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // decline
                analytics.logEvent("click_skip_trial_period", null);

                // go to registerActivity
                startActivity(new Intent(SplashScreenActivity.this, RegisterActivity.class));
            }
        });

        // This check comes after the listeners are set, and finish() does not end onCreate, so the
        // counter thread and animations below still start for a signed-in user.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            startActivity(new Intent(SplashScreenActivity.this, MainFeed.class));
            finish();
        }

        // The thread holds this activity and keeps ticking until it is interrupted.
        Thread liveCounterThread = new LiveCounterThread(this, counter, liveCounter);
        liveCounterThread.start();

        // LIVE DOT ANIMATION
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        // Alpha goes from opaque to invisible in one second and back again because of the reverse
        // repeat, so the dot blinks every two seconds indefinitely.
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        liveDot.startAnimation(anim);

        // PAPER PLANE ANIMATION
        Animation paperplaneAnimation = new TranslateAnimation(0, 0, 0, 50);
        // Moves the plane 50 pixels down over two seconds and back up, repeating indefinitely.
        paperplaneAnimation.setDuration(2000);
        paperplaneAnimation.setInterpolator(new LinearInterpolator());
        paperplaneAnimation.setRepeatCount(Animation.INFINITE);
        paperplaneAnimation.setRepeatMode(Animation.REVERSE);
        paperPlane.startAnimation(paperplaneAnimation);
        
        // TERMS SPAN
        final TextView warningText = findViewById(R.id.tv_warning);
        final String textTerm = "By following I agree the terms & services";
        SpannableString termsServicesSpan = new SpannableString(textTerm);
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("url", "http://app.example/terms");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // super keeps the default link drawing, such as the underline, and only the color
                // changes to grey.
                ds.setColor(getResources().getColor(R.color.grey));
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                // The second span, over the word services, opens the privacy page rather than the
                // terms page.
                intent.putExtra("url", "http://app.example/privacy");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.grey));
            }
        };

        // Offsets index the text above with the end exclusive: 25 to 30 is terms, and 33 to 41 is
        // services, the last eight characters. Changing the text means recounting them.
        int firstStartIndex = 25;
        int firstEndIndex = 30;

        int secondStartIndex = 33;
        int secondEndIndex = 41;

        termsServicesSpan.setSpan(termsSpan, firstStartIndex, firstEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsServicesSpan.setSpan(privacySpan, secondStartIndex, secondEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        warningText.setText(termsServicesSpan);
        // LinkMovementMethod lets the clickable spans receive taps, and the transparent highlight
        // hides the tap color.
        warningText.setMovementMethod(LinkMovementMethod.getInstance());
        warningText.setHighlightColor(Color.TRANSPARENT);

    }

}
