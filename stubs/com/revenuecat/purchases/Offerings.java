/*
 * Stand-in for RevenueCat Purchases (see Purchases): the store's one offering.
 */
package com.revenuecat.purchases;

public class Offerings {
    /**
     * Fixed here, unlike RevenueCat, which loads offerings from its servers.
     */
    private final Offering premium = new Offering(new Package("premium_sub"));

    public Offering get(String identifier) {
        return "offering_premium".equals(identifier) ? premium : null;
    }
}
