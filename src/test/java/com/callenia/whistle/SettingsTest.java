/*
 * Tests the Settings screen. Each check box writes its pref to ClapPref as soon as it changes, and
 * flash is stored only when the device reports a camera flash. Checking flash asks for the camera
 * permission, the tutorial button opens Settings.tutorialUrl, and HelpActivity shows help_text.
 */
package com.callenia.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ClapPref", Context.MODE_PRIVATE);
        // the main screen has started ClapService, whose AlertHelper Settings reads
        Robolectric.buildService(ClapService.class).create();
    }

    @Test
    public void checkBoxesAreStored() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        // No save step is called; the prefs are written as each box changes.
        settings.vibrationCheckBox.setChecked(true);
        settings.notiCheckBox.setChecked(true);
        assertTrue(prefs.getBoolean("vibrate", false));
        assertTrue(prefs.getBoolean("noti", false));
        settings.vibrationCheckBox.setChecked(false);
        assertFalse(prefs.getBoolean("vibrate", true));
    }

    @Test
    public void flashIsStoredOnlyWithAFlash() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.flashCheckBox.setChecked(true);
        assertFalse(prefs.getBoolean("flash", true));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // A check box calls its listener only on a real change, so it is cleared and checked again
        // to force a change, whatever state the first attempt left it in.
        settings.flashCheckBox.setChecked(false);
        settings.flashCheckBox.setChecked(true);
        assertTrue(prefs.getBoolean("flash", false));
    }

    @Test
    public void deniedCameraPermissionClosesTheScreen() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Checking flash is what shows the explanation dialog.
        settings.flashCheckBox.setChecked(true);

        AppState.denyAfterExplanation(settings, Manifest.permission.CAMERA);
    }

    @Test
    public void tutorialButtonOpensTheTutorial() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        settings.tutorialButton.performClick();
        // The intent is ACTION_VIEW with the URL as its data, leaving the choice of app to
        // Android.
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Settings.tutorialUrl, view.getDataString());
    }

    @Test
    public void helpShowsItsText() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        // The help text must be the first view in the content frame.
        ViewGroup content = help.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.help_text), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
