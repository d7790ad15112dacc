/*
 * Stand-in for Google Play Billing's purchase, as RevenueCat Purchases (see its stand-in) hands
 * it on: the product that was bought.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String productId;

    public Purchase(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return "Purchase of " + productId;
    }
}
