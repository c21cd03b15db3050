package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Stand-in for the notification compat class: only its builder, b_2, is used, and it hands on
 * to the platform's Notification.Builder.
 */
public class h {

    public static class b_2 {
        private final Notification.Builder builder;

        public b_2(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Auto cancel on touch. */
        public void a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
        }

        /** The small icon. */
        public void b(int icon) {
            builder.setSmallIcon(icon);
        }

        /** The time shown. */
        public void a(long when) {
            builder.setWhen(when);
        }

        /** The content view. */
        public void a(RemoteViews views) {
            builder.setContent(views);
        }

        /** The content intent. */
        public void a(PendingIntent intent) {
            builder.setContentIntent(intent);
        }

        /** The priority. */
        public void a(int priority) {
            builder.setPriority(priority);
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
