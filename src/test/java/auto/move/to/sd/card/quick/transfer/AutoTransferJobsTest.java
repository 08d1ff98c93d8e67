/*
 * Drives auto transfer end to end under Robolectric. Paths are picked through the real dialog and
 * folder-picker result, and the switch starts AutoTrasferService. The service's file observer is
 * then fed events by hand to check each move. Setup resets the SP_Help singleton, runs AsyncTasks
 * inline, and makes a Camera source and an SdCopy destination under external storage. Boot is
 * checked with the switch on, when the service comes back, and after switching off, when it stays
 * stopped.
 */
package auto.move.to.sd.card.quick.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import auto.move.to.sd.card.quick.transfer.Fragments.FragmentAutoTransfer;
import auto.move.to.sd.card.quick.transfer.Services.AutoTrasferService;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Auto transfer from the transfer screen, and the service's return after boot. Robolectric's
 * FileObserver reports only CREATE, MODIFY and DELETE, so the test hands the service's observer
 * the events a device's inotify sends for a written file and a made folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTransferJobsTest {
    /** inotify's flag for an entry that is a folder. */
    static final int IN_ISDIR = 0x40000000;
    Application app;
    File src, dest;

    @Before
    public void setUp() {
        // SP_Help keeps a static instance; clearing it makes this test build a new one on its own
        // application.
        ReflectionHelpers.setStaticField(SP_Help.class, "sp_help", null);
        // AsyncTask work runs at once on the calling thread, so its results are in place once the
        // main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        app = RuntimeEnvironment.getApplication();
        src = new File(Environment.getExternalStorageDirectory(), "Camera");
        dest = new File(Environment.getExternalStorageDirectory(), "SdCopy");
        src.mkdirs();
        dest.mkdirs();
    }

    @Test
    public void pickSwitchOnMoveSwitchOffAndBoot() throws Exception {
        Activity activity = Robolectric.buildActivity(AutoTransferActivity.class).setup().get();
        View page = fragment(activity, FragmentAutoTransfer.class).getView();

        // Picking the storage root itself is refused with a toast, so a real source folder is
        // picked next.
        pick(activity, page.findViewById(R.id.txtFrom), App_Utils.getInternalStorage());
        assertEquals("Not Select Root Path", ShadowToast.getTextOfLatestToast());
        pick(activity, page.findViewById(R.id.txtFrom), src.getPath());
        pick(activity, page.findViewById(R.id.txtTo), dest.getPath());

        // With both paths set, the switch click starts the service. Its intent is used to build a
        // real service so its observer can be reached.
        page.findViewById(R.id.switchCompat).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoTrasferService.class.getName(), started.getComponent().getClassName());
        ServiceController<AutoTrasferService> service = Robolectric.buildService(AutoTrasferService.class, started).create();
        // Read by field name, so a rename in the service makes this lookup fail.
        FileObserver observer = ReflectionHelpers.getField(service.get(), "fileObserver");

        // A file written into the source moves to the destination.
        File photo = new File(src, "a.jpg");
        FileUtils.writeStringToFile(photo, "photo", StandardCharsets.UTF_8);
        // CLOSE_WRITE is the event sent once a file has been written; the path is relative to the
        // watched folder.
        observer.onEvent(FileObserver.CLOSE_WRITE, "a.jpg");
        // Idling lets any move posted to the main looper finish before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.exists());
        assertEquals("photo", FileUtils.readFileToString(new File(dest, "a.jpg"), StandardCharsets.UTF_8));

        // A folder made in the source moves under the destination; the destination keeps the rest.
        File album = new File(src, "Album");
        FileUtils.writeStringToFile(new File(album, "b.jpg"), "b", StandardCharsets.UTF_8);
        // A folder made on a device arrives as CREATE and then CLOSE_NOWRITE, both with the folder
        // flag set.
        observer.onEvent(FileObserver.CREATE | IN_ISDIR, "Album");
        observer.onEvent(FileObserver.CLOSE_NOWRITE | IN_ISDIR, "Album");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(album.exists());
        assertTrue(new File(dest, "Album/b.jpg").exists());
        assertTrue(new File(dest, "a.jpg").exists());

        // Android 10's move keeps a file whose name is taken at the destination in the source.
        File clash = new File(src, "c.jpg");
        FileUtils.writeStringToFile(clash, "new", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dest, "c.jpg"), "old", StandardCharsets.UTF_8);
        // Called directly with a DocumentFile for the destination; false means the move did not
        // happen because c.jpg already exists there.
        assertFalse(service.get().moveFileForQ(clash, dest, DocumentFile.fromFile(dest)));
        assertEquals("new", FileUtils.readFileToString(clash, StandardCharsets.UTF_8));

        // After a reboot the service comes back while the switch is on.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver runs on the main looper; after idling, a started service shows it read
        // the switch as on.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedService());

        // Switch off stops the service, and its watcher with it.
        while (shadowOf(app).getNextStoppedService() != null) {
            // the pickers stopped it on each path change before
        }
        // With earlier stops drained, the next stopped service can only come from this click.
        page.findViewById(R.id.switchCompat).performClick();
        assertEquals(AutoTrasferService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The test reads the shadow's watcherRunnable as the sign that the observer is watching;
        // it is cleared once the service is destroyed.
        Object watcher = Shadow.extract(observer);
        assertNotNull(ReflectionHelpers.getField(watcher, "watcherRunnable"));
        service.destroy();
        assertNull(ReflectionHelpers.getField(watcher, "watcherRunnable"));

        // With the switch off, the boot broadcast starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void switchOnBeforePathsStartsTheServiceOncePicked() {
        Activity activity = Robolectric.buildActivity(AutoTransferActivity.class).setup().get();
        View page = fragment(activity, FragmentAutoTransfer.class).getView();
        // Turning the switch on with no paths starts nothing; picking the second path is what
        // starts the service.
        page.findViewById(R.id.switchCompat).performClick();
        assertNull(shadowOf(app).getNextStartedService());

        pick(activity, page.findViewById(R.id.txtFrom), src.getPath());
        pick(activity, page.findViewById(R.id.txtTo), dest.getPath());
        assertEquals(AutoTrasferService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Searches the fragments the pager has added, and fails the test if none is of the asked type.
     */
    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((AutoTransferActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Taps the field, chooses internal storage, and returns path from the folder picker. */
    static void pick(Activity activity, View field, String path) {
        // The field opens a storage-choice dialog, and tapping internal storage starts the folder
        // picker for a result.
        field.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_in_storage).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectionPathActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Delivers the result as the picker would, with the chosen folder under "despath"; the
        // activity routes it to the fragment that asked.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("despath", path));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
