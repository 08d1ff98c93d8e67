/*
 * Tests the app's public helpers under Robolectric. They cover size and free-space checks, date
 * and time strings, stored day lists, tag parsing, player time strings and number casts, array and
 * list utilities, stream reading, and folder walks over a document tree. The nested TreeProvider
 * answers document-tree queries and folder creation from real files under the emulated external
 * storage, so DocumentFile calls on tree URIs touch actual folders the tests can list. setUp runs
 * before each test and gives all of them the application, the storage root and a cleared static
 * path in App_Utils.
 */
package auto.move.to.sd.card.quick.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;

import auto.move.to.sd.card.quick.transfer.Adapter.AdapterDuplicateFiles;
import auto.move.to.sd.card.quick.transfer.Adapter.AdapterFolder;
import auto.move.to.sd.card.quick.transfer.Adapter.AdapterLargeFiles;
import auto.move.to.sd.card.quick.transfer.Adapter.AdapterSelectionPath;
import auto.move.to.sd.card.quick.transfer.Fragments.FragmentScheduleTransfer;
import auto.move.to.sd.card.quick.transfer.Services.AutoTrasferService;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.AutoResetInterface;
import auto.move.to.sd.card.quick.transfer.Utils.FileOperation;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/** The public helpers the jobs rest on, through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Authority the TreeProvider is registered under and from which tree URIs are built; it must
     * match in both places or DocumentFile queries reach no provider.
     */
    static final String TREE = "com.android.externalstorage.documents";
    Application app;
    /**
     * Emulated external storage folder under which every file test writes.
     */
    File root;

    /** Android's external storage documents provider, which Robolectric lacks: a document id is the file's path. */
    public static class TreeProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The document id is taken as a path, so a tree, document or children URI resolves
            // straight to a File.
            File doc = new File(DocumentsContract.getDocumentId(uri));
            MatrixCursor cursor = new MatrixCursor(projection);
            // Children URIs end in the "children" segment and list the folder's entries; any other
            // URI yields a single row for the document itself.
            for (File file : uri.getLastPathSegment().equals("children") ? doc.listFiles() : new File[]{doc}) {
                // Adding by column name fills only columns present in the caller's projection.
                // Folders report MIME_TYPE_DIR so DocumentFile can tell them from files.
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, file.getPath()).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                        .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            }
            return cursor;
        }

        /** "android:createDocument" of a folder; a taken name gets " (1)", " (2)"... as on a device. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // createDocument passes the parent URI and display name in extras; the requested MIME
            // type is ignored, so every created document is a folder.
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            File dir = new File(DocumentsContract.getDocumentId(parent), name);
            // If "Day1" is taken, "Day1 (1)" is tried, then "Day1 (2)", always in the same parent,
            // so a folder created needlessly would show up under a suffixed name.
            for (int i = 1; dir.exists(); i++) {
                dir = new File(dir.getParent(), name + " (" + i + ")");
            }
            dir.mkdir();
            Bundle out = new Bundle();
            // The new folder's URI stays within the same tree and uses its path as id, which query
            // then resolves.
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, dir.getPath()));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        // Clears the static cached path so no test sees one left by another.
        App_Utils.APP_INTERNAL_STORAGE_PATH = null;
    }

    @Test
    public void sizesAndFreeSpace() throws Exception {
        // 0 has no unit, 1023 stays in bytes with a grouping comma, 1536/1024 gives 1.5 KB, and an
        // exact megabyte prints no decimals.
        assertEquals("0", App_Utils.formatSize(0));
        assertEquals("1,023 B", App_Utils.formatSize(1023));
        assertEquals("1.5 KB", App_Utils.formatSize(1536));
        assertEquals("1 MB", App_Utils.formatSize(1024 * 1024));

        FileUtils.writeStringToFile(new File(root, "Sizes/a.txt"), "abc", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(root, "Sizes/Sub/b.txt"), "hello", StandardCharsets.UTF_8);
        // 3 bytes plus 5 bytes in the nested folder gives 8, so subfolders are counted; a missing
        // folder gives 0.
        assertEquals(8, App_Utils.getFolderSize(new File(root, "Sizes")));
        assertEquals(0, App_Utils.getFolderSize(new File(root, "Missing")));
        // StorageActivity.dirSize must agree with getFolderSize on the same tree and on the
        // missing folder.
        assertEquals(8, new StorageActivity().dirSize(new File(root, "Sizes")));
        assertEquals(0, new StorageActivity().dirSize(new File(root, "Missing")));

        // 10 free blocks of 4096 bytes: only a size strictly below 40960 fits.
        ShadowStatFs.registerStats(root, 100, 10, 10);
        assertTrue(App_Utils.isSend(40959, false, app));
        assertFalse(App_Utils.isSend(40960, false, app));
    }

    @Test
    public void datesTimesAndToday() {
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone pins the strings; 1614866700000 ms is 14:05 UTC on 4 March 2021. The
        // finally block restores the default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("04-Mar-2021", App_Utils.getDateTime(1614866700000L));
            // The time string keeps spaces around the colon and a trailing space.
            assertEquals("02 : 05 PM ", App_Utils.getTime(1614866700000L));
        } finally {
            TimeZone.setDefault(zone);
        }
        // getToday follows the current clock and default zone, compared as the full English
        // weekday name.
        assertEquals(Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH), App_Utils.getToday());
    }

    @Test
    public void daysAreKeptAsJson() {
        SP_Help help = new SP_Help(app);
        // Before anything is saved the list is null, not empty.
        assertNull(help.getDaySelect());
        help.saveDaySelect(new ArrayList<>(Arrays.asList("Monday", "Friday")));
        // Days are stored as a JSON array string under "daySelcted", and a fresh SP_Help reads
        // them back in order.
        assertEquals("[\"Monday\",\"Friday\"]", app.getSharedPreferences("auto.move.to.sd.card.quick.transfer.utils", 0).getString("daySelcted", null));
        assertEquals(Arrays.asList("Monday", "Friday"), new SP_Help(app).getDaySelect());
    }

    @Test
    public void parserKeepsKnownTagsAndFallsBackToUnder() {
        // Each tag from UNDER through NEVER maps to itself, while 9 falls back to UNDER.
        for (int tag = AutoResetInterface.UNDER; tag <= AutoResetInterface.NEVER; tag++) {
            assertEquals(tag, AutoResetInterface.Parser.fromInt(tag));
        }
        assertEquals(AutoResetInterface.UNDER, AutoResetInterface.Parser.fromInt(9));
    }

    @Test
    public void playerTimesAndNumberCasts() {
        // 3,725,000 ms is 3725 s, or 62 min 5 s; getDuration keeps counting minutes past 60
        // instead of showing hours.
        assertEquals("62:05", SongPlayActivity.getDuration(3_725_000));
        SongPlayActivity player = new SongPlayActivity();
        // converIntoTime adds hours when there are any (01:02:05) and omits them otherwise
        // (02:05). 90,000,000 ms is 25 h yet prints 01:00:00, so hours wrap at 24.
        assertEquals("01:02:05", player.converIntoTime(3_725_000));
        assertEquals("02:05", player.converIntoTime(125_000));
        assertEquals("01:00:00", player.converIntoTime(90_000_000));

        Integer seven = 7;
        // A value already of the target type comes back as the same object.
        assertSame(seven, SongPlayActivity.safeCastNumber(seven, Integer.class));
        // Narrowing truncates or wraps. 2.9 becomes 2, 300 as a byte is 300-256=44, and 70000 as a
        // short is 70000-65536=4464.
        assertEquals(Integer.valueOf(2), SongPlayActivity.safeCastNumber(2.9, Integer.class));
        assertEquals(Long.valueOf(5), SongPlayActivity.safeCastNumber(5, Long.class));
        assertEquals(Double.valueOf(3), SongPlayActivity.safeCastNumber(3, Double.class));
        assertEquals(Byte.valueOf((byte) 44), SongPlayActivity.safeCastNumber(300L, Byte.class));
        assertEquals(Short.valueOf((short) 4464), SongPlayActivity.safeCastNumber(70000, Short.class));
        assertEquals(Float.valueOf(1.5f), SongPlayActivity.safeCastNumber(1.5, Float.class));
        // A non-Number input, or a target type outside the handled ones, gives null.
        assertNull(SongPlayActivity.safeCastNumber("5", Integer.class));
        assertNull(SongPlayActivity.safeCastNumber(5, AtomicInteger.class));
    }

    @Test
    public void arrayAndListHelpers() {
        // Arrays are joined in order, empty ones add nothing, and the result keeps the runtime
        // type String[].
        String[] joined = StorageActivity.combine(new String[]{"a", "b"}, new String[]{"c"}, new String[0]);
        assertArrayEquals(new String[]{"a", "b", "c"}, joined);
        assertEquals(String[].class, joined.getClass());

        // toArray turns null into 0. toArrayRemoveNull drops nulls and also removes them from the
        // list it was given, as checked next.
        assertArrayEquals(new int[]{3, 0, 5}, AdapterSelectionPath.toArray(Arrays.asList(3, null, 5)));
        List<Integer> ints = new ArrayList<>(Arrays.asList(3, null, 5));
        assertArrayEquals(new int[]{3, 5}, AdapterSelectionPath.toArrayRemoveNull(ints));
        assertEquals(Arrays.asList(3, 5), ints);

        // The mapper gets each element, its index and the whole source list: "a"+0+2 and "b"+1+2.
        assertEquals(Arrays.asList("a02", "b12"), AdapterFolder.transform(Arrays.asList("a", "b"), (d, i, from) -> d + i + from.size()));
        // every is true for an empty list even when the predicate always fails.
        assertTrue(AdapterFolder.every(Collections.<Integer>emptyList(), n -> false));
        assertTrue(AdapterFolder.every(Arrays.asList(2, 4), n -> n % 2 == 0));
        assertFalse(AdapterFolder.every(Arrays.asList(2, 3), n -> n % 2 == 0));

        assertArrayEquals(new Double[]{1.5, -2.0}, FragmentScheduleTransfer.toBoxed(new double[]{1.5, -2}));
    }

    @Test
    public void readInputStreamReadsAllAndCloses() throws Exception {
        // A multi-kilobyte file with a different last byte, so a dropped tail would show.
        byte[] data = new byte[2500];
        Arrays.fill(data, (byte) 7);
        data[2499] = 9;
        File file = new File(root, "stream.bin");
        FileUtils.writeByteArrayToFile(file, data);
        FileInputStream in = new FileInputStream(file);
        assertArrayEquals(data, AllDataActivity.readInputStream(in));
        // A closed channel shows readInputStream closes the stream it was given.
        assertFalse(in.getChannel().isOpen());
    }

    @Test
    public void treeWalksFindOrCreateEachFolder() throws Exception {
        // Registers TreeProvider for this test's document URIs.
        Robolectric.setupContentProvider(TreeProvider.class, TREE);
        File top = new File(root, "Tree");
        // "Trip" exists beforehand, so each walk must find it rather than make it again.
        new File(top, "Trip").mkdirs();
        Uri tree = DocumentsContract.buildTreeDocumentUri(TREE, top.getPath());
        DocumentFile df = DocumentFile.fromTreeUri(app, tree);

        // Paths start with "/" and are taken relative to top; a null path gives null.
        assertEquals("Day1", SelectionPathActivity.createAllDirectories(top, "/Trip/Day1", df).getName());
        assertNull(SelectionPathActivity.createAllDirectories(top, null, df));
        assertEquals("Day2", FileOperation.createAllDirectories(top, "/Trip/Day2", df).getName());
        // The service version takes no DocumentFile and reads the tree URI from its static
        // preferences under "auto_destination_tree_uri", so both must be set first.
        app.getSharedPreferences("saved url", 0).edit().putString("auto_destination_tree_uri", tree.toString()).commit();
        AutoTrasferService.sharedPreferences = app.getSharedPreferences("saved url", 0);
        assertEquals("Day3", new AutoTrasferService().createAllDirectories(top, "/Trip/Day3").getName());
        assertNull(new AutoTrasferService().createAllDirectories(top, ""));
        // The existing folder was reused each time, never made again.
        assertEquals(Collections.singletonList("Trip"), Arrays.asList(top.list()));
        // Sorted because File.list gives no fixed order.
        List<String> days = Arrays.asList(new File(top, "Trip").list());
        Collections.sort(days);
        assertEquals(Arrays.asList("Day1", "Day2", "Day3"), days);

        FileUtils.writeStringToFile(new File(top, "Trip/Day1/a.jpg"), "a", StandardCharsets.UTF_8);
        // findAllDirectories also resolves a file at the end of the path, returning the document
        // whose id is that file's path.
        assertEquals(new File(top, "Trip/Day1/a.jpg").getPath(),
                DocumentsContract.getDocumentId(FileOperation.findAllDirectories(top, "/Trip/Day1/a.jpg", df).getUri()));
        // A missing folder gives null, and the lookup creates nothing.
        assertNull(FileOperation.findAllDirectories(top, "/Trip/Day9", df));
        assertFalse(new File(top, "Trip/Day9").exists());
    }

    @Test
    public void mendedHelpers() {
        Map<String, Integer> first = new HashMap<>(), second = new HashMap<>();
        first.put("a", 1);
        second.put("b", 2);
        second.put("c", 3);
        // Map elements are kept and other elements skipped; input that is not a list gives null.
        assertEquals(Arrays.asList(first, second), SelectionPathActivity.safeCastMapList(Arrays.asList(first, "skip", second), String.class, Integer.class));
        assertNull(SelectionPathActivity.safeCastMapList("no list", String.class, Integer.class));
        // A map whose values are not of the requested class throws instead of being skipped.
        assertThrows(ClassCastException.class, () -> SelectionPathActivity.safeCastMapList(Arrays.asList(first), String.class, String.class));

        // Both end dates count; 1900 is not a leap year, 2000 is.
        int[][] cases = {{1, 3, 2020, 1, 3, 2024, 1}, {29, 2, 2020, 28, 2, 2024, 1}, {1, 1, 2021, 31, 12, 2023, 0},
                {1, 1, 1896, 31, 12, 1904, 2}, {1, 1, 2000, 29, 2, 2000, 1}, {1, 3, 2000, 28, 2, 2004, 0}};
        // Each row holds start day, month and year, end day, month and year, then the expected
        // count. For example, 1896 to 1904 counts 1896 and 1904 but not 1900, giving 2.
        for (int[] c : cases) {
            assertEquals(Arrays.toString(c), c[6], AdapterLargeFiles.calculateLeapDays(c[0], c[1], c[2], c[3], c[4], c[5]));
        }

        ImageView image = new ImageView(app);
        new AdapterDuplicateFiles(app, new ArrayList<>()).checkFile(new File(root, "photo.heif"), image);
        // The drawable is only checked after idling the main looper, so work checkFile queued
        // there has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_image_thumb, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
