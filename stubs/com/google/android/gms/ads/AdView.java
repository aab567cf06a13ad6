/*
 * Stand-in for Google Mobile Ads' AdView, written for this project because the
 * real play-services-ads library is not available from the registries here.
 * It is a plain empty View: it can be placed in XML layouts, takes no room,
 * draws nothing, and loadAd() does nothing, so no ad is ever requested or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View, unlike the real AdView, which is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With no ad to show, the banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /** Does nothing: no ad is loaded. */
    public void loadAd(AdRequest request) {
    }
}
