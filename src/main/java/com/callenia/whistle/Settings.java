/*
 * Edits the vibrate, flash and noti booleans in ClapPref, which ClapService reads on each clap and
 * each stop to choose the alerts. Listeners are attached before saved values load into the
 * checkboxes, so any setChecked that changes a box's state runs its listener. That writes the same
 * value back and, for flash, also asks for camera permission. Flash is stored true only when
 * AlertHelper.hasFlash reports a flash, which needs AlertHelper's static context to be set
 * already.
 */
package com.callenia.whistle;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.i;

public class Settings extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    CheckBox vibrationCheckBox;
    CheckBox flashCheckBox;
    CheckBox notiCheckBox;
    Button tutorialButton;
    public static String tutorialUrl = "https://docs.example/tutorial/view";
    private com.google.android.gms.ads.h interstitialAd;


    /**
     * OK runs the given listener, and Cancel finishes this screen.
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
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // explain the user why we need camera permission
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // Shown when no rationale is flagged, as on a first request, so the camera
                    // prompt follows OK; after a plain denial the prompt comes straight away.
                    showAlert("For Flash Alert Permission is required", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 345);

                        }
                    });
                    return;
                }
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 345);

            }
        }
    }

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
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        i.a(Settings.this, AdConfig.appId);
        loadBannerAd();
        initInterstitial();

        prefs = getSharedPreferences("ClapPref", MODE_PRIVATE);
        // One editor is shared by all three listeners, each applying its own single change.
        editor = prefs.edit();
        vibrationCheckBox = findViewById(R.id.vibration);
        flashCheckBox = findViewById(R.id.flashtoggle);
        notiCheckBox = findViewById(R.id.notitoggle);
        tutorialButton = findViewById(R.id.textViewpr);
        // Opens tutorialUrl in whichever app handles ACTION_VIEW for it.
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(tutorialUrl));
                startActivity(i);
            }
        });

        flashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Permission is requested on every change, unchecking included; a denied result
                // closes this screen through onRequestPermissionsResult.
                requestCameraPermission();
                // Without a flash the pref is always written false; for example, checking the box
                // on such a device stores false while the box shows checked until the screen is
                // reopened.
                editor.putBoolean("flash", AlertHelper.hasFlash() ? isChecked : false);
                editor.apply();
            }
        });

        notiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("noti", isChecked);
                editor.apply();
            }
        });

        vibrationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("vibrate", isChecked);
                editor.apply();
            }
        });



        // Flash shows checked only with both a flash and a stored true; the other two mirror their
        // prefs, defaulting to unchecked.
        if (AlertHelper.hasFlash() && prefs.getBoolean("flash", false))
            flashCheckBox.setChecked(true);
        else
            flashCheckBox.setChecked(false);


        if (prefs.getBoolean("noti", false))
            notiCheckBox.setChecked(true);
        else
            notiCheckBox.setChecked(false);

        if (prefs.getBoolean("vibrate", false))
            vibrationCheckBox.setChecked(true);
        else
            vibrationCheckBox.setChecked(false);


    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case 345:
            {
                // A denied camera request finishes this screen; an empty result array from a
                // cancelled request leaves it open.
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



}
