/*
 * Runs the app's launch under Robolectric and saves a picture of the main screen. The launcher
 * activity is looked up from the package manager and built with the launch intent. Every service
 * intent the app then starts is handed, in order, to one ClapService built from the first of them.
 * Last, the decor view is drawn into a bitmap and written as a PNG.
 */
package com.callenia.whistle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the phone would, under Robolectric: `mvn -B test -Dtest=StartApp`. It
 * launches the launcher activity named in the manifest, hands the service intents the app starts
 * to their service, and saves the main screen as target/mainscreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launching " + launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Idling runs the work the activity posted, so the services it starts are all queued
        // before the loop.
        shadowOf(Looper.getMainLooper()).idle();

        ServiceController<ClapService> service = null;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("starting service with " + started);
            if (service == null) {
                service = Robolectric.buildService(ClapService.class, started).create();
            }
            // All the intents, the first included, go through startCommand on this one instance.
            service.withIntent(started).startCommand(0, 1);
        }

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs setup() to have laid out
        // the decor view. NATIVE graphics mode is what makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target folder does not exist, so this relies on Maven
        // having made it.
        try (FileOutputStream out = new FileOutputStream("target/mainscreen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen saved as target/mainscreen.png");
    }
}
