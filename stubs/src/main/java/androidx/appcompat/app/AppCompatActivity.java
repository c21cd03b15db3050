package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for the AppCompat activity: the app's screens extend it, and the platform's
 * Activity does all the work.
 */
public class AppCompatActivity extends Activity {
}
