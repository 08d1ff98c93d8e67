/*
 * Robolectric tests drive StorageActivity from the home rows through the helpers in StartJobsTest.
 * They cover listing order, back navigation, empty folders, long-press selection, SD card
 * visibility and quick transfer. Each test resets static state and grants all-files access, then
 * builds its files under root() or a card mounted through Host. The h1000dp qualifier gives a tall
 * screen, so listed rows are laid out and report names rather than null.
 */
package auto.move.to.sd.card.quick.transfer;

import static auto.move.to.sd.card.quick.transfer.StartJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Browsing internal storage and the SD card, and quick transfer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Volumes.class, qualifiers = "h1000dp")
public class StorageJobsTest {

    @Before
    public void setUp() {
        reset();
        Host.grantAllFilesAccess();
    }

    @Test
    public void browseInternalStorageFoldersFirstAndBackToTheStart() throws Exception {
        make(root(), "Work/b.txt", "b");
        make(root(), "Work/A.txt", "a");
        // A dot name is made so the listing can be seen to leave it out.
        make(root(), "Work/.hidden", "h");
        make(root(), "Work/zeta", null);
        make(root(), "Work/Beta/inner.txt", "i");
        StorageActivity storage = open(home(), R.id.lin_internal, StorageActivity.class);
        RecyclerView list = storage.findViewById(R.id.rvStorage);
        assertEquals("Internal Storage", ((TextView) storage.findViewById(R.id.txtStorage)).getText().toString());

        tap(list, "Work");
        // Folders come before files, each sorted by name regardless of case: "Beta" and "zeta",
        // then "A.txt" and "b.txt".
        waitNames(list, "Beta", "zeta", "A.txt", "b.txt");
        tap(list, "Beta");
        waitNames(list, "inner.txt");
        // Back first climbs one folder per tap: inner.txt's folder, then Work, then the storage
        // root.
        storage.findViewById(R.id.imgBack).performClick();
        waitNames(list, "Beta", "zeta", "A.txt", "b.txt");
        storage.findViewById(R.id.imgBack).performClick();
        // Only containment is checked, because the storage root may list entries that other setup
        // put there.
        waitFor(() -> names(list).contains("Work"));
        assertFalse(storage.isFinishing());
        // At the storage root there is no folder left to climb, so back finishes the activity.
        storage.findViewById(R.id.imgBack).performClick();
        assertTrue(storage.isFinishing());
    }

