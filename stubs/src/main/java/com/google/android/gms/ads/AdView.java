package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain stand-in for the banner ad view: an empty view in the layout; no ad service is reached
 * and no ad is ever shown.
 */
public class AdView extends View {

    /**
     * Real AdView is a ViewGroup, not View.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a banner: without an ad service nothing is loaded. */
    public void a(d request) {
    }
}
