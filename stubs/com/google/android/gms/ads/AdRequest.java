/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the served version lacks
 * the API the app uses, and there is no ad server here. Only the members the app calls are
 * present, and no ad is ever filled.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
