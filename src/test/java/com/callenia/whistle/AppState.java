/*
 * Shared helpers for the Robolectric tests. reset clears the app's static state, and
 * addDefaultRingtone gives the shadow media player a sound. deliverStartedService stands in for
 * the system in routing a started-service intent, denyAfterExplanation drives a permission dialog
 * to a denial, and awaitRinging polls for the ringtone. Tests call reset first in their setup.
 */
package com.callenia.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app keeps its state in static fields, which live as long as the process; Robolectric runs
 * every test in one process, so each test starts from a fresh one here.
 */
class AppState {

    static void reset() throws Exception {
        // The detector thread is stopped before the fields are cleared. Once detector is null
        // nothing could reach that thread, and it would keep reading audio into the next test.
        Field detector = ClapService.class.getDeclaredField("detector");
        detector.setAccessible(true);
        if (detector.get(null) != null) {
            ((ClapDetector) detector.get(null)).stopThread();
        }
        for (Class<?> type : new Class<?>[]{ClapService.class, AlertHelper.class, LockScreenReceiver.class, MainActivity.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // set(null, null) only works on reference fields: a non-final static primitive
                    // in these classes would make reset throw IllegalArgumentException.
                    field.set(null, null);
                }
            }
        }
    }

    /** The device's default ringtone, which Robolectric has no sound for until one is added. */
    static void addDefaultRingtone(Context context) {
        // MediaInfo(5000, 0) describes a five-second sound that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** Hands the intent the app started last to the running ClapService, as the phone does. */
    static void deliverStartedService(ServiceController<ClapService> service) {
        // Idling first runs work posted to the main thread, which may be what starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the oldest started intent not yet taken; if there is none it is null and the next
        // line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClapService.class.getName(), intent.getComponent().getClassName());
        service.withIntent(intent).startCommand(0, 2);
    }

    /**
     * OK on the explanation asks for the permission; a cancelled request (no results) leaves the
     * screen open, the user's denial closes it.
     */
    static void denyAfterExplanation(Activity activity, String permission) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // An empty result array is how a cancelled request arrives.
        activity.onRequestPermissionsResult(345, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(345, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    /** The ringtone starts on a thread of its own: waits up to five seconds for it. */
    static void awaitRinging() throws InterruptedException {
        // Returns quietly on timeout, leaving the assertion to the caller.
        for (int k = 0; k < 250 && !AlertHelper.isRinging(); k++) {
            Thread.sleep(20);
        }
    }
}
