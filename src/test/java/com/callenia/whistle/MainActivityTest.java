/*
 * Tests how MainActivity works with ClapService and its prefs. Opening starts the service with
 * action "hi" and shows the off image. The toggle stores startDetection in ClapPref and swaps the
 * on and off images, and disarming sends STOP. Closing stops the service only when disarmed, the
 * settings and help buttons open their screens, and a denied microphone permission closes the
 * screen.
 */
package com.callenia.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private boolean armed() {
        // Reads the key the toggle stores; an absent key counts as disarmed.
        return app.getSharedPreferences("ClapPref", Context.MODE_PRIVATE).getBoolean("startDetection", false);
    }

    private static int image(ImageButton button) {
        // Compares the resource id the drawable was loaded from, which Robolectric records.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingStartsTheServiceAndShowsOff() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ClapService.class.getName(), service.getComponent().getClassName());
        assertEquals("hi", service.getAction());
        assertEquals(R.drawable.off, image(activity.clapperButton));
    }

    @Test
    public void deniedAudioPermissionClosesTheScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppState.denyAfterExplanation(activity, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void toggleArmsAndDisarms() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the "hi" intent sent on opening, so only intents from the clicks below are seen.
        shadowOf(app).clearStartedServices();

        activity.clapperButton.performClick();
        // Idling runs any work the click posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(armed());
        assertEquals(R.drawable.on, image(activity.clapperButton));
        // Arming alone sends no intent to the service.
        assertNull(shadowOf(app).getNextStartedService());

        activity.clapperButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(armed());
        assertEquals(R.drawable.off, image(activity.clapperButton));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(ClapService.class.getName(), stop.getComponent().getClassName());
        assertEquals("STOP", stop.getAction());
    }

    @Test
    public void closingStopsTheServiceOnlyWhenDisarmed() {
        ActivityController<MainActivity> disarmed = Robolectric.buildActivity(MainActivity.class).setup();
        disarmed.destroy();
        // The new screen starts disarmed, so destroy stops the service; taking that stop here also
        // empties the queue for the check below.
        assertEquals(ClapService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ActivityController<MainActivity> armed = Robolectric.buildActivity(MainActivity.class).setup();
        armed.get().clapperButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        armed.destroy();
        // When armed, closing the screen requests no stop.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void settingsAndHelpButtonsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.settingsButton.performClick();
        // Each click starts an activity, and the next-started queue returns them in order.
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.helpButton.performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
