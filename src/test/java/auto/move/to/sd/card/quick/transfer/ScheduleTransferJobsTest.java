/*
 * Checks scheduled transfer end to end. setUp sets the default time zone so the local time is
 * noon, clears two singletons, allows exact alarms and makes the source and destination folders.
 * The test picks both folders on the schedule tab, has the current time refused, sets the next
 * hour daily and switches on. It then checks the alarm time and receiver, rearming after boot, a
 * fire that moves files and rearms for tomorrow, a weekly fire without today that moves nothing,
 * switch-off with no rearm on boot, and a saved time a day old armed for today. tearDown restores
 * the zone.
 */
package auto.move.to.sd.card.quick.transfer;

import static auto.move.to.sd.card.quick.transfer.AutoTransferJobsTest.fragment;
import static auto.move.to.sd.card.quick.transfer.AutoTransferJobsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import auto.move.to.sd.card.quick.transfer.Fragments.FragmentScheduleTransfer;
import auto.move.to.sd.card.quick.transfer.Receivers.MyAlarmReceiver;
import auto.move.to.sd.card.quick.transfer.Services.AutoMove;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import com.google.android.material.tabs.TabLayout;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Scheduled transfer from the transfer screen's second tab, the alarm reaching MyAlarmReceiver,
 * and the alarm's return after boot.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTransferJobsTest {
    Application app;
    AlarmManager alarms;
    File src, dest;
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Noon wherever the clock is read: the screen takes only a time later today.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For a UTC hour of 3 this gives GMT+9, and for 20 it gives GMT-8, local noon either way.
        // The offset ranges from -11 to +12. Starting at noon keeps the hour + 1 used below on the
        // same day.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        // Clears the static instances so they are made again against this test's application.
        ReflectionHelpers.setStaticField(SP_Help.class, "sp_help", null);
        ReflectionHelpers.setStaticField(AutoMove.class, "autoMove", null);
        // Android 12 and later: the exact alarm permission, granted as the host would.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        src = new File(Environment.getExternalStorageDirectory(), "Screenshots");
        dest = new File(Environment.getExternalStorageDirectory(), "SdShots");
        src.mkdirs();
        dest.mkdirs();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void scheduleFireMoveRearmBootAndCancel() throws Exception {
        Calendar now = Calendar.getInstance();
        Activity activity = Robolectric.buildActivity(AutoTransferActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        View page = fragment(activity, FragmentScheduleTransfer.class).getView();
        pick(activity, page.findViewById(R.id.txtFrom), src.getPath());
        pick(activity, page.findViewById(R.id.txtTo), dest.getPath());

        // The current hour and minute are refused with a toast. The next hour at minute 0 is
        // accepted.
        setTime(page, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals("Invalid Time", ShadowToast.getTextOfLatestToast());
        setTime(page, now.get(Calendar.HOUR_OF_DAY) + 1, 0);
        page.findViewById(R.id.btnDaily).performClick();
        page.findViewById(R.id.switchCompat).performClick();

        // The expected trigger is today at the next hour exactly, with minute, second and
        // millisecond zeroed.
        Calendar armed = (Calendar) now.clone();
        armed.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY) + 1);
        armed.set(Calendar.MINUTE, 0);
        armed.set(Calendar.SECOND, 0);
        armed.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(armed.getTimeInMillis(), alarm.triggerAtTime);
        // The alarm's PendingIntent is checked to target MyAlarmReceiver.
        assertEquals(MyAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // After a reboot (which clears alarms) the alarm is armed again for the saved time.
        alarms.cancel(alarm.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(armed.getTimeInMillis(), alarm.triggerAtTime);

        // The alarm fires: the files move, sub-folders kept, and tomorrow's alarm is armed.
        FileUtils.writeStringToFile(new File(src, "a.png"), "a", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(src, "Sub/b.png"), "b", StandardCharsets.UTF_8);
        // fire returns the next alarm that was armed, which must be the same time tomorrow.
        alarm = fire(alarm);
        armed.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(armed.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals("a", FileUtils.readFileToString(new File(dest, "a.png"), StandardCharsets.UTF_8));
        assertEquals("b", FileUtils.readFileToString(new File(dest, "Sub/b.png"), StandardCharsets.UTF_8));
        assertFalse(new File(src, "a.png").exists());
        // Sub is gone from the source once b.png has been moved into dest/Sub.
        assertFalse(new File(src, "Sub").exists());

        // Weekly without today: the alarm fires, nothing moves, and it is armed again.
        page.findViewById(R.id.btnWeekly).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        // Taps the day image for the name App_Utils.getToday returns, then confirms the dialog.
        days.findViewById(dayImage(App_Utils.getToday())).performClick();
        days.findViewById(R.id.txt_ok).performClick();
        File later = new File(src, "c.png");
        FileUtils.writeStringToFile(later, "c", StandardCharsets.UTF_8);
        alarm = fire(alarm);
        // The next alarm stays at tomorrow's time as before, and c.png stays in the source.
        assertEquals(armed.getTimeInMillis(), alarm.triggerAtTime);
        assertTrue(later.exists());

        // Switch off cancels the alarm, and a reboot arms none.
        page.findViewById(R.id.switchCompat).performClick();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // A time picked the day before is armed today at that time, not in the past.
        SP_Help sp = SP_Help.getInstance(app);
        // Moves the saved time back one day. Switching on must still arm it for today, at the same
        // time of day.
        sp.saveLongInSp(sp.schudleTransferTime, sp.getLongFromSp(sp.schudleTransferTime, 0L) - AlarmManager.INTERVAL_DAY);
        page.findViewById(R.id.switchCompat).performClick();
        armed.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(armed.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    }

    static void setTime(View page, int hour, int minute) {
        page.findViewById(R.id.in_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the time listener's work finish before the caller checks a toast or alarm.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the alarm as Android would and waits for AutoMove to arm the next one. */
    ShadowAlarmManager.ScheduledAlarm fire(ShadowAlarmManager.ScheduledAlarm alarm) throws InterruptedException {
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for up to 500 × 10 ms, about 5 s, because the next alarm can be armed off the main
        // thread. The loop stops as soon as one appears.
        for (int i = 0; i < 500 && shadowOf(alarms).peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(10);
        }
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(next);
        return next;
    }

    static int dayImage(String day) {
        int[] ids = {R.id.img_mon, R.id.img_tue, R.id.img_wed, R.id.img_thu, R.id.img_fri, R.id.img_sat, R.id.img_sun};
        // Maps a day name to its image id by position. A name not in the list gives index -1 and
        // an ArrayIndexOutOfBoundsException.
        return ids[Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday").indexOf(day)];
    }
}
