/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the served version lacks
 * the API the app uses, and there is no ad server here. Only the members the app calls are
 * present, and no ad is ever filled.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