    @Test
    public void emptyFolderShowsNoDataAndBackFirstClearsTheSelection() throws Exception {
        make(root(), "Empty", null);
        StorageActivity storage = open(home(), R.id.lin_internal, StorageActivity.class);
        RecyclerView list = storage.findViewById(R.id.rvStorage);
        tap(list, "Empty");
        // The no-data image is posted after the empty listing loads, hence the wait before
        // checking it.
        waitFor(() -> storage.findViewById(R.id.imgNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, storage.findViewById(R.id.imgNoData).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        storage.findViewById(R.id.imgBack).performClick();
        waitFor(() -> names(list).contains("Empty"));
        assertEquals(View.GONE, storage.findViewById(R.id.imgNoData).getVisibility());

        // The long press is consumed, so lifting the finger does not also tap the row.
        assertTrue(row(list, "Empty").performLongClick());
        // The selection is held in a static list of absolute paths, which is why reset clears it.
        assertEquals(Arrays.asList(new File(root(), "Empty").getPath()), StorageActivity.seletedPath);
        // With a selection, back only clears it; it neither leaves the folder nor finishes.
        storage.findViewById(R.id.imgBack).performClick();
        assertTrue(StorageActivity.seletedPath.isEmpty());
        assertFalse(storage.isFinishing());
    }

    @Test
    public void sdCardRowAndChoicesShowAndBrowseTheSecondVolume() throws Exception {
        File sd = Host.mountSdCard();
        make(sd, "DCIM/x.jpg", "x");
        make(sd, "Music", null);
        MainActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lin_external).getVisibility());
        StorageActivity storage = open(home, R.id.lin_external, StorageActivity.class);
        RecyclerView list = storage.findViewById(R.id.rvStorage);
        assertEquals("SD Card", ((TextView) storage.findViewById(R.id.txtStorage)).getText().toString());
        // "Android" appears although this test never makes it, so it comes from mounting the card.
        waitNames(list, "Android", "DCIM", "Music");
        tap(list, "DCIM");
        waitNames(list, "x.jpg");

        // A long press selects the file, so the copy action has something to act on.
        row(list, "x.jpg").performLongClick();
        storage.findViewById(R.id.img_copy).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.lin_sd_storage).getVisibility());
    }

    @Test
    public void withoutSdCardItsRowAndChoiceAreHidden() throws Exception {
        // Without a mounted card, the home row and the dialog's SD choice both stay hidden.
        make(root(), "a.txt", "a");
        MainActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.lin_external).getVisibility());
        StorageActivity storage = open(home, R.id.lin_internal, StorageActivity.class);
        row(storage.findViewById(R.id.rvStorage), "a.txt").performLongClick();
        storage.findViewById(R.id.img_copy).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.lin_sd_storage).getVisibility());
    }

    @Test
    public void quickTransferExplainsFirstThenMovesToTheOtherVolume() throws Exception {
        File sd = Host.mountSdCard();
        // 1 << 20 is 1,048,576 free bytes on the card, far more than the four-byte note.
        Host.freeSpace(sd, 1 << 20);
        File note = make(root(), "Send/note.txt", "note");
        make(root(), "Send/keep.txt", "keep");
        StorageActivity storage = open(home(), R.id.lin_quick, StorageActivity.class);
        RecyclerView list = storage.findViewById(R.id.rvStorage);
        tap(list, "Send");
        View send = row(list, "note.txt").findViewById(R.id.img_send);
        assertEquals(View.VISIBLE, send.getVisibility());

        // The grant is persisted, so the first stored permission must be the picked tree's URI.
        Intent tree = grantTree(storage, send, sd);
        assertEquals(tree.getData(), storage.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // The second send only shows an explanation dialog; closing it leaves the file where it
        // is.
        send.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.icClose).performClick();
        assertTrue(note.exists());

        // The third send moves the file, so the folder keeps only keep.txt.
        send.performClick();
        waitNames(list, "keep.txt");
        assertFalse(note.exists());
        assertEquals("note", FileUtils.readFileToString(new File(sd, "Move to Sd Card/note.txt"), StandardCharsets.UTF_8));
        assertEquals("Move Successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickTransferOfWhatDoesNotFitSaysNoSpace() throws Exception {
        File sd = Host.mountSdCard();
        Host.freeSpace(sd, 8192);
        Host.freeSpace(root(), 1 << 20);
        // 9000 NUL chars encode to 9000 bytes in UTF-8, more than the card's 8192 free bytes while
        // internal storage has 1 MiB.
        File big = make(root(), "big.bin", new String(new char[9000]));
        StorageActivity storage = open(home(), R.id.lin_quick, StorageActivity.class);
        View send = row(storage.findViewById(R.id.rvStorage), "big.bin").findViewById(R.id.img_send);
        grantTree(storage, send, sd);
        send.performClick();
        // Dismissing the explanation dialog lets the next send go straight to the space check.
        ShadowDialog.getLatestDialog().dismiss();

        send.performClick();
        assertEquals("No Space Available", ShadowToast.getTextOfLatestToast());
        assertTrue(big.exists());
        assertFalse(new File(sd, "Move to Sd Card/big.bin").exists());
    }

    /** The first send asks for the SD card's folder tree; the user grants the whole volume. */
    static Intent grantTree(Activity storage, View send, File sd) {
        // The first send on a fresh grant state asks for a document tree instead of moving
        // anything.
        send.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(storage).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        Intent tree = Host.pickedTree(sd);
        // The result is delivered for the same intent that was asked, as the system picker would
        // return it.
        shadowOf(storage).receiveResult(asked.intent, Activity.RESULT_OK, tree);
        return tree;
    }
}
