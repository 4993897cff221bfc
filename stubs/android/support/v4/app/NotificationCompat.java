// Stands in for the support library's NotificationCompat: its Builder is built on the platform
// Notification.Builder (with a default channel on API 26 and later).
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

    public static class BigTextStyle {

        CharSequence bigText;

        public BigTextStyle bigText(CharSequence text) {
            bigText = text;
            return this;
        }
    }

    public static class Builder {

        static final String CHANNEL = "default";

        final Notification.Builder builder;

        public Builder(Context context) {
            // On API 26 and later this stub creates a channel with id "default" and builds under
            // it, while the library's Builder(Context) creates no channel.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setStyle(BigTextStyle style) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
