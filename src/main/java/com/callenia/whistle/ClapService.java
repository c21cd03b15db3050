/*
 * Runs clap detection in the background and fires the alerts it triggers, keeping its recorder,
 * detector, receiver and AlertHelper in static fields shared across instances. onCreate registers
 * LockScreenReceiver for screen and custom actions and reads ClapPref. onStartCommand then maps
 * START to startListening, STOP to stopListening, and STOPPLAYING to silencing alerts. Each clap
 * arrives through onClap, which starts the ringtone and, per the vibrate, flash and noti prefs,
 * vibration, torch and notification.
 */
package com.callenia.whistle;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class ClapService extends Service implements ClapListener {
    private static LockScreenReceiver receiver;

    private static AudioRecorder recorder;
    private static ClapDetector detector;

    private static IntentFilter screenFilter;
    public static AlertHelper alert;
    public static SharedPreferences prefs;

    @Override
    public void onClap() {
        // Runs on the detector thread; claps heard while the ringtone still plays are ignored.
        if (!AlertHelper.isRinging()) {
            AlertHelper.setMaxVolume();
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AlertHelper.playRingtone();
                }
            });
            thread.start();

            if (prefs.getBoolean("vibrate", false))
                AlertHelper.vibrate();

            if (prefs.getBoolean("flash", false))
                AlertHelper.turnOnFlash();


            if (prefs.getBoolean("noti", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                AlertHelper.postNotification();
        }
    }

    public void startListening() {
        // Each part is created only when absent, so repeated START commands keep the running pair;
        // the recorder comes first because ClapDetector's constructor reads its AudioRecord.
        if (recorder == null) {
            recorder = new AudioRecorder();
            recorder.start();
        }
        if (detector == null) {
            detector = new ClapDetector(recorder);
            detector.setListener(this);
            detector.start();
        }
        Log.d("Click Occured", "Start Listening");
    }

    public void stopListening() {

        // Nulling both lets the next START build a fresh pair; the detector's loop exits after its
        // current iteration.
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
        }
        if (detector != null) {
            detector.stopThread();
            detector = null;
        }

        // Both branches release vibration, torch and notification per pref; only a playing
        // ringtone is also stopped.
        if (AlertHelper.isRinging()) {
            AlertHelper.stopRingtone();
            if (prefs.getBoolean("vibrate", false))
                AlertHelper.stopVibrate();

            if (prefs.getBoolean("flash", false))
                AlertHelper.releaseCamera();

            if (prefs.getBoolean("noti", false))
                AlertHelper.cancelNotification();

        } else {
            if (prefs.getBoolean("vibrate", false))
                AlertHelper.stopVibrate();

            if (prefs.getBoolean("flash", false))
                AlertHelper.releaseCamera();

            if (prefs.getBoolean("noti", false))
                AlertHelper.cancelNotification();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        screenFilter = new IntentFilter();

        // Set up a broadcast receiver for screen and detection events.
        receiver = new LockScreenReceiver();
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction("START");
        screenFilter.addAction("STOP");
        screenFilter.addAction("STOPPLAYING");

        // Register it.
        registerReceiver(receiver, screenFilter);

        // Built once, since the field is static; its constructor opens the camera when the flash
        // pref is on.
        if (alert == null)
            alert = new AlertHelper(this);

        prefs = getSharedPreferences("ClapPref", Context.MODE_PRIVATE);

        super.onCreate();

    }


    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // A null intent, as a START_STICKY restart delivers, throws here and the catch resumes
            // listening; an unmatched action such as MainActivity's "hi" does nothing.
            if (intent.getAction().equals("START")) {
                startListening();
            }
            else if (intent.getAction().equals("STOP")) {
                stopListening();
            }
            else if (intent.getAction().equals("STOPPLAYING")) {

                // Silences the current alert only; the recorder and detector keep running.
                if (prefs.getBoolean("vibrate", false))
                    AlertHelper.stopVibrate();

                if (prefs.getBoolean("flash", false))
                    AlertHelper.releaseCamera();

                if (prefs.getBoolean("noti", false))
                    AlertHelper.cancelNotification();

                AlertHelper.stopRingtone();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            startListening();
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }


}
