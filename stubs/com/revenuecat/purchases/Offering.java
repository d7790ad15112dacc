/*
 * Stand-in for RevenueCat Purchases (see Purchases): an offering with its monthly package.
 */
package com.revenuecat.purchases;

public class Offering {
    private final Package monthly;

    Offering(Package monthly) {
        this.monthly = monthly;
    }

    public Package getMonthly() {
        return monthly;
    }
}
