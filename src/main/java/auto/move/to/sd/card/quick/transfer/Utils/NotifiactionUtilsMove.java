/*
 * Builds and posts one low-importance notification saying that auto move to SD card is on. The
 * constructor keeps the context and a compat notification manager. createNotificationForMoving
 * first makes sure the channel exists, then builds the notification for that channel and posts it
 * under the caller's id. The builder and the built notification stay in public fields, and a
 * failure to post is logged rather than thrown.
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

public class NotifiactionUtilsMove {
    private Context mContext;
    public Notification mNotificationMoving;
    public NotificationManagerCompat mManagerMoving;
    public NotificationCompat.Builder mBuilder;

    public NotifiactionUtilsMove(Context context) {
        mContext = context;
        mManagerMoving = NotificationManagerCompat.from(context);
    }


    private void creatNotificationChannelMoving(String channelId, String channelName) {
        // Channels exist only from Android O onward, so on older versions no channel is created
        // and the builder's channel id has no effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            // VISIBILITY_PRIVATE hides the notification's contents on a secure lock screen.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mManagerMoving.createNotificationChannel(mChannel);
        }
    }

    public void createNotificationForMoving(int notficationId, String channelID, String channelName) {
        // On O and later a notification posted to a channel that does not exist is not shown, so
        // the channel is created before notify.
        creatNotificationChannelMoving(channelID, channelName);
        // With auto-cancel set, tapping the notification removes it.
        mBuilder = new NotificationCompat
                .Builder(mContext, channelID)
                .setSmallIcon(R.drawable.icon128)
                .setContentTitle("Moving Operation")
                .setContentText("Auto Move to SdCard enable")
                .setAutoCancel(true);
        mNotificationMoving = mBuilder.build();

        try {
            // Posting again with the same id replaces the earlier notification rather than adding
            // a second one.
            mManagerMoving.notify(notficationId, mNotificationMoving);

        } catch (Exception ex) {
            Log.e("TAG", "getNotification: " + ex.getMessage());
        }

    }
}
