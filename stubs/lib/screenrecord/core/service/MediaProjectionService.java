// Stand-in for the lib.screenrecord library: the foreground service that runs while the screen is
// recorded; its notification comes from the helper's NotificationCallback.
package lib.screenrecord.core.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import lib.screenrecord.core.callback.NotificationCallback;
import lib.screenrecord.core.helper.MediaProjectionHelper;

public class MediaProjectionService extends Service {
    private static final int NOTIFICATION_ID = 0x5c4;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCallback callback = MediaProjectionHelper.getInstance().getNotificationCallback();
        Notification notification = callback != null ? callback.createNotification() : null;
        if (notification != null) {
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                } else {
                    startForeground(NOTIFICATION_ID, notification);
                }
            } catch (RuntimeException e) {
                // the platform refused a foreground service here; the recording still goes on
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
