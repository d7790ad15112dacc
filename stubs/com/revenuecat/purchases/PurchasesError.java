/*
 * Stand-in for RevenueCat Purchases (see Purchases): a call that failed, here a purchase that the
 * store did not take payment for.
 */
package com.revenuecat.purchases;

/**
 * Has no error code or message, unlike RevenueCat's PurchasesError.
 */
public class PurchasesError {
}
