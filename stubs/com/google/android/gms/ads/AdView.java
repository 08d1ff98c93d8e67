/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the served version lacks
 * the API the app uses, and there is no ad server here. Only the members the app calls are
 * present, and no ad is ever filled.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty view: it keeps its size and unit id but loadAd never shows anything.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }
}
