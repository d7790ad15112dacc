/*
 * Stand-in for Google Mobile Ads (see MobileAds): the status handed on once initialized.
 */
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the Mobile Ads version has getAdapterStatusMap.
 */
public interface InitializationStatus {
}
