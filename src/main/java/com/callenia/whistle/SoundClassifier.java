/*
 * Classifies one PCM buffer. decode turns its bytes into samples in -1..1 according to the header.
 * classify then takes, in one pass, the RMS level and the count of sign changes, turns the count
 * into a pitch, and needs both above their thresholds. Buffers of any length work; unsupported
 * formats and buffers under two samples give false.
 */
package com.callenia.whistle;

import com.musicg.wave.WaveHeader;

/**
 * Decides per buffer whether it holds a clap or a whistle: a loud, high-pitched sound. The
 * samples are decoded by the header's format (mono 8-bit unsigned, 16-bit signed little-endian
 * or 32-bit float).
 */
public class SoundClassifier {
    // RMS level against full scale above which a sound counts as loud
    static final double MIN_LOUDNESS = 0.1;
    // pitch, from the zero crossings, above which a sound counts as high
    static final double MIN_PITCH_HZ = 1000;

    private WaveHeader header;

    public SoundClassifier(WaveHeader header) {
        this.header = header;
    }

    public boolean classify(byte[] buffer) {
        double[] samples = decode(buffer);
        // Fewer than two samples leave no pair to compare, and an empty buffer would make the
        // level divide zero by zero.
        if (samples == null || samples.length < 2) {
            return false;
        }
        double sumOfSquares = 0;
        int zeroCrossings = 0;
        for (int k = 0; k < samples.length; k++) {
            sumOfSquares += samples[k] * samples[k];
            // A sample of exactly 0 counts as positive, so silence has no crossings.
            if (k > 0 && (samples[k - 1] < 0) != (samples[k] < 0)) {
                zeroCrossings++;
            }
        }
        double level = Math.sqrt(sumOfSquares / samples.length);
        // a tone of f Hz crosses zero 2f times a second
        double pitch = zeroCrossings * (double) header.b() / samples.length / 2;
        // For example, a 3000 Hz tone over 1024 samples, with header.b() at 44100, crosses about
        // 139 times: 139 × 44100 / 1024 / 2 ≈ 2993 Hz, above 1000, and at amplitude 0.6 its RMS of
        // about 0.42 is above 0.1.
        return level > MIN_LOUDNESS && pitch > MIN_PITCH_HZ;
    }

    /** Samples scaled to -1..1, or null for a format that is not supported. */
    private double[] decode(byte[] buffer) {
        if (header.c() != 1) {
            return null;
        }
        double[] samples;
        switch (header.a()) {
            case 8:
                samples = new double[buffer.length];
                for (int k = 0; k < samples.length; k++) {
                    // 8-bit samples are unsigned with 128 as silence.
                    samples[k] = ((buffer[k] & 0xff) - 128) / 128.0;
                }
                return samples;
            case 16:
                samples = new double[buffer.length / 2];
                for (int k = 0; k < samples.length; k++) {
                    // The data is little-endian: the low byte is masked, the high byte keeps its
                    // sign, and the short cast keeps 16 bits. A trailing odd byte is dropped by
                    // the division above.
                    samples[k] = (short) ((buffer[2 * k] & 0xff) | (buffer[2 * k + 1] << 8)) / 32768.0;
                }
                return samples;
            case 32:
                samples = new double[buffer.length / 4];
                for (int k = 0; k < samples.length; k++) {
                    samples[k] = Float.intBitsToFloat((buffer[4 * k] & 0xff) | (buffer[4 * k + 1] & 0xff) << 8
                            | (buffer[4 * k + 2] & 0xff) << 16 | buffer[4 * k + 3] << 24);
                }
                return samples;
            default:
                return null;
        }
    }
}
