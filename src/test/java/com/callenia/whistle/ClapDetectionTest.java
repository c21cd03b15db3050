/*
 * Tests clap detection end to end, with frames of 1024 samples at 44100 Hz as AudioRecorder reads
 * them. SoundClassifier is fed encoded tones and noise in each sample format. The frame tests run
 * a real AudioRecorder and ClapDetector against a scripted microphone that hear() installs. The
 * service tests check that screen off starts listening only when armed, that a clap then rings,
 * and that unlocking stops both.
 */
package com.callenia.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;

import com.musicg.wave.WaveHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ClapDetectionTest {
    private static final int RATE = 44100;
    private static final int FRAME = 1024;

    private Application app;
    private AudioRecord record;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        AppState.addDefaultRingtone(app);
    }

    /** The microphone hears the frames, then silence; reads counts what was read. */
    private void hear(AudioRecord only, Queue<byte[]> frames, AtomicInteger reads) {
        // Reads run on the detector's thread, hence the concurrent queue and atomic counter that
        // callers pass in.
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                byte[] frame = frames.poll();
                // The whole requested range is zeroed first, so a short frame is padded with
                // silence and an empty queue yields silence.
                Arrays.fill(data, offset, offset + size, (byte) 0);
                if (frame != null) {
                    System.arraycopy(frame, 0, data, offset, Math.min(size, frame.length));
                } else {
                    try {
                        // Sleeping when the queue is empty keeps the detector loop from spinning;
                        // an interrupt returns 0, which readBuffer turns into null.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                }
                reads.incrementAndGet();
                // Every read reports the full size and is counted, silent ones included.
                return size;
            }
        };
        ShadowAudioRecord.setSourceProvider(audioRecord -> {
            // With only set, any other record gets a source that overrides nothing, so a second
            // AudioRecord made in the same test cannot drain the frames.
            if (only != null && audioRecord != only) {
                return new ShadowAudioRecord.AudioRecordSource() {};
            }
            record = audioRecord;
            return source;
        });
    }

    private static double[] tone(double hz, double amplitude) {
        double[] samples = new double[FRAME];
        for (int k = 0; k < FRAME; k++) {
            samples[k] = amplitude * Math.sin(2 * Math.PI * hz * k / RATE);
        }
        return samples;
    }

    private static double[] noise(double amplitude) {
        // A fixed seed makes every noise frame the same, so results do not vary between runs.
        // Amplitude a gives an RMS of a/√3: 0.6 gives about 0.35 and 0.02 about 0.012.
        Random random = new Random(7);
        double[] samples = new double[FRAME];
        for (int k = 0; k < FRAME; k++) {
            samples[k] = amplitude * (2 * random.nextDouble() - 1);
        }
        return samples;
    }

    private static byte[] encode(double[] samples, int bits) {
        // Mirrors SoundClassifier.decode: unsigned 8-bit around 128, little-endian 16-bit, and
        // little-endian float bits for 32-bit.
        byte[] bytes = new byte[samples.length * bits / 8];
        for (int k = 0; k < samples.length; k++) {
            if (bits == 8) {
                bytes[k] = (byte) (128 + Math.round(samples[k] * 127));
            } else {
                int value = bits == 16 ? (int) Math.round(samples[k] * 32767) : Float.floatToIntBits((float) samples[k]);
                for (int b = 0; b < bits / 8; b++) {
                    bytes[k * bits / 8 + b] = (byte) (value >> (8 * b));
                }
            }
        }
        return bytes;
    }

    private static boolean classify(int channels, int bits, double[] samples) {
        WaveHeader header = new WaveHeader();
        header.b(channels);
        header.a(bits);
        header.c(RATE);
        return new SoundClassifier(header).classify(encode(samples, bits));
    }

    private static final byte[] SILENCE = encode(new double[FRAME], 16);
    private static final byte[] CLAP = encode(noise(0.6), 16);

    private int claps(byte[]... frames) throws InterruptedException {
        AudioRecorder recorder = new AudioRecorder();
        AtomicInteger reads = new AtomicInteger();
        hear(recorder.getAudioRecord(), new ConcurrentLinkedQueue<>(Arrays.asList(frames)), reads);
        recorder.start();
        ClapDetector detector = new ClapDetector(recorder);
        AtomicInteger claps = new AtomicInteger();
        detector.setListener(claps::incrementAndGet);
        detector.start();
        // every frame is handled before the read that follows it
        for (int k = 0; k < 1000 && reads.get() <= frames.length; k++) {
            Thread.sleep(5);
        }
        detector.stopThread();
        recorder.stopRecording();
        return claps.get();
    }

    @Test
    public void clapWhileArmedWithTheScreenOffRaisesTheAlert() throws Exception {
        // START sent to LockScreenReceiver arms detection before the service starts.
        app.sendBroadcast(new Intent(app, LockScreenReceiver.class).setAction("START"));
        ServiceController<ClapService> service = Robolectric.buildService(ClapService.class,
                new Intent(app, ClapService.class).setAction("hi")).create().startCommand(0, 1);
        // Installed before screen off, so the record made after it hears silence and then the two
        // matching frames of one clap.
        hear(null, new ConcurrentLinkedQueue<>(Arrays.asList(SILENCE, CLAP, CLAP)), new AtomicInteger());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off made the app start ClapService; handing that intent over is what starts
        // listening.
        AppState.deliverStartedService(service);
        AppState.awaitRinging();
        assertTrue(AlertHelper.isRinging());

        // Unlocking sends another intent. After it the record has been released, which leaves it
        // uninitialized, and the alert has stopped.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppState.deliverStartedService(service);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
        assertFalse(AlertHelper.isRinging());
    }

    @Test
    public void screenOffListensOnlyWhenArmed() {
        // The service is only created, never started. The two screen-off broadcasts below are
        // answered by a STOP intent while disarmed and by a START intent once armed.
        Robolectric.buildService(ClapService.class).create();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("STOP", shadowOf(app).getNextStartedService().getAction());

        app.sendBroadcast(new Intent(app, LockScreenReceiver.class).setAction("START"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("START", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void stickyRestartResumesListening() throws Exception {
        ClapService service = Robolectric.buildService(ClapService.class).create().get();
        AtomicInteger reads = new AtomicInteger();
        hear(null, new ConcurrentLinkedQueue<>(), reads);

        // A null intent is what Android delivers when it restarts a sticky service, and listening
        // must still begin.
        service.onStartCommand(null, 0, 1);
        for (int k = 0; k < 200 && reads.get() == 0; k++) {
            Thread.sleep(5);
        }
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record.getRecordingState());
        service.stopListening();
    }

    @Test
    public void onlyLoudHighPitchedSoundsMatch() {
        for (int bits : new int[]{8, 16, 32}) {
            String format = bits + "-bit";
            assertFalse(format, classify(1, bits, new double[FRAME]));
            assertFalse(format, classify(1, bits, noise(0.02)));
            // This tone is loud but low: 100 Hz gives about four crossings in 1024 samples, a
            // pitch near 86 Hz.
            assertFalse(format, classify(1, bits, tone(100, 0.6)));
            // An amplitude of 0.6 gives an RMS near 0.42, and 3000 Hz about 139 crossings, so both
            // thresholds pass in every format.
            assertTrue(format, classify(1, bits, tone(3000, 0.6)));
            assertTrue(format, classify(1, bits, noise(0.6)));
        }
    }

    @Test
    public void unsupportedFormatsNeverMatch() {
        assertFalse(classify(2, 16, tone(3000, 0.6)));
        WaveHeader header = new WaveHeader();
        header.b(1);
        header.c(RATE);
        assertFalse(new SoundClassifier(header).classify(encode(tone(3000, 0.6), 16)));
    }

    @Test
    public void twoMatchingFramesInARowMakeOneClap() throws Exception {
        // One matching frame alone is not a clap. Two in a row make one and four in a row make
        // two, as a pair is not reused. Matching frames split by silence count nothing, and loud
        // low tones never match.
        assertEquals(0, claps(SILENCE, CLAP, SILENCE));
        assertEquals(1, claps(SILENCE, CLAP, CLAP, SILENCE));
        assertEquals(2, claps(SILENCE, CLAP, CLAP, CLAP, CLAP, SILENCE));
        assertEquals(0, claps(CLAP, SILENCE, CLAP, SILENCE));
        assertEquals(0, claps(SILENCE, encode(tone(100, 0.6), 16), encode(tone(100, 0.6), 16), SILENCE));
    }
}
