/*
 * Keeps alert state in static fields (ringtone, vibrator, camera torch and a prebuilt
 * notification), which ClapService switches on for a clap and off on stop. The constructor stores
 * the context, then prepares the ringtone and the vibration pattern. It opens the camera if the
 * flash pref in ClapPref is on, and builds the notification without showing it. Every other method
 * is static and needs the constructor to have run first: before it, hasFlash and setMaxVolume
 * throw on the null context, and the try-wrapped calls silently do nothing.
 */
package com.callenia.whistle;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.widget.RemoteViews;

public class AlertHelper {

    static long[] pattern;
    public static Vibrator m_Vibrator;
    public static Ringtone ringtone;
    public static Uri ringtoneUri;
    static AudioManager audioManager;
    public static androidx.core.app.h.b_2 mBuilder;
    public static NotificationManager mNotificationManager;
    public static Camera cam;
    public static Camera.Parameters cameraParameters;
    public static Context context;

    public static RemoteViews notiView;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public AlertHelper(Context context) {
        // Assigning through this writes the static field, so the latest instance's context serves
        // every static method.
        this.context = context;
        initRingtone();
        initVibrator();
        if (context.getSharedPreferences("ClapPref", Context.MODE_PRIVATE).getBoolean("flash", false))
            openCamera();
        showNotification();

    }


    /**
     * Does nothing when no camera is held; exceptions are swallowed, and one thrown before the
     * null assignment leaves cam set.
     */
    public static void releaseCamera() {
        try {
            if (cam != null) {
                cam.stopPreview();
                cam.setPreviewCallback(null);
                cam.release();
                cam = null;
            }
        } catch (Exception e) {

        }

    }


    /**
     * Opens a new camera on each call; releaseCamera is the matching off switch.
     */
    public static void turnOnFlash() {
        try {
            // If opening fails, cam and cameraParameters keep their earlier values and the second
            // block applies torch mode to those; its failures are ignored.
            cam = Camera.open();
            cameraParameters = cam.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cam.setParameters(cameraParameters);
            cam.startPreview();
        } catch (Exception e) {

        }
    }

    /**
     * Settings uses this to refuse storing the flash pref on devices that report no flash feature.
     */
    public static boolean hasFlash() {

        return (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH));
    }

    /**
     * Opens the camera during construction while the flash pref is on, and cam stays held until
     * releaseCamera.
     */
    public static void openCamera() {

        try {
            cam = Camera.open();
            cameraParameters = cam.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The stop control in the RemoteViews broadcasts STOPPLAYING to LockScreenReceiver, which
     * forwards it to ClapService to silence the alert, and the second PendingIntent opens
     * MainActivity. Both use request code 0 and no flags.
     */
    public static void showNotification() {
        mBuilder = new androidx.core.app.h.b_2(context);
        mBuilder.a(false);

        mBuilder.b(R.drawable.icon);

        mBuilder.a(System.currentTimeMillis());
        Intent stopIntent = new Intent(context, LockScreenReceiver.class);
        stopIntent.setAction("STOPPLAYING");

        PendingIntent stopPending = PendingIntent.getBroadcast(context, 0, stopIntent, 0);
        notiView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        notiView.setOnClickPendingIntent(R.id.stop_noti, stopPending);

        mBuilder.a(notiView);

        Intent startIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startIntent, 0);
        mBuilder.a(pendingIntent);

        mBuilder.a(Notification.PRIORITY_MAX);
        // Cached for postNotification and cancelNotification, which share id 1221, so a cancel
        // removes exactly the posted alert and a second post replaces it.
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void initRingtone() {
        // getRingtone may return null; isRinging then reports false, and play or stop fail inside
        // their try blocks.
        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), ringtoneUri);
    }

    public static void initVibrator() {
        // Alternating off and on times in milliseconds, starting with a delay: wait 900, buzz 0,
        // pause 0, buzz 900, pause 0, so each cycle is 900 ms still, then 900 ms of vibration.
        pattern = new long[]{900, 0, 0, 900, 0};
        m_Vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void cancelNotification() {
        try {
            mNotificationManager.cancel(1221);
        } catch (Exception e) {

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void postNotification() {
        try {
            mNotificationManager.notify(1221, mBuilder.a());
        } catch (Exception e) {
        }
    }

    public static boolean isRinging() {
        return ringtone != null && ringtone.isPlaying();
    }

    public static void setMaxVolume() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Raises the ring stream to its maximum; flags 0 shows no volume UI, and nothing in this
        // class restores the earlier level.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
    }

    public static void playRingtone() {
        try {
            ringtone.play();
        } catch (Exception e) {

        }
    }

    public static void vibrate() {
        try {
            // Repeat index 0 loops the whole pattern until stopVibrate cancels it.
            m_Vibrator.vibrate(pattern, 0);
        } catch (Exception e) {

        }
    }

    public static void stopRingtone() {
        try {
            ringtone.stop();
        } catch (Exception e) {

        }
    }

    public static void stopVibrate() {
        try {
            m_Vibrator.cancel();
        } catch (Exception e) {

        }
    }

}
