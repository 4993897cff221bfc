// Stands in for the support library's NotificationCompat.BigTextStyle under its shrunken name.
package android.support.v4.app;

public class bd {

    CharSequence bigText;

    public bd a(CharSequence text) {
        bigText = text;
        return this;
    }
}
