package com.google.android.gms.ads;

import android.content.Context;

/**
 * Plain stand-in for the ads initialiser: there is no ad service to start.
 */
public class i {

    public static void a(Context context, String appId) {
    }
}
