/*
 * Stand-in for Google Play Billing's purchase, as the RevenueCat Purchases stand-in hands it on
 * when a purchase completes.
 */
package com.android.billingclient.api;

/**
 * Empty here; Play Billing's Purchase carries the order's token, JSON and signature.
 */
public class Purchase {
}
