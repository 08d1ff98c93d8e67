/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * SplashActivity when tapped. onMessageReceived first builds the PendingIntent for the tap. It
 * then fills a NotificationCompat builder with a fixed title and the message body, makes sure the
 * notification channel exists, and posts the result under a fixed id.
 */
package auto.move.to.sd.card.quick.transfer.Common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import auto.move.to.sd.card.quick.transfer.R;
import auto.move.to.sd.card.quick.transfer.SplashActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FireMsgService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);


        // FLAG_ACTIVITY_CLEAR_TOP reuses a SplashActivity already in the task and closes the
        // activities above it, rather than stacking another copy.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // Apps targeting Android 12 (S) must declare a PendingIntent's mutability, so both
        // branches set a flag. Only the older branch adds FLAG_ONE_SHOT, which lets that intent
        // fire once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 2989, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 2989, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        // This channel id has to equal the one created below, or on Android O and later the
        // notification is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "auto.move.to.sd.card.quick.transfer.push");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.icon128);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.icon128);
        }
        // getNotification() is null for a data-only message, which then shows the title alone.
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon128))
                .setContentTitle("Move Files To SD Card")
                .setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification is dropped unless the builder's channel exists. Creating a
        // channel that already exists keeps the user's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelId = "auto.move.to.sd.card.quick.transfer.push";
            notificationManager.createNotificationChannel(new NotificationChannel(channelId.toString(), channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Posting with the fixed id 2989 replaces the previous notification, so at most one from
        // this service is on screen at a time.
        notificationManager.notify(2989, notificationBuilder.build());

    }


}
