/*
 * Stand-in for RevenueCat Purchases (see Purchases): why a call failed.
 */
package com.revenuecat.purchases;

public class PurchasesError {
    private final String message;

    PurchasesError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
