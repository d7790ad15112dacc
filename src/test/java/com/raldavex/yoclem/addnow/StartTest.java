/*
 * Checks the splash screen: its live counter's start range, timing and thread shutdown, the
 * clickable terms and services words that open web pages, and the decline link that leads to
 * registration. Each test builds a fresh SplashScreenActivity through its full lifecycle.
 */
package com.raldavex.yoclem.addnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash screen, its terms links and skipping the offer. */
public class StartTest extends AppCase {

    private SplashScreenActivity splash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    @Test
    public void splashCounterStartsInRangeAndTicksEveryFiveSeconds() throws Exception {
        SplashScreenActivity splash = splash();
        TextView counter = splash.findViewById(R.id.tv_live_counter);
        int start = Integer.parseInt(counter.getText().toString());
        // The first value lies in 14000 to 17999, both ends included.
        assertTrue(start >= 14000 && start <= 17999);
        final int[] ticks = {0};
        counter.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                ticks[0]++;
            }
        });

        // A real sleep is needed because the ticking thread waits in wall-clock time; six seconds
        // covers one five-second tick but not two, and idle() then runs the main-thread work that
        // is waiting.
        Thread.sleep(6000);
        idle();

        assertEquals(1, ticks[0]);
        // Each tick moves the count by at most 99 either way.
        assertTrue(Math.abs(Integer.parseInt(counter.getText().toString()) - start) <= 99);
        assertNotNull(splash.findViewById(R.id.live_dot).getAnimation());
        assertNotNull(splash.findViewById(R.id.paperplane).getAnimation());

        // A second ticker, built directly, checks that an interrupt ends it: spinning until it
        // sleeps makes the interrupt land inside the wait, and join gives it one second to exit.
        LiveCounterThread ticker = new LiveCounterThread(splash, new int[] {start}, counter);
        ticker.start();
        while (ticker.getState() != Thread.State.TIMED_WAITING) {
            Thread.yield();
        }
        ticker.interrupt();
        ticker.join(1000);
        assertFalse(ticker.isAlive());
    }

    @Test
    public void termsAndServicesWordsOpenTheirPages() {
        SplashScreenActivity splash = splash();
        TextView warning = splash.findViewById(R.id.tv_warning);
        Spanned text = (Spanned) warning.getText();
        String[] words = {"terms", "services"};
        String[] urls = {"http://app.example/terms", "http://app.example/privacy"};
        for (int i = 0; i < words.length; i++) {
            // indexOf takes the first occurrence of the word, and exactly one clickable span must
            // cover it.
            int at = text.toString().indexOf(words[i]);
            ClickableSpan[] spans = text.getSpans(at, at + words[i].length(), ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(warning);

            WebViewActivity page = next(WebViewActivity.class);
            // Each word opens a WebViewActivity whose web view has loaded that word's page.
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.webViewWarning)).getLastLoadedUrl());
        }
    }

    @Test
    public void skippingTheOfferOpensRegistration() {
        click(splash(), R.id.tvDeclineSub);
        next(RegisterActivity.class);
    }
}
