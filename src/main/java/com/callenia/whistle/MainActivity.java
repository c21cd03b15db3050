/*
 * Starts ClapService, asks for the microphone permission and switches detection on or off. The
 * toggle never calls the service: it broadcasts START or STOP to LockScreenReceiver, which stores
 * the startDetection flag that the button, onResume and onDestroy read back. onResume resends the
 * broadcast matching that flag and clears any alert notification, and onDestroy stops the service
 * only while detection is off.
 */
package com.callenia.whistle;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.i;

public class MainActivity extends AppCompatActivity {
    public ImageButton clapperButton;
    public ImageButton settingsButton;
    public ImageButton helpButton;

    private com.google.android.gms.ads.h interstitialAd;

    private static SharedPreferences prefs;

    static MainActivity instance;

    /**
     * Confirmation dialog with the given message: OK runs onClickListener, and Cancel finishes
     * this activity.
     */
    private void showAlert(String message, DialogInterface.OnClickListener onClickListener) {
        final androidx.appcompat.app.c.a_2 builder = new androidx.appcompat.app.c.a_2(this);
        builder.a(message);
        builder.b("OK", onClickListener);
        builder.a("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                finish();
            }
        });
        builder.a().show();
    }

    /* Ad Methods */
    private void loadBannerAd() {
        AdView adView = findViewById(R.id.adView);

        com.google.android.gms.ads.d adRequest = new com.google.android.gms.ads.d.a_2().a();
        adView.a(adRequest);
    }
    /* end Ad Methods */

    @TargetApi(Build.VERSION_CODES.M)
    private void requestAudioPermission() {
        // Below API 23 runtime permissions don't apply, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // explain the user why we need audio permission
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    // Reached when shouldShowRequestPermissionRationale is false, as on the very
                    // first request, so a first launch shows this dialog and asks only after OK;
                    // after one denial the flag turns true and the system prompt appears directly.
                    showAlert("For Wistle Detection Permission must be granted", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 345);

                        }
                    });
                    return;
                }
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 345);

            }
        }
    }

    /**
     * The listener's a() callback calls loadInterstitial, so each time it fires a new request goes
     * out; the first request is made immediately.
     */
    public void initInterstitial() {
        interstitialAd = new com.google.android.gms.ads.h(this);
        interstitialAd.a(AdConfig.interstitialUnitId);
        interstitialAd.a(new com.google.android.gms.ads.b_2() {
            @Override
            public void a() {
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    protected void loadInterstitial() {
        com.google.android.gms.ads.d adRequest = new com.google.android.gms.ads.d.a_2().a();
        interstitialAd.a(adRequest);
    }

        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainscreen);

        instance = this;

        // Action "hi" matches no branch in ClapService.onStartCommand, so this only makes sure the
        // service, and with it AlertHelper's static state, gets created.
        Intent intent = new Intent(MainActivity.this, ClapService.class);
        intent.setAction("hi");
        instance.startService(intent);

        i.a(MainActivity.this, AdConfig.appId);
        loadBannerAd();
        initInterstitial();
        requestAudioPermission();

        // Must be set before the click handlers or onResume read this static field.
        prefs = getSharedPreferences("ClapPref", MODE_PRIVATE);

        helpButton = findViewById(R.id.helpbtn);

        clapperButton = findViewById(R.id.clapperbutton);
        clapperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag, not the image, decides the direction: with startDetection
                // false, a tap sends START, the receiver writes true, and the next tap sends STOP.
                // The image switches at once, before the receiver's write lands.
                if (prefs.getBoolean("startDetection", false)) {
                    Intent i = new Intent(MainActivity.this, LockScreenReceiver.class);
                    i.setAction("STOP");
                    sendBroadcast(i);
                    clapperButton.setImageResource(R.drawable.off);
                } else {
                    Intent i = new Intent(MainActivity.this, LockScreenReceiver.class);
                    i.setAction("START");
                    sendBroadcast(i);
                    clapperButton.setImageResource(R.drawable.on);
                }
                clapperButton.setAdjustViewBounds(true);
            }
        });

        settingsButton = findViewById(R.id.clapSettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Settings.class));
                if (interstitialAd.b())
                    interstitialAd.c();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
                if (interstitialAd.b())
                    interstitialAd.c();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // With detection on, the service and its registered receiver outlive this activity, so
        // screen-off listening continues.
        if (!prefs.getBoolean("startDetection", false))
            stopService(new Intent(MainActivity.this, ClapService.class));
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case 345:
            {
                // Code 345 is used only for RECORD_AUDIO, so grantResults[0] is that result; a
                // denial closes the activity, and a cancelled request (no results) does not.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    finish();
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        // Resending the stored choice keeps receiver and service in line with the button: START
        // only rewrites the flag, while STOP also sends ClapService a STOP, ending any listening.
        if (prefs.getBoolean("startDetection", false)) {
            clapperButton.setImageResource(R.drawable.on);
            clapperButton.setAdjustViewBounds(true);
            Intent startIntent = new Intent(MainActivity.this, LockScreenReceiver.class);
            startIntent.setAction("START");
            sendBroadcast(startIntent);
        } else {
            clapperButton.setImageResource(R.drawable.off);
            clapperButton.setAdjustViewBounds(true);
            Intent stopIntent = new Intent(MainActivity.this, LockScreenReceiver.class);
            stopIntent.setAction("STOP");
            sendBroadcast(stopIntent);
        }
        // Clears alert id 1221 on return; if the service has not built AlertHelper yet, the null
        // manager's exception is swallowed there.
        AlertHelper.cancelNotification();
        super.onResume();
    }
}
