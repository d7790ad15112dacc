/*
 * Stand-in for RevenueCat Purchases (see Purchases): a package sells one subscription product.
 */
package com.revenuecat.purchases;

public class Package {
    final String productId;

    Package(String productId) {
        this.productId = productId;
    }
}
