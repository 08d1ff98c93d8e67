/*
 * Drives the storage screen and the folder picker. setUp opens internal storage from home and
 * enters Work, which holds a.txt (3 bytes), b.txt (2 bytes) and the Sub folder, with Backup beside
 * Work. picker taps copy or move, chooses internal storage and builds SelectionPathActivity from
 * the intent storage asked with. answer picks a folder's send icon and feeds the picker's result
 * back to storage. The tests cover copy, move, details sizes including nested folders, and delete.
 * They also cover browsing and creating folders in the picker, and the warnings for bad names and
 * cancelling at the start folder.
 */
package auto.move.to.sd.card.quick.transfer;

import static auto.move.to.sd.card.quick.transfer.StartJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Select, copy, move, delete and details in storage, and the folder picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Volumes.class, qualifiers = "h1000dp")
public class SelectionPathJobsTest {
    /**
     * Set in setUp after entering Work. picker and answer use this instance to send and take back
     * the result.
     */
    StorageActivity storage;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        reset();
        Host.grantAllFilesAccess();
        // 1 << 20 is 1 MiB of free space, more than the few bytes copied here.
        Host.freeSpace(root(), 1 << 20);
        make(root(), "Work/a.txt", "aaa");
        make(root(), "Work/b.txt", "bb");
        // A null content argument is used for folders here, Sub and Backup.
        make(root(), "Work/Sub", null);
        make(root(), "Backup", null);
        storage = open(home(), R.id.lin_internal, StorageActivity.class);
        list = storage.findViewById(R.id.rvStorage);
        tap(list, "Work");
        // The folder comes first, then the files by name.
        waitNames(list, "Sub", "a.txt", "b.txt");
    }

    @Test
    public void selectCopyMoveShowDetailsAndDelete() throws Exception {
        File a = new File(root(), "Work/a.txt"), b = new File(root(), "Work/b.txt");
        row(list, "a.txt").performLongClick();
        assertEquals(Arrays.asList(a.getPath()), StorageActivity.seletedPath);
        answer(picker(R.id.img_copy), "Backup");
        // The toast text must match exactly, including the double space.
        assertEquals("Copy  Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("aaa", FileUtils.readFileToString(new File(root(), "Backup/a.txt"), StandardCharsets.UTF_8));
        assertTrue(a.exists());
        // A copy into the file's own folder leaves it whole.
        row(list, "a.txt").performLongClick();
        answer(picker(R.id.img_copy), "Work");
        assertEquals("aaa", FileUtils.readFileToString(a, StandardCharsets.UTF_8));

        row(list, "b.txt").performLongClick();
        answer(picker(R.id.img_move), "Backup");
        // The list is read again after the move, so b.txt drops out.
        waitNames(list, "Sub", "a.txt");
        assertFalse(b.exists());
        assertEquals("bb", FileUtils.readFileToString(new File(root(), "Backup/b.txt"), StandardCharsets.UTF_8));

        row(list, "a.txt").performLongClick();
        storage.findViewById(R.id.img_details).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(":  a.txt", ((TextView) details.findViewById(R.id.txtname1)).getText().toString());
        assertEquals(":  " + a.getPath(), ((TextView) details.findViewById(R.id.txt_path1)).getText().toString());
        TextView fileSize = details.findViewById(R.id.txt_size1);
        // The size is filled in later. "aaa" is 3 bytes, so the test waits for ":  3 B".
        waitFor(() -> ":  3 B".contentEquals(fileSize.getText()));
        assertEquals(":  3 B", fileSize.getText().toString());
        details.findViewById(R.id.txt_ok).performClick();

        storage.findViewById(R.id.img_delete).performClick();
        // Confirming the delete removes a.txt and empties the selection, as checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        waitNames(list, "Sub");
        assertFalse(a.exists());
        assertTrue(StorageActivity.seletedPath.isEmpty());

        // These are made after listing. The size must count the nested Deeper folder too: 4 bytes
        // for c.txt plus 2 for d.txt gives 6 B.
        make(root(), "Work/Sub/c.txt", "cccc");
        make(root(), "Work/Sub/Deeper/d.txt", "dd");
        row(list, "Sub").performLongClick();
        storage.findViewById(R.id.img_details).performClick();
        TextView folderSize = ShadowDialog.getLatestDialog().findViewById(R.id.txt_size1);
        waitFor(() -> ":  6 B".contentEquals(folderSize.getText()));
        assertEquals(":  6 B", folderSize.getText().toString());
    }

    @Test
    public void pickerBrowsesFoldersCreatesOneAndReturnsIt() {
        row(list, "a.txt").performLongClick();
        SelectionPathActivity picker = picker(R.id.img_move);
        RecyclerView folders = picker.findViewById(R.id.rv_user_selection_path);
        waitFor(() -> names(folders).containsAll(Arrays.asList("Backup", "Work")));
        // Folder rows show the filled folder icon, checked by the drawable's resource id.
        assertEquals(R.drawable.ic_fill_folder, shadowOf(((ImageView) row(folders, "Work").findViewById(R.id.img_folder)).getDrawable()).getCreatedFromResId());
        tap(folders, "Work");
        waitNames(folders, "Sub");
        // Back inside a subfolder goes up to the parent rather than finishing the picker.
        picker.onBackPressed();
        waitFor(() -> names(folders).contains("Backup"));
        assertFalse(picker.isFinishing());
        tap(folders, "Work");
        waitNames(folders, "Sub");

        createFolder(picker, "New");
        assertEquals("Folder Created", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root(), "Work/New").isDirectory());
        waitNames(folders, "New", "Sub");
        // txt_root returns the folder being shown, Work, as despath with RESULT_OK.
        picker.findViewById(R.id.txt_root).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(root(), "Work").getPath(), shadowOf(picker).getResultIntent().getStringExtra("despath"));
    }

    @Test
    public void pickerWarnsOnEmptyOrExistingNameAndBackAtStartCancels() {
        row(list, "a.txt").performLongClick();
        SelectionPathActivity picker = picker(R.id.img_copy);
        waitFor(() -> names(picker.findViewById(R.id.rv_user_selection_path)).contains("Backup"));
        // A name of spaces alone gets the empty-name warning, and the dialog stays open.
        Dialog dialog = createFolder(picker, "  ");
        assertEquals("Please Enter Folder Name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog = createFolder(picker, "Backup");
        assertEquals("Already Exists", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A name longer than the file system takes: nothing is made, and the user is told so.
        dialog = createFolder(picker, "n".repeat(256));
        assertEquals("Folder Not Created", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Back at the start folder finishes the picker with RESULT_CANCELED.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Handing the cancel back leaves the selection empty and a.txt in place.
        shadowOf(storage).receiveResult(picker.getIntent(), Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
        assertTrue(StorageActivity.seletedPath.isEmpty());
        assertTrue(new File(root(), "Work/a.txt").exists());
    }

    /** Taps button, chooses internal storage, and opens the folder picker it asks for. */
    SelectionPathActivity picker(int button) {
        storage.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_in_storage).performClick();
        Intent asked = shadowOf(storage).getNextStartedActivityForResult().intent;
        // The picker is always asked to start at the storage root.
        assertEquals(root().getPath(), asked.getStringExtra("pathforselection"));
        return Robolectric.buildActivity(SelectionPathActivity.class, asked).setup().get();
    }

    /** Chooses folder's send icon in the picker and hands its result back to storage. */
    void answer(SelectionPathActivity picker, String folder) {
        row(picker.findViewById(R.id.rv_user_selection_path), folder).findViewById(R.id.img_send).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(storage).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The 100 ms idle lets storage act on the result before the caller checks it.
        idle(100);
    }

    /**
     * Returns the dialog so callers can check whether it stays open after a refused name.
     */
    static Dialog createFolder(SelectionPathActivity picker, String name) {
        picker.findViewById(R.id.linCreate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editnewfolder)).setText(name);
        dialog.findViewById(R.id.txt_create).performClick();
        return dialog;
    }
}
