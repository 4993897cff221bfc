// Stands in for the support library's NotificationCompat.Builder under its shrunken name, built on the platform
// Notification.Builder (with a default channel on API 26 and later).
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class be {

    static final String CHANNEL = "default";

    final Notification.Builder builder;

    public be(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
    }

    public be a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public be a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public be b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public be a(bd style) {
        builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        return this;
    }

    public be a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public be a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public be a(long[] pattern) {
        builder.setVibrate(pattern);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
