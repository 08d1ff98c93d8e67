/*
 * On each broadcast, starts AutoTrasferService if its saved flag is on. It then re-arms the
 * scheduled-transfer alarm, which fires MyAlarmReceiver. The alarm time comes from preferences and
 * is written back after any adjustment.
 */
package auto.move.to.sd.card.quick.transfer.Receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import auto.move.to.sd.card.quick.transfer.Services.AutoTrasferService;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import java.util.Calendar;
import java.util.Date;

public class BootCompeleteReciver extends BroadcastReceiver {
    SP_Help sp_help;

    @Override
    public void onReceive(Context context, Intent intent) {
        sp_help = SP_Help.getInstance(context);

        if (sp_help.getBooleanFromSp(sp_help.isAutoTrasferServiceOn, false)) {
            AutoTrasferService.startService(context);
        }


        // Zero is the default when nothing is saved, and it means no schedule, so no alarm is set.
        Long alarmTime = sp_help.getLongFromSp(sp_help.schudleTransferRepetingTime, 0L);
        if (alarmTime != 0) {

            // A time already past is rebuilt as the saved transfer time plus 24 hours. Example:
            // saved Monday 21:00, broadcast at Tuesday 08:00 gives Tuesday 21:00. With no saved
            // transfer time, now plus 24 hours is used.
            if (alarmTime < System.currentTimeMillis()) {

                Calendar calendar = Calendar.getInstance();
                // Next day
                Date date = new Date(sp_help.getLongFromSp(sp_help.schudleTransferTime, System.currentTimeMillis()));
                calendar.setTime(date);
                calendar.add(Calendar.HOUR_OF_DAY, 24);
                alarmTime = calendar.getTimeInMillis();
            }

            AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            Intent intentBack = new Intent(context, MyAlarmReceiver.class);
            // Same target and request code 302 as the alarm built below, so this cancel removes
            // any alarm already armed with them.
            PendingIntent pendingIntentBackup = PendingIntent.getBroadcast(context, 302, intentBack, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT);

            am.cancel(pendingIntentBackup);

            Intent alarmIntent = new Intent(context, MyAlarmReceiver.class);
            // API 31 and up requires an explicit mutability flag, so FLAG_MUTABLE is used there
            // and FLAG_ONE_SHOT below it.
            PendingIntent mAlarmSenderBackup = PendingIntent.getBroadcast(context, 302, alarmIntent, Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_MUTABLE);
            sp_help.saveLongInSp(sp_help.schudleTransferRepetingTime, alarmTime);

            //START THE ALARM
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,alarmTime, mAlarmSenderBackup);
        }

    }
}
