/*
 * Robolectric tests check three things: that the splash leads to the home screen, that each home
 * row starts the right screen with exactly the expected extras, and that home asks for all-files
 * access when it is missing. The static helpers are shared through static import. reset clears
 * static state and home builds splash then MainActivity. click and open follow the intent a tap
 * starts. names, waitNames, row and tap read a RecyclerView through waitFor, which alternates fake
 * looper time with real sleeps so background threads can finish.
 */
package auto.move.to.sd.card.quick.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The start; its static helpers serve the other job tests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Volumes.class)
public class StartJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, because each Robolectric test gets a fresh Application while
        // static fields would still point at the old one.
        reset();
    }

    @Test
    public void splashOpensHomeAndEachRowOpensItsScreen() {
        Host.grantAllFilesAccess();
        File sd = Host.mountSdCard();
        String in = root().getPath();
        MainActivity home = home();
        // home() already consumed the splash's intent, so null here means MainActivity started
        // nothing on creation once access was granted.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Each row holds a view id, the expected target class, then extra key/value pairs; the
        // lin_external row carries three pairs.
        Object[][] rows = {
                {R.id.lin_internal, StorageActivity.class, "path", in, "storage", "Internal Storage"},
                {R.id.lin_external, StorageActivity.class, "path", sd.getPath(), "storage", "SD Card", "issdcard", true},
                {R.id.lin_quick, StorageActivity.class, "path", in, "storage", "Internal Storage", "isFromQuickTransfer", true},
                {R.id.lin_image, AllDataActivity.class, "mode", "image"}, {R.id.lin_video, AllDataActivity.class, "mode", "video"},
                {R.id.lin_audio, AllDataActivity.class, "mode", "audio"}, {R.id.lin_doc, AllDataActivity.class, "mode", "document"},
                {R.id.lin_apk, AllDataActivity.class, "mode", "apk"},
                {R.id.linImage, LargeFilesActivity.class, "filetypes", "image"}, {R.id.linVideo, LargeFilesActivity.class, "filetypes", "video"},
                {R.id.linAudio, LargeFilesActivity.class, "filetypes", "audio"}, {R.id.linOther, LargeFilesActivity.class, "filetypes", "document"},
                {R.id.lin_duplicate_files, DuplicateFilesActivity.class, "storagePath", in},
                {R.id.lin_auto_transfer, AutoTransferActivity.class}};
        for (Object[] row : rows) {
            Intent sent = click(home, (int) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), sent.getComponent().getClassName());
            // An intent without extras returns null, so an empty Bundle lets the count check read
            // 0, as for the lin_auto_transfer row: (2 - 2) / 2 = 0.
            Bundle extras = sent.getExtras() == null ? new Bundle() : sent.getExtras();
            // The count is exact, so an unexpected extra fails too; the message shows the whole
            // intent.
            assertEquals(sent.toString(), (row.length - 2) / 2, extras.size());
            for (int i = 2; i < row.length; i += 2) {
                // Bundle.get returns boxed values, so true matches Boolean.TRUE by equals.
                assertEquals(row[i + 1], extras.get((String) row[i]));
            }
        }
    }

    @Test
    public void homeAsksForAllFilesAccessUntilGranted() {
        Host.withholdAllFilesAccess();
        MainActivity home = home();
        // The request is read from the activity's shadow, since it is started for a result rather
        // than through the Application.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.intent.getAction());
        assertEquals("package:" + home.getPackageName(), asked.intent.getDataString());
        assertEquals(App_Utils.MANAGE_EXTERNAl_REQUEST_CODE, asked.requestCode);
    }

    /** Static state that would otherwise carry over from an earlier test (and its Application); AsyncTasks run inline. */
    static void reset() {
        ReflectionHelpers.setStaticField(SP_Help.class, "sp_help", null);
        // The factory caches an instance built on an earlier Application; clearing it makes the
        // next ViewModel use the current one.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        App_Utils.APP_INTERNAL_STORAGE_PATH = null;
        App_Utils.APP_SD_CARD_PATH = null;
        StorageActivity.seletedPath.clear();
        // AsyncTasks then run on the calling thread at execute time, so their results land without
        // waiting on a pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /** Writes text to the file at path under dir, or makes the folder when text is null. */
    static File make(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        if (text == null) {
            file.mkdirs();
        } else {
            // FileUtils creates missing parent folders, so a path such as "Work/Beta/inner.txt"
            // needs no mkdirs first.
            FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
        }
        return file;
    }

    /** Launches SplashActivity and follows it to the home screen. */
    static MainActivity home() {
        // Built without the launcher intent; SplashActivity only needs to start its next screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets handlers posted by the click run before the started intent is read; the result is
        // null when nothing was started.
        idle(20);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the home row and builds the screen it opens. */
    static <T extends Activity> T open(Activity home, int row, Class<T> type) {
        return Robolectric.buildActivity(type, click(home, row)).setup().get();
    }

    /** The names the list shows, in adapter order. */
    static List<String> names(RecyclerView list) {
        // Advancing the looper lets a pending layout pass bind view holders before they are read.
        idle(20);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows not laid out have no holder and give null, which keeps list positions aligned
            // with adapter positions.
            names.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    /** Waits until the list shows expected, in that order. */
    static void waitNames(RecyclerView list, String... expected) {
        waitFor(() -> names(list).equals(Arrays.asList(expected)));
        // Repeated after waitFor, which never fails by itself, so a timeout reports the expected
        // and actual lists.
        assertEquals(Arrays.asList(expected), names(list));
    }

    static View row(RecyclerView list, String name) {
        waitFor(() -> names(list).contains(name));
        // The index from names equals the adapter position, because names keeps one entry per
        // item.
        return list.findViewHolderForAdapterPosition(names(list).indexOf(name)).itemView;
    }

    /** Taps a row; a list ignores taps within 2 s of its last one. */
    static void tap(RecyclerView list, String name) {
        // 2100 ms clears the 2 s window with 100 ms to spare; it is looper time, so the test does
        // not really wait.
        idle(2100);
        row(list, name).performClick();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background threads and the main looper run until condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // 500 rounds of 20 ms real sleep give the 10 s; the idle is fake time, and an interrupt
        // ends the wait early.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
