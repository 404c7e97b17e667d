/*
 * Callback contract the ad code uses to report an interstitial's start, end and failure.
 */
package com.melledex.ads;

/**
 * Told when an interstitial ad shows, when the user closes it, and when none can be shown.
 */
public interface InterstitialAdsListener {
    void onAdsStart();

    void onAdsEnd();

    void onAdsError(String tag, String message);
}
