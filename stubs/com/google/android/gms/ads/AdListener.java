/*
 * Stand-in for Google Mobile Ads' AdListener, written for this project because
 * the real play-services-ads library is not available from the registries here.
 * Callbacks are empty; this stand-in's InterstitialAd never calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
