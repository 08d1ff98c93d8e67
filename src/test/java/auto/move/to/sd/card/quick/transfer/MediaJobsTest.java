/*
 * Robolectric tests for two listing screens. Each screen is started with a mode or type extra and
 * runs over real files that make creates under external storage with chosen sizes and modification
 * times. setUp registers the media provider and sets free space. It also sends every AsyncTask
 * into the tasks list, so copy, move and delete run only when runTasks drains it, and it clears
 * static paths and selection lists that persist between tests. startAllData and startLarge build a
 * screen and wait for it to fill. pickFolder plays the whole folder picker round trip, and texts
 * and item read the rows that are laid out.
 */
package auto.move.to.sd.card.quick.transfer;

import static auto.move.to.sd.card.quick.transfer.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.Fragments.FragmentGallary;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;

import hoststubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Media by folder (AllDataActivity) and Large files (LargeFilesActivity), each started with the
 * intent the home screen sends, on files made under external storage and indexed by the media
 * index stand-in. The screen is large enough for every row to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class MediaJobsTest {
    /**
     * Equals 1048576. The int product fits before widening to long, so 4096 * MB gives 4 GiB of
     * free space.
     */
    static final long MB = 1024 * 1024;
    /**
     * Set in setUp to the external storage directory. Every made file and the Backup folder sit
     * under it, and pickFolder checks that the picker is asked to start here.
     */
    File root;
    /**
     * Queue of background runnables caught by the overridden executor, in submission order. It is
     * filled as the screens start file work and emptied only by runTasks.
     */
    final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void setUp() {
        // What the host provides: the media index, free space, and the thread file tasks run on
        // (run by runTasks, so a test decides when).
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        root = Environment.getExternalStorageDirectory();
        Host.freeSpace(root, 4096 * MB);
        // With this executor nothing runs in the background by itself. A copy, move or delete has
        // no effect on disk until runTasks is called.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Static state that would otherwise carry over from an earlier test's storage.
        App_Utils.APP_INTERNAL_STORAGE_PATH = null;
        App_Utils.APP_SD_CARD_PATH = null;
        FragmentGallary.seletedDataPath.clear();
        LargeFilesActivity.selectLargeFiles.clear();
    }

    @Test
    public void mediaByFolderListsAllAndEachFolderForEachMode() throws Exception {
        // Per mode, oldest first; the newest file is alone in its folder.
        String[][] modes = {
                {"image", "DCIM/Camera/a.jpg", "DCIM/Camera/b.png", "Pictures/Shot/c.jpg"},
                {"video", "Movies/Trip/a.mp4", "Movies/Trip/b.mp4", "DCIM/Clips/c.mp4"},
                {"audio", "Music/Rock/a.mp3", "Music/Rock/b.mp3", "Music/Jazz/c.mp3"},
                {"document", "Documents/Work/a.pdf", "Documents/Work/b.txt", "Download/Docs/c.docx"},
                {"apk", "Download/Apps/a.apk", "Download/Apps/b.apk", "Backup/c.apk"}};
        // Each make call adds 10 before using the time, so the first file gets 1_600_000_010 and
        // every later file is newer. Within each mode, c is therefore the newest file.
        long time = 1_600_000_000L;
        for (String[] mode : modes) {
            for (int i = 1; i < 4; i++) {
                make(mode[i], 1000, time += 10);
            }
        }
        for (String[] mode : modes) {
            AllDataActivity activity = startAllData(mode[0]).get();
            String a = new File(mode[1]).getName(), b = new File(mode[2]).getName(), c = new File(mode[3]).getName();
            // The strip is expected to show All, then c's folder, then a's folder. For images that
            // is All, Shot, Camera.
            assertEquals(mode[0], Arrays.asList("All", new File(mode[3]).getParentFile().getName(),
                    new File(mode[1]).getParentFile().getName()), texts(activity.findViewById(R.id.rvFolder), R.id.txt_folder_name));
            // Page 0 (All) lists the newest first, so c, b, a. Page 1 is c's folder alone and page
            // 2 holds b and a.
            assertEquals(mode[0], Arrays.asList(c, b, a), page(activity, 0));
            assertEquals(mode[0], Arrays.asList(c), page(activity, 1));
            assertEquals(mode[0], Arrays.asList(b, a), page(activity, 2));
        }
    }

    @Test
    public void mediaByFolderSelectsCopiesMovesDeletesAndShowsDetails() throws Exception {
        // Sizes 1000, 2000 and 3000 let a copied or moved file be told apart by its length alone.
        File a = make("DCIM/Camera/a.jpg", 1000, 1_600_000_010L);
        File b = make("DCIM/Camera/b.jpg", 2000, 1_600_000_020L);
        File c = make("DCIM/Camera/c.jpg", 3000, 1_600_000_030L);
        File backup = new File(root, "Backup");
        backup.mkdirs();
        ActivityController<AllDataActivity> controller = startAllData(App_Utils.IMAGE);
        // Item 0 of the adapter is the All page. Its view holds both the grid and the bottom menu
        // that the taps below use.
        View page = controller.get().adapter.getItem(0).getView();
        RecyclerView grid = page.findViewById(R.id.rvData);

        // Long-press selects one; select all makes it all, once each; deselect all empties.
        assertTrue(item(grid, "a.jpg").performLongClick());
        idle();
        assertEquals(Arrays.asList(a.getPath()), FragmentGallary.seletedDataPath);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_menu_holder).getVisibility());
        page.findViewById(R.id.btnAll).performClick();
        idle();
        // A count of 3 together with the set check below proves that select all did not add a
        // second entry for a, which was already selected.
        assertEquals(3, FragmentGallary.seletedDataPath.size());
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath(), c.getPath())), new HashSet<>(FragmentGallary.seletedDataPath));
        page.findViewById(R.id.btnDeselectAll).performClick();
        idle();
        assertTrue(FragmentGallary.seletedDataPath.isEmpty());
        assertEquals(View.GONE, page.findViewById(R.id.bottom_menu_holder).getVisibility());

        // b is selected alone here, so the details dialog describes b. dialogText dismisses the
        // dialog after reading it.
        item(grid, "b.jpg").performLongClick();
        page.findViewById(R.id.img_details).performClick();
        assertEquals(":  b.jpg", dialogText(R.id.txtname1));
        assertEquals(":  " + b.getPath(), dialogText(R.id.txt_path1));

        pickFolder(controller, page.findViewById(R.id.img_copy), backup);
        assertTrue(b.exists());
        assertEquals(2000, new File(backup, "b.jpg").length());

        item(grid, "c.jpg").performLongClick();
        pickFolder(controller, page.findViewById(R.id.img_move), backup);
        assertFalse(c.exists());
        assertEquals(3000, new File(backup, "c.jpg").length());

        item(grid, "a.jpg").performLongClick();
        page.findViewById(R.id.img_delete).performClick();
        // The delete is confirmed in the dialog but only queued, so runTasks must run before the
        // file is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        runTasks();
        assertFalse(a.exists());
        // b still existing shows that the delete removed only the long-pressed file.
        assertTrue(b.exists());
    }

    @Test
    public void largeFilesListsOnlyFilesOverTheThresholdBiggestFirstForEachType() throws Exception {
        String[] files = {"DCIM/i12.jpg", "DCIM/i10.jpg", "DCIM/i20.jpg", "Movies/v55.mp4", "Movies/v50.mp4",
                "Movies/v60.mp4", "Music/a11.mp3", "Music/a10.mp3", "Music/a15.mp3", "Download/d70.zip", "Download/d40.pdf"};
        // Sizes are in MB, one per entry in files, and every file shares one modification time, so
        // any order on screen comes from size.
        long[] sizes = {12, 10, 20, 55, 50, 60, 11, 10, 15, 70, 40};
        for (int i = 0; i < files.length; i++) {
            make(files[i], sizes[i] * MB, 1_600_000_000L);
        }
        // Over 10 MB for images and audio, over 50 MB for video and for any file.
        String[][] expected = {{"image", "i20.jpg", "i12.jpg"}, {"video", "v60.mp4", "v55.mp4"},
                {"audio", "a15.mp3", "a11.mp3"}, {"document", "d70.zip", "v60.mp4", "v55.mp4"}};
        for (String[] type : expected) {
            LargeFilesActivity activity = startLarge(type[0]).get();
            // subList drops the leading type name, leaving only the expected row names.
            assertEquals(type[0], Arrays.asList(type).subList(1, type.length), texts(activity.findViewById(R.id.rvLargeData), R.id.txt_name));
            assertEquals(View.GONE, activity.findViewById(R.id.imgNoData).getVisibility());
        }
    }

    @Test
    public void largeFilesCopiesMovesDeletesAndShowsDetails() throws Exception {
        // One byte over 10 MB just passes the image limit, while small.jpg at 1 MB is left out.
        File big = make("DCIM/big.jpg", 10 * MB + 1, 1_600_000_000L);
        File bigger = make("DCIM/bigger.jpg", 11 * MB, 1_600_000_000L);
        make("DCIM/small.jpg", MB, 1_600_000_000L);
        File backup = new File(root, "Backup");
        backup.mkdirs();
        ActivityController<LargeFilesActivity> controller = startLarge(App_Utils.IMAGE);
        LargeFilesActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rvLargeData);
        // bigger.jpg (11 MB) comes before big.jpg (10 MB + 1 byte) because the list is sorted
        // biggest first.
        assertEquals(Arrays.asList("bigger.jpg", "big.jpg"), texts(list, R.id.txt_name));

        // On this screen a row's send icon selects it, and the bottom holder appears once
        // something is selected.
        item(list, "big.jpg").findViewById(R.id.img_send).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.largeBottomHolder).getVisibility());
        activity.findViewById(R.id.img_details).performClick();
        assertEquals(":  big.jpg", dialogText(R.id.txtname1));

        File copy = new File(backup, "big.jpg");
        pickFolder(controller, activity.findViewById(R.id.img_copy), backup);
        assertTrue(big.exists());
        assertEquals(big.length(), copy.length());
        // The list is read again 1 s after a task.
        waitFor(() -> activity.largeDataList.contains(copy.getPath()));
        // The copy in Backup is the same size, so it lists as a second big.jpg after bigger.jpg.
        assertEquals(Arrays.asList("bigger.jpg", "big.jpg", "big.jpg"), texts(list, R.id.txt_name));

        File moved = new File(backup, "bigger.jpg");
        item(list, "bigger.jpg").findViewById(R.id.img_send).performClick();
        pickFolder(controller, activity.findViewById(R.id.img_move), backup);
        assertFalse(bigger.exists());
        assertEquals(11 * MB, moved.length());
        waitFor(() -> activity.largeDataList.contains(moved.getPath()));

        // The only bigger.jpg row now is the moved file in Backup, so this selects that file for
        // deletion.
        item(list, "bigger.jpg").findViewById(R.id.img_send).performClick();
        activity.findViewById(R.id.img_delete).performClick();
        // Here the test taps no confirm dialog before the queued delete is run.
        runTasks();
        assertFalse(moved.exists());
        waitFor(() -> !activity.largeDataList.contains(moved.getPath()));
        // What remain are the original big.jpg and its copy.
        assertEquals(Arrays.asList("big.jpg", "big.jpg"), texts(list, R.id.txt_name));
    }

    /**
     * setLength gives the file its size without writing any data, and the time is stored in
     * milliseconds. Parent folders are created as needed, and the return values of mkdirs and
     * setLastModified are ignored.
     */
    File make(String path, long size, long modifiedSeconds) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    ActivityController<AllDataActivity> startAllData(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllDataActivity.class).putExtra("mode", mode);
        // setup drives the activity through create, start and resume, so loading begins before the
        // wait below.
        ActivityController<AllDataActivity> controller = Robolectric.buildActivity(AllDataActivity.class, intent).setup();
        waitFor(() -> controller.get().findViewById(R.id.txtLoadingFolder).getVisibility() == View.GONE);
        // A page loads 200 ms after it resumes.
        StartJobsTest.idle(300);
        return controller;
    }

    /**
     * It waits until the list has at least one row. It therefore suits only types that are
     * expected to list something.
     */
    ActivityController<LargeFilesActivity> startLarge(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LargeFilesActivity.class).putExtra("filetypes", type);
        ActivityController<LargeFilesActivity> controller = Robolectric.buildActivity(LargeFilesActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.rvLargeData);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return controller;
    }

    /**
     * Taps the strip's folder at index and returns the names the page's grid shows.
     */
    List<String> page(AllDataActivity activity, int index) {
        RecyclerView strip = activity.findViewById(R.id.rvFolder);
        // This tap needs the strip's row at index to be laid out, otherwise the holder is null.
        // The tall screen in @Config makes sure of that.
        strip.findViewHolderForAdapterPosition(index).itemView.performClick();
        StartJobsTest.idle(300);
        // In the page grid, the file name is shown in txt_folder_name.
        return texts(activity.adapter.getItem(index).getView().findViewById(R.id.rvData), R.id.txt_folder_name);
    }

    /**
     * Opens the folder picker from button and answers it with folder as the picker screen would:
     * the screen stops meanwhile and resumes after the answer; its page reloads 200 ms later,
     * before the file task has run, as with files that take longer to copy.
     */
    void pickFolder(ActivityController<? extends Activity> controller, View button, File folder) throws Exception {
        button.performClick();
        // Chooses internal storage in the dialog the button opens. The screen then asks for a
        // folder with startActivityForResult.
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_in_storage).performClick();
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(SelectionPathActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(root.getPath(), picker.getStringExtra("pathforselection"));
        // Mirrors leaving the screen for the picker, so the screen sees the same stop and restart
        // it would in use.
        controller.pause().stop().restart();
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("despath", folder.getPath()));
        controller.resume();
        StartJobsTest.idle(300);
        // Runs the copy or move that the result queued, only after the reload above.
        runTasks();
    }

    /**
     * Runs each queued task on its own thread and waits for it to finish, one at a time in queue
     * order. The idle after each task lets main-thread results run, and the loop also runs any
     * task they queue.
     */
    void runTasks() throws Exception {
        while (!tasks.isEmpty()) {
            Thread thread = new Thread(tasks.remove(0));
            thread.start();
            thread.join();
            idle();
        }
    }

    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(id)).getText().toString();
        // Dismissing stops the dialog from staying over the screen during later taps.
        dialog.dismiss();
        return text;
    }

    /**
     * The first laid-out row of list whose name text is name.
     */
    static View item(RecyclerView list, String name) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Large-file rows carry txt_name and grid rows carry txt_folder_name, so the id is
            // chosen for each row.
            TextView text = child.findViewById(child.findViewById(R.id.txt_name) != null ? R.id.txt_name : R.id.txt_folder_name);
            if (text.getText().toString().equals(name)) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The text of textId in each laid-out row, in adapter order.
     */
    static List<String> texts(RecyclerView list, int textId) {
        idle();
        List<String> texts = new ArrayList<>();
        // Walks the adapter count, not the child count. A row that is not laid out shows as null,
        // so a short layout shows up in the compared list.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            texts.add(holder == null ? null : ((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static void idle() {
        // A short 20 ms idle, enough for clicks and layout to settle.
        StartJobsTest.idle(20);
    }
}
