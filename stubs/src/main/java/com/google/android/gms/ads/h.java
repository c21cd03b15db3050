package com.google.android.gms.ads;

import android.content.Context;

/**
 * Plain stand-in for the interstitial ad: no ad service is reached, nothing is ever loaded, so
 * b() answers false and c() shows nothing.
 */
public class h {

    public h(Context context) {
    }

    /** The ad unit id. */
    public void a(String adUnitId) {
    }

    /** The listener. */
    public void a(b_2 listener) {
    }

    /** Loads an ad: without an ad service nothing is loaded. */
    public void a(d request) {
    }

    /** Whether an ad is loaded. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad. */
    public void c() {
    }
}
