/*
 * Turns recorded audio into clap events. The constructor builds a WaveHeader from the recorder's
 * AudioRecord encoding, channel layout and sample rate, and creates a SoundClassifier for it.
 * start then spawns a worker that reads, classifies and counts buffers. The volatile thread field
 * is both the worker's handle and its stop flag.
 */
package com.callenia.whistle;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import com.musicg.wave.WaveHeader;

public class ClapDetector extends Thread {

    private AudioRecorder recorder;
    private ClapListener listener;
    private volatile Thread thread;

    private WaveHeader header;
    private SoundClassifier classifier;

    public ClapDetector(AudioRecorder recorder) {
        this.recorder = recorder;

        AudioRecord audioRecord=recorder.getAudioRecord();

        // Encodings other than 16-bit, 8-bit or float PCM leave bitsPerSample at 0, and non-mono
        // input leaves channel at 0.
        int bitsPerSample=0;
        if(audioRecord.getAudioFormat()==AudioFormat.ENCODING_PCM_16BIT){
            bitsPerSample = 16;
        }
        else if(audioRecord.getAudioFormat()==AudioFormat.ENCODING_PCM_8BIT){
            bitsPerSample=8;
        }
        else if(audioRecord.getAudioFormat()==AudioFormat.ENCODING_PCM_FLOAT){
            bitsPerSample = 32;
        }
        int channel=0;
        if(audioRecord.getChannelConfiguration()==AudioFormat.CHANNEL_IN_MONO){
            channel = 1;
        }

        header = new WaveHeader();
        header.b(channel);
        header.a( bitsPerSample);
        header.c(audioRecord.getSampleRate());

        prepare();
    }

    private void prepare() {
        // Built only for its constructor's check and log; the instance is not kept.
        new ClapApi(header);
        classifier = new SoundClassifier(header);
    }

    boolean matched;
    private int matchCount;
    private void notifyListener() {
        if (listener != null) {
            listener.onClap();
        }
    }

    public void stopThread() {
        thread = null;
    }

    public void setListener(ClapListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Thread myThread = Thread.currentThread();
            // Only the thread made by start passes this test, so calling run directly returns at
            // once; stopThread clears the field, and the loop ends after the current iteration.
            while (thread == myThread) {
                byte[] buffer = recorder.readBuffer();
                if (buffer != null) {
                    matched = classifier.classify(buffer);
                    if (matched) {
                        matchCount++;
                    } else {
                        matchCount = 0;
                    }
                    // two consecutive matching buffers count as one clap
                    if (matchCount >= 2) {
                        // Resetting here makes four matches in a row count as two claps, at the
                        // second and fourth buffers, while match, miss, match gives none.
                        matchCount = 0;
                        notifyListener();
                    }
                }
                else{
                    Log.d("*******************","$$$$$$$$$$$$buffer is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        thread = new Thread(this);
        thread.start();
    }

}
