/*
 * Posts one low-importance notification saying that auto move to SD card is enabled, as soon as an
 * instance is constructed. The constructor gets the compat manager. createNotification then
 * registers the channel on API 26 and up, builds the notification on that channel's ID and shows
 * it under ID 63, so a second call replaces it rather than adding another. Errors from notify are
 * logged.
 */
package auto.move.to.sd.card.quick.transfer.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import auto.move.to.sd.card.quick.transfer.R;

public class NotifiactionUtils {
    private Context mContext;
    public NotificationCompat.Builder mBuilder;
    public Notification notification;
    public NotificationManagerCompat manager;

    public NotifiactionUtils(Context mContext) {
        this.mContext = mContext;
        manager = NotificationManagerCompat.from(this.mContext);
        createNotification();
    }

    private void creatNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same string serves as the channel's ID and its visible name, and must match the
            // ID given to the builder below.
            CharSequence channelId = "auto.move.to.sd.card.quick.transfer.utils";
            NotificationChannel notificationChannel = new NotificationChannel(channelId.toString(), channelId, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            this.manager.createNotificationChannel(notificationChannel);
        }
    }

    public void createNotification() {
        creatNotificationChannel();
        this.mBuilder = new NotificationCompat.Builder(this.mContext, "auto.move.to.sd.card.quick.transfer.utils")
                .setSmallIcon(R.drawable.icon128)
                .setContentTitle("Move to SD Card")
                .setContentText("Auto Move to SdCard enable")
                .setAutoCancel(true);
        this.notification = this.mBuilder.build();
        try {
            this.manager.notify(63, this.notification);
        } catch (Exception e) {
            Log.e("TAG", "getNotification: " + e.getMessage());
        }
    }

}
