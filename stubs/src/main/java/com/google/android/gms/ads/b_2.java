package com.google.android.gms.ads;

/**
 * Plain stand-in for the ad listener. Without an ad service no ad is shown, so a() is never
 * called.
 */
public abstract class b_2 {

    /** The ad was closed. */
    public void a() {
    }
}
