/*
 * Builds notifications from a lazily created singleton whose constructor registers two channels on
 * the first getInstance call. createBuilder returns a NotificationCompat builder for a given
 * channel id, preset with the app name, the current time and the launcher icon as small and large
 * icon. createSystemBuilder is the same for the "system" channel.
 */
package tai.mengzhu.circle.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.aaiiu.iknpn.aj.R;

import tai.mengzhu.circle.App;

/**
 * 通知栏
 */
public class NotificationHelper {
    private NotificationHelper() {
        initChannels();
    }

    private void initChannels() {
        // Before Android 8.0 channels do not exist, and NotificationCompat ignores the channel id
        // given to the builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // "other" is minimum importance without a badge, while "system" is high importance with a
        // badge.
        createChannel("other", "其他消息", NotificationManager.IMPORTANCE_MIN, false);
        createChannel("system", "系统通知", NotificationManager.IMPORTANCE_HIGH, true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String id, String name, int importance, boolean showBadge) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setShowBadge(showBadge);
        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    public static NotificationHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the constructor, and with
     * it channel creation, runs once even under concurrent calls.
     */
    private static class InstanceHolder {
        private static final NotificationHelper instance = new NotificationHelper();
    }

    /**
     * On Android 8.0 and later the id should name a registered channel, here "other" or "system".
     */
    public NotificationCompat.Builder createBuilder(String id) {
        Context context = App.getContext();
        return new NotificationCompat.Builder(context, id)
                .setContentTitle(context.getString(org.litepal.R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
    }

    public NotificationCompat.Builder createSystemBuilder() {
        return createBuilder("system");
    }
}
