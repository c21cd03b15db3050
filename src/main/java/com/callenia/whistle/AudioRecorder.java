/*
 * Wraps one AudioRecord on the microphone. The constructor sets it up, start() begins capture,
 * readBuffer() is then called in a loop for 2048-byte frames, and stopRecording() stops and
 * releases it. After that the object cannot record again.
 */
package com.callenia.whistle;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Records mono 16-bit PCM from the microphone at 44100 Hz and hands it out one short frame at a
 * time, so that a clap spans about two frames.
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = 44100;
    // 1024 samples of 16 bits, about 23 ms
    private static final int FRAME_BYTES = 2048;

    private AudioRecord audioRecord;

    public AudioRecorder() {
        // getMinBufferSize returns a negative error code for a format the device lacks; Math.max
        // then falls back to one frame, 2048 bytes.
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBufferSize, FRAME_BYTES));
    }

    public AudioRecord getAudioRecord() {
        return audioRecord;
    }

    public void start() {
        audioRecord.startRecording();
    }

    /**
     * Returns the bytes of one frame, or null when the read gives nothing (for example once the
     * recorder is stopped).
     */
    public byte[] readBuffer() {
        byte[] buffer = new byte[FRAME_BYTES];
        int read = audioRecord.read(buffer, 0, FRAME_BYTES);
        if (read <= 0) {
            return null;
        }
        // A short read is trimmed, so callers see only the bytes actually read; each call gets a
        // new array.
        return read == FRAME_BYTES ? buffer : Arrays.copyOf(buffer, read);
    }

    public void stopRecording() {
        audioRecord.stop();
        audioRecord.release();
    }
}
