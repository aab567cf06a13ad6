/*
 * Stand-in for Google Mobile Ads' InterstitialAd, written for this project
 * because the real play-services-ads library is not available from the
 * registries here. It never loads an ad: isLoaded() is always false, the
 * listener is never called, and show() does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Ignores the ID, which the real class keeps for loading.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Loads nothing, so onAdLoaded() is never called. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
