// Stand-in for the lib.screenrecord library: builds the notification of the recording service.
package lib.screenrecord.core.callback;

import android.app.Notification;

public abstract class NotificationCallback {
    public abstract Notification createNotification();
}
