/*
 * Stand-in for Google Mobile Ads (see MobileAds): g is the name under which the app asks for its
 * banner size.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize(320, 50);

    final int width;
    final int height;

    /**
     * Package-private here and without getters; Mobile Ads makes this constructor and
     * getWidth/getHeight public.
     */
    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
