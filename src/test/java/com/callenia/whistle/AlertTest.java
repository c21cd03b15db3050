/*
 * Robolectric tests of the alert a clap raises through ClapService and AlertHelper. Each test
 * resets the app's statics, stores the vibrate, flash and noti prefs, starts the service with
 * action "hi", and calls onClap directly instead of going through the microphone. It then checks
 * the ringtone, ring volume, vibrator, camera torch and notification 1221, and that every stop
 * path ends them all.
 */
package com.callenia.whistle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    private Application app;
    private ServiceController<ClapService> service;
    private AudioManager audio;
    private ShadowVibrator vibrator;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // This must run first, or statics left by an earlier test would still hold its ringtone,
        // camera or detector.
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        AppState.addDefaultRingtone(app);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void startService(boolean vibrate, boolean flash, boolean noti) {
        // commit writes before returning, so the prefs are in place before the service or a clap
        // reads them.
        app.getSharedPreferences("ClapPref", Context.MODE_PRIVATE).edit()
                .putBoolean("vibrate", vibrate).putBoolean("flash", flash).putBoolean("noti", noti).commit();
        service = Robolectric.buildService(ClapService.class, new Intent(app, ClapService.class).setAction("hi"))
                .create().startCommand(0, 1);
    }

    private void clap() throws InterruptedException {
        service.get().onClap();
        AppState.awaitRinging();
    }

    @Test
    public void clapRaisesTheAlertThatThePrefsAskFor() throws Exception {
        startService(true, true, true);
        clap();

        assertTrue(AlertHelper.ringtone.isPlaying());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(vibrator.isVibrating());
        // Repeat index 0 makes the vibrator loop the whole pattern until it is cancelled.
        assertArrayEquals(new long[]{900, 0, 0, 900, 0}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        assertTrue(shadowOf(AlertHelper.cam).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, AlertHelper.cam.getParameters().getFlashMode());
        Notification notification = notifications.getNotification(1221);
        assertEquals(R.layout.notification_layout, notification.contentView.getLayoutId());
    }

    @Test
    public void withNothingSetOnlyTheRingtonePlays() throws Exception {
        startService(false, false, false);
        clap();

        assertTrue(AlertHelper.ringtone.isPlaying());
        assertFalse(vibrator.isVibrating());
        // With flash off no camera is ever opened, so the static field stays at the null that
        // reset left.
        assertNull(AlertHelper.cam);
        assertEquals(0, notifications.size());
    }

    @Test
    public void withoutARingtoneTheAlertStillRunsAndStops() throws Exception {
        // This drops the media info that setUp added, so the default ringtone has nothing to play.
        // The clap below therefore calls onClap without waiting on the ringtone.
        ShadowMediaPlayer.resetStaticState();
        startService(true, false, false);
        service.get().onClap();
        assertTrue(vibrator.isVibrating());

        // STOP reaches the same service instance, as start id 2.
        service.withIntent(new Intent(app, ClapService.class).setAction("STOP")).startCommand(0, 2);
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void aSecondClapWhileRingingDoesNothingMore() throws Exception {
        startService(false, false, true);
        clap();
        // Lowering the volume and clearing the notification after the first alert makes any repeat
        // visible: a second alert would raise the volume to its maximum again and post 1221 anew.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        clap();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(0, notifications.size());
    }

    /** Raises the whole alert, stops it as stop does, and sees every part of it end. */
    private void assertStopEndsTheAlert(Runnable stop) throws Exception {
        startService(true, true, true);
        clap();
        // The camera is kept before stopping, so release is checked on the camera that was lit,
        // whatever AlertHelper.cam holds afterwards.
        Camera camera = AlertHelper.cam;

        stop.run();
        // Both stop paths act by starting ClapService with an intent, which only reaches the
        // service once it is handed on here.
        AppState.deliverStartedService(service);

        assertFalse(AlertHelper.ringtone.isPlaying());
        assertFalse(vibrator.isVibrating());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(notifications.getNotification(1221));
    }

    @Test
    public void theNotificationsStopButtonEndsTheAlert() throws Exception {
        // Applies the notification's RemoteViews into a throwaway parent and clicks its stop
        // button, which fires the intent bound to it.
        assertStopEndsTheAlert(() -> notifications.getNotification(1221).contentView
                .apply(app, new FrameLayout(app)).findViewById(R.id.stop_noti).performClick());
    }

    @Test
    public void stopWhileRingingEndsTheAlert() throws Exception {
        assertStopEndsTheAlert(() -> app.sendBroadcast(new Intent(app, LockScreenReceiver.class).setAction("STOP")));
    }

    @Test
    public void returningToTheMainScreenCancelsTheNotification() throws Exception {
        startService(false, false, true);
        clap();

        // Only the main screen is opened here; no stop intent is sent, yet notification 1221 must
        // be gone.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(notifications.getNotification(1221));
    }
}
