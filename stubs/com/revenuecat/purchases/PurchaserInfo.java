/*
 * Stand-in for RevenueCat Purchases (see Purchases): the user's active subscriptions.
 */
package com.revenuecat.purchases;

import java.util.Set;

public class PurchaserInfo {
    private final Set<String> activeSubscriptions;

    PurchaserInfo(Set<String> activeSubscriptions) {
        this.activeSubscriptions = activeSubscriptions;
    }

    public Set<String> getActiveSubscriptions() {
        return activeSubscriptions;
    }
}
