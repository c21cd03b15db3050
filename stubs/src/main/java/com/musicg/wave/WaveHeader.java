package com.musicg.wave;

/**
 * Stand-in for the wave header of the musicg audio library: holds the audio format that
 * ClapDetector fills and DetectionApi and SoundClassifier read. Setters: b(int) channels,
 * a(int) bits per sample, c(int) sample rate. Getters: c() channels, a() bits per sample,
 * b() sample rate.
 */
public class WaveHeader {
    private int channels;
    private int bitsPerSample;
    private int sampleRate;

    public void b(int channels) {
        this.channels = channels;
    }

    public void a(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    public void c(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int c() {
        return channels;
    }

    public int a() {
        return bitsPerSample;
    }

    public int b() {
        return sampleRate;
    }
}
