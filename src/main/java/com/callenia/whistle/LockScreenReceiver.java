/*
 * Translates screen and toggle broadcasts into ClapPref flags and ClapService commands, so
 * detection listens only while the screen is off and the toggle is on. START and STOP from the
 * toggle set startDetection. Screen-off then sends the service START or STOP from that flag,
 * unlocking always sends STOP, and STOPPLAYING is passed through.
 */
package com.callenia.whistle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LockScreenReceiver extends BroadcastReceiver {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = null;
        // prefs and editor are cached statically on the first broadcast and reused afterwards.
        if (prefs == null) {
            prefs = context.getSharedPreferences("ClapPref", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
            editor.putBoolean("isScreenOff", false);
            editor.apply();
            i = new Intent(context, ClapService.class);
            i.setAction("STOP");
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
            editor.putBoolean("isScreenOff", true);
            editor.apply();
            if(prefs.getBoolean("startDetection", false)) {
                i = new Intent(context, ClapService.class);
                i.setAction("START");
            }
            else {
                i= new Intent(context, ClapService.class);
                i.setAction("STOP");
            }
        }
        else if (intent.getAction().equals("START")){
            // No service call here: with the screen on, listening begins at the next screen-off.
            editor.putBoolean("startDetection", true);
            editor.apply();
            return;
        }
        else if (intent.getAction().equals("STOP")){
            editor.putBoolean("startDetection", false);
            editor.apply();
            i = new Intent(context, ClapService.class);
            i.setAction("STOP");
        }
        else if(intent.getAction().equals("STOPPLAYING")) {
            i = new Intent(context, ClapService.class);
            i.setAction("STOPPLAYING");
        }
        else
        return;
        context.startService(i);

    }
}
