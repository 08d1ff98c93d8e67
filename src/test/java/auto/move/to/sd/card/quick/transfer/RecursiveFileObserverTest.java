/*
 * Starts a RecursiveFileObserver on a temporary folder for CREATE only, then makes a subfolder
 * after watching has begun. The test expects the folder itself to be reported, then a file made
 * inside it to be reported with its absolute path, which shows the new subfolder got its own
 * watch. Events arrive on the observer's thread and go into a blocking queue. Each poll waits up
 * to 5 s and returns null on timeout, which fails the equals. stopWatching runs in finally so that
 * no watch outlives the test.
 */
package auto.move.to.sd.card.quick.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.FileObserver;

import auto.move.to.sd.card.quick.transfer.Utils.RecursiveFileObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric's FileObserver watches real folders (CREATE, MODIFY and DELETE), so the events here
 * come from the file system.
 */
@RunWith(RobolectricTestRunner.class)
public class RecursiveFileObserverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void entryInFolderMadeAfterStartIsReportedWithAbsolutePath() throws Exception {
        File root = tmp.getRoot();
        LinkedBlockingQueue<File> created = new LinkedBlockingQueue<>();
        RecursiveFileObserver observer = new RecursiveFileObserver(root.getPath(), FileObserver.CREATE,
                new RecursiveFileObserver.EventListener() {
                    @Override
                    public void onEvent(int event, File file) {
                        // If this fails, the throw comes before created.add, so the poll below
                        // would time out.
                        assertEquals(FileObserver.CREATE, event);
                        created.add(file);
                    }
                });
        observer.startWatching();
        try {
            File folder = new File(root, "New");
            assertTrue(folder.mkdir());
            // The folder is reported once its own watcher runs.
            assertEquals(folder, created.poll(5, TimeUnit.SECONDS));
            File entry = new File(folder, "a.jpg");
            assertTrue(entry.createNewFile());
            assertEquals(entry.getAbsoluteFile(), created.poll(5, TimeUnit.SECONDS));
        } finally {
            observer.stopWatching();
        }
    }
}
