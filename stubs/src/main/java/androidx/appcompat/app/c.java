/*
 * Passes each call straight to a platform AlertDialog.Builder, and a() creates a platform
 * android.app.AlertDialog, the kind ShadowAlertDialog finds in the tests. Unlike the platform
 * builder's setters, these return void and cannot be chained.
 */
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the AppCompat alert dialog: only its builder, a_2, is used, and it hands on to
 * the platform's AlertDialog.Builder.
 */
public class c {

    public static class a_2 {
        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** The message. */
        public void a(String message) {
            builder.setMessage(message);
        }

        /** The positive button. */
        public void b(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
        }

        /** The negative button. */
        public void a(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
        }

        /** Makes the dialog. */
        public AlertDialog a() {
            return builder.create();
        }
    }
}
