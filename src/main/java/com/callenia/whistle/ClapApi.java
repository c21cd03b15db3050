/*
 * Plugs a debug log into DetectionApi's init hook, so building one with a header the base accepts
 * logs "INIT".
 */
package com.callenia.whistle;

import android.util.Log;

import com.musicg.wave.WaveHeader;

public class ClapApi extends DetectionApi {
    public ClapApi(WaveHeader waveHeader) {
        super(waveHeader);
    }


    @Override
    protected void init() {
        Log.d("ClapApi", "INIT");
    }
}
