/*
 * Turns an incoming push message into a posted Android notification plus a group summary.
 * onReceive, called on the singleton from GetInstance, stores the context it is given. It drops
 * messages with no bundle, messages marked not for foreground display while the app is in the
 * foreground, and messages flagged as disabled. Otherwise it posts at once, or after the caption
 * image loads. sendNotification reads the stored context, so it relies on onReceive having set it
 * first.
 */
package com.galvano.platform.message.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.galvano.platform.common.image.ImageLoader;
import com.galvano.platform.common.image.ImageWorker;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.message.JoypleMessageService;
import com.galvano.platform.message.model.JoyplePushMessage;

public class JoypleNotificationHandler {

    private static final String TAG = "[JoypleNotificationHandler] ";
    /**
     * Set on each onReceive and read by sendNotification, including from the image-loading
     * callback. A later onReceive replaces it for any load still pending.
     */
    Context _context;

    /**
     * Holder class loaded on the first GetInstance call. The JVM runs its static initialization
     * once, so the handler is created lazily and only once.
     */
    private static final class JoypleNotificationHandlerHolder {
        public static final JoypleNotificationHandler instance = new JoypleNotificationHandler();
    }

    public static JoypleNotificationHandler GetInstance() {
        return JoypleNotificationHandlerHolder.instance;
    }

    public void onReceive(final Context context, final JoyplePushMessage joyplePushMessage) {
        _context = context;

        if (!joyplePushMessage.isAvailable()) {
            JoypleLogger.e(TAG + "Push Bundle is null");
            return;
        }

        // Dropped only when the message opts out of foreground display and the app is in the
        // foreground. While the app is in the background, this check never stops the message.
        if(!joyplePushMessage.isShowForground() && JoypleMessageService.GetInstance().IsForeground()) {
            JoypleLogger.d(TAG + "push Message is not show Forground");
            return;
        }

        if (joyplePushMessage.disableJoyplePush()) {
            return;
        }

        // A missing or empty img value posts at once with no picture. Otherwise posting waits for
        // the loader's completion callback, and a null bitmap passed there falls back to the text
        // style.
        if (TextUtils.isEmpty(joyplePushMessage.getCaptionUrl())) {
            sendNotification(joyplePushMessage, null);
        } else {
            ImageLoader.getInstance(_context).loadBitmap(joyplePushMessage.getCaptionUrl(), new ImageWorker.ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    JoypleLogger.d(TAG+"%s", "Completed load image");
                    sendNotification(joyplePushMessage, bitmap);
                }
            });
        }
    }

    private void sendNotification(JoyplePushMessage joyplePushMessage, Bitmap bitmap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context);
        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(_context);

        // With a bitmap, the picture style shows the title, the content as summary text, and the
        // image. Without one, the big-text style is used with the large icon decoded from the
        // message's resource id. The chosen style goes on both builders.
        if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(joyplePushMessage.getTitle());
            bigPictureStyle.setSummaryText(joyplePushMessage.getContent());
            bigPictureStyle.bigPicture(bitmap);
            builder.setStyle(bigPictureStyle);
            summaryBuilder.setStyle(bigPictureStyle);
        } else {
            Bitmap largeIcon = BitmapFactory.decodeResource(_context.getResources(), joyplePushMessage.getLargeIconResId());
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(joyplePushMessage.getTitle());
            bigTextStyle.bigText(joyplePushMessage.getContent());
            builder.setStyle(bigTextStyle);
            builder.setLargeIcon(largeIcon);
            summaryBuilder.setStyle(bigTextStyle);
            summaryBuilder.setLargeIcon(largeIcon);
        }
        // Both builders get the same content, tap intent, sound and vibration. They also share one
        // group key, so the system can bundle the message under the summary.
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(joyplePushMessage.getSmallIconResId());
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentIntent(joyplePushMessage.getAppPendingIntent());
        builder.setTicker(joyplePushMessage.getTitle());
        builder.setContentTitle(joyplePushMessage.getTitle());
        builder.setContentText(joyplePushMessage.getContent());
        builder.setGroup("GalvanoGameGroup");
        summaryBuilder.setWhen(System.currentTimeMillis());
        summaryBuilder.setSmallIcon(joyplePushMessage.getSmallIconResId());
        summaryBuilder.setAutoCancel(true);
        summaryBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        summaryBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        summaryBuilder.setContentIntent(joyplePushMessage.getAppPendingIntent());
        summaryBuilder.setTicker(joyplePushMessage.getTitle());
        summaryBuilder.setContentTitle(joyplePushMessage.getTitle());
        summaryBuilder.setContentText(joyplePushMessage.getContent());
        summaryBuilder.setGroup("GalvanoGameGroup");
        summaryBuilder.setGroupSummary(true);

        NotificationManager notificationMgr = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, importance comes from the channel. Creating a channel whose id
        // already exists does not add a second one. The message uses a high-importance channel and
        // the summary a low one; before O, builder priority plays that role.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("GalvanoGameChannel", "GalvanoGameChannel", NotificationManager.IMPORTANCE_HIGH);
            notificationMgr.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());

            NotificationChannel summaryChannel = new NotificationChannel("GalvanoGameGroupChannel", "GalvanoGameGroupChannel", NotificationManager.IMPORTANCE_LOW);
            notificationMgr.createNotificationChannel(summaryChannel);
            summaryBuilder.setChannelId(summaryChannel.getId());
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            summaryBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        }
        // The id comes from the current time, so each message gets its own entry instead of
        // replacing the last. The summary uses the fixed id 0 and is posted only on N and later,
        // so each new summary replaces the previous one.
        notificationMgr.notify(joyplePushMessage.getNotificationId(), builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationMgr.notify(0, summaryBuilder.build());
        }
    }
}
