/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the served version lacks
 * the API the app uses, and there is no ad server here. Only the members the app calls are
 * present, and no ad is ever filled.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A width and height in dp.
 */
public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The real SDK picks the height for the device; a plain 50 dp banner stands in for it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
