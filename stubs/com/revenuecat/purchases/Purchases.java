/*
 * Stand-in for RevenueCat Purchases, a billing service that is not rebuilt here. The store offers
 * "offering_premium" with a monthly "premium_sub" package and answers every purchase unpaid (an
 * error). Only a test's own call to setStorePaysForTesting makes purchases complete.
 */
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.HashSet;
import java.util.Set;

public class Purchases {
    private static Purchases sharedInstance;
    private static boolean debugLogsEnabled;
    private static boolean storePays;
    private static final Set<String> activeSubscriptions = new HashSet<>();

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogsEnabled = enabled;
    }

    /**
     * Ignores the context and API key and makes a fresh instance on every call, unlike RevenueCat,
     * which uses the key to reach its servers.
     */
    public static Purchases configure(Context context, String apiKey) {
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Purchases is not configured");
        }
        return sharedInstance;
    }

    /** For tests only: whether the store takes payment; either way, no subscription is active after it. */
    public static void setStorePaysForTesting(boolean pays) {
        storePays = pays;
        activeSubscriptions.clear();
    }

    public void getOfferings(final ReceiveOfferingsListener listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(new Offerings());
            }
        });
    }

    /**
     * Never opens a store billing flow as RevenueCat does: it ignores the activity, fails with
     * userCancelled false unless storePays, and otherwise marks the product active.
     */
    public void purchasePackage(Activity activity, final Package aPackage, final MakePurchaseListener listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (debugLogsEnabled) {
                    Log.d("Purchases", "purchase of " + aPackage.productId + (storePays ? ": paid" : ": unpaid"));
                }
                if (!storePays) {
                    listener.onError(new PurchasesError(), false);
                    return;
                }
                activeSubscriptions.add(aPackage.productId);
                listener.onCompleted(new Purchase(), new PurchaserInfo(new HashSet<>(activeSubscriptions)));
            }
        });
    }

    public void getPurchaserInfo(final ReceivePurchaserInfoListener listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(new PurchaserInfo(new HashSet<>(activeSubscriptions)));
            }
        });
    }
}
