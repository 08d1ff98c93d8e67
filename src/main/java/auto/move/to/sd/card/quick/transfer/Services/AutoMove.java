/*
 * Runs the scheduled transfer on a background thread. When the schedule switch is on and today is
 * a chosen day, or daily is set, it moves everything from the saved source folder into the saved
 * destination. It then shows a notification, asks the media scanner to rescan both folders and
 * arms the next alarm. One instance is kept in a static field and holds the application context.
 * moveContents merges folders recursively, and setNextAlarm aims at the saved hour and minute of
 * the following day.
 */
package auto.move.to.sd.card.quick.transfer.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.util.Log;

import auto.move.to.sd.card.quick.transfer.Receivers.MyAlarmReceiver;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.NotifiactionUtilsMove;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * The scheduled transfer: moves the source folder's contents into the destination when today is a
 * chosen day, then arms the alarm for the same time on the next day.
 */
public class AutoMove {
    /**
     * Created on the first getInstance call and reused after that; a context passed in a later
     * call is ignored.
     */
    private static AutoMove autoMove;
    String TAG = "AutoMove";
    Context context;
    SP_Help sp_help;
    NotifiactionUtilsMove notifiactionUtilsMove;

    public AutoMove(Context context) {
        // The application context is kept rather than the caller's, so the static instance holds
        // no activity or receiver.
        this.context = context.getApplicationContext();
        sp_help = SP_Help.getInstance(this.context);
        notifiactionUtilsMove = new NotifiactionUtilsMove(this.context);
    }

    public static AutoMove getInstance(Context context) {
        if (autoMove == null) {
            autoMove = new AutoMove(context);
        }
        return autoMove;
    }

    public void doWork() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A cancelled schedule neither moves nor arms again.
                if (!sp_help.getBooleanFromSp(sp_help.isSchduleTrasferServiceOn, false)) {
                    return;
                }
                ArrayList<String> days = sp_help.getDaySelect();
                // Daily takes priority over the day list. With daily off and a null list, nothing
                // is moved today, but the alarm is still armed below.
                if (sp_help.getBooleanFromSp(sp_help.isDaily, false) || (days != null && days.contains(App_Utils.getToday()))) {
                    File sourceDir = new File(sp_help.getStringFromSp(sp_help.schduleTrasferSourceDir, ""));
                    File destDir = new File(sp_help.getStringFromSp(sp_help.schduleTrasferDestDir, ""));
                    // One random id, from 0 to 9999, ties the "Moving" notification and its "Done"
                    // update to the same entry.
                    int id = (new Random()).nextInt(10000);
                    notifiactionUtilsMove.createNotificationForMoving(id, "Moving.." + destDir.getName(), "Move.." + destDir.getName());
                    moveContents(sourceDir, destDir);
                    // Both folders are rescanned so media indexes drop the moved entries from the
                    // source and add them at the destination.
                    MediaScannerConnection.scanFile(context, new String[]{sourceDir.getAbsolutePath(), destDir.getAbsolutePath()}, null, null);
                    notifiactionUtilsMove.mBuilder.setContentText("Moving... ..Done " + destDir.getName());
                    notifiactionUtilsMove.mManagerMoving.notify(id, notifiactionUtilsMove.mBuilder.build());
                }
                setNextAlarm();
            }
        }).start();
    }

    /**
     * Moves every entry of sourceDir into destDir. A folder that already exists in destDir is
     * merged into, and an entry whose name is taken by a file stays in the source.
     */
    public void moveContents(File sourceDir, File destDir) {
        // listFiles returns null when sourceDir is missing or cannot be read, and then nothing is
        // moved.
        File[] files = sourceDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            File target = new File(destDir, file.getName());
            try {
                // After the recursive merge, delete removes the source folder only if it is empty;
                // if any entry stayed behind, the folder stays too and no error is raised.
                if (file.isDirectory() && target.isDirectory()) {
                    moveContents(file, target);
                    file.delete();
                } else {
                    // createDestDir is true, so a missing destination is made. A failed move
                    // throws, the catch below logs it, and the loop goes on with the next entry.
                    FileUtils.moveToDirectory(file, destDir, true);
                }
            } catch (IOException e) {
                Log.e(TAG, "moveContents: " + e.getMessage());
            }
        }
    }

    /**
     * Arms the same alarm as FragmentScheduleTransfer, tomorrow at the chosen hour and minute, and
     * saves that time for BootCompeleteReciver.
     */
    public void setNextAlarm() {
        Calendar chosen = Calendar.getInstance();
        // Defaults to now, so without a saved time the alarm falls tomorrow at the current hour
        // and minute.
        chosen.setTimeInMillis(sp_help.getLongFromSp(sp_help.schudleTransferTime, System.currentTimeMillis()));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, chosen.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, chosen.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: with a chosen time of 07:30 and a run at 07:30 on the 5th, the calendar is set
        // to 07:30:00.000 on the 5th and then moved to the 6th.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long next = calendar.getTimeInMillis();

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MyAlarmReceiver.class);
        // The same receiver and request code give the same PendingIntent as the one the schedule
        // screen uses, so setting it replaces the pending alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 302, intent, PendingIntent.FLAG_MUTABLE);
        sp_help.saveLongInSp(sp_help.schudleTransferRepetingTime, next);
        // The alarm is exact, fires in idle mode and fires only once; the chain continues only
        // because doWork arms the next one after each run.
        manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pendingIntent);
    }
}
