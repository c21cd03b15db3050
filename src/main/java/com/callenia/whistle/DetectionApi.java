/*
 * Base for detectors: its constructor runs the overridable init hook only when the header's c()
 * returns 1, and otherwise prints an error.
 */
package com.callenia.whistle;

import com.musicg.wave.WaveHeader;

public class DetectionApi {

    public DetectionApi(WaveHeader waveHeader) {
        // only single-channel headers are accepted
        if (waveHeader.c() == 1) {
            init();
        } else {
            System.err.println("DetectionAPI supports mono Wav only");
        }
    }

    protected void init() {

    }

}
