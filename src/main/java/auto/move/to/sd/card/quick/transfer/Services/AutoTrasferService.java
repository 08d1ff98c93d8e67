/*
 * Runs as a foreground service that watches a source folder saved in SP_Help and moves whatever
 * appears there into a saved destination folder. onCreate starts a single-level FileObserver on
 * every API level except 29. On 29 it uses a RecursiveFileObserver whose files are moved through
 * the tree URIs kept in the static "saved url" preferences. Observer callbacks queue AsyncTasks:
 * AutoMoveData copies one file and deletes the source, AutoMoveFolder moves a whole folder with
 * commons-io, and AutoMoveAllData pushes the shared allFiles queue through moveFileForQ. The
 * temppath list and per-name boolean preferences mark items in flight, and the notifaictionName
 * and notificationID preferences let tasks share one progress notification.
 */
package auto.move.to.sd.card.quick.transfer.Services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.FileObserver;
import android.os.IBinder;
import android.os.Parcel;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import auto.move.to.sd.card.quick.transfer.MyApplication;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.NotifiactionUtils;
import auto.move.to.sd.card.quick.transfer.Utils.NotifiactionUtilsMove;
import auto.move.to.sd.card.quick.transfer.Utils.RecursiveFileObserver;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;

public class AutoTrasferService extends Service {
    String TAG = "AutoTrasferService";
    SP_Help sp_help;
    NotifiactionUtils notifiactionUtils;
    NotifiactionUtilsMove notifiactionUtilsForMoving;
    /**
     * Holds the observer started by either watch method so onDestroy can stop it. fileObserverRef
     * is assigned the same object right after it.
     */
    FileObserver fileObserver;
    FileObserver fileObserverRef;

    /**
     * Static, so every instance and any other class share one reference, replaced on each
     * onCreate. The API 29 path reads the destination and source tree URIs from it under
     * "auto_destination_tree_uri" and "auto_source_tree_uri".
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: Auto Trasfer Work");
        sp_help = SP_Help.getInstance(getApplicationContext());
        sharedPreferences = getSharedPreferences("saved url", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        notifiactionUtils = new NotifiactionUtils(this);
        notifiactionUtilsForMoving =new NotifiactionUtilsMove(this);
        // Posts the service notification under id 63 before any watching starts. On API 26 and
        // above a service launched with startForegroundService must call startForeground promptly.
        startForeground(63, notifiactionUtils.notification);
        // Only API 29 exactly takes the recursive Storage Access Framework path; every other
        // level, newer ones included, gets the single-level observer.
        if (Build.VERSION.SDK_INT==Build.VERSION_CODES.Q){
            startWatchingDirForQ();
        }
        else {
            startWatchingDir();


        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Without this the old watcher keeps moving files after switch-off or a path change.
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. Watching is set
        // up in onCreate rather than here, so a restart resumes it without needing the intent,
        // which goes unused.
        return START_STICKY;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

        Log.d(TAG, "onRebind: ");

    }

    public static void startService(Context context) {
        // Does nothing when App_Utils reports the service as already running. On API 26 and above
        // the foreground start relies on onCreate calling startForeground.
        if (!App_Utils.isMyServiceRunning(context)) {
            Intent serviceIntent = new Intent(context, AutoTrasferService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * Starts nothing when either saved path is empty. fileObserver then stays null, which the null
     * check in onDestroy allows for.
     */
    private void startWatchingDir() {
        String sourcePath = sp_help.getStringFromSp(sp_help.autoTrasferSourceDir, null);
        String destPath = sp_help.getStringFromSp(sp_help.autoTrasferDestDir, null);
        if (!TextUtils.isEmpty(sourcePath)) {
            File sourceDir = new File(sourcePath);
            if (!TextUtils.isEmpty(destPath)) {

                File destDir = new File(destPath);
                // On API 25 and below the stored tree URI permission is granted again and
                // persisted. Any exception here is only logged, and watching still starts.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    try {
                        String uri = sp_help.getStringFromSp(sp_help.autoTransferDocumentUri, null);
                        Uri treeUri = Uri.parse(uri);
                        grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e(TAG, "startWatchingDir: " + e.getMessage());
                    }
                }

                 // A FileObserver built from a path watches only that directory, not its
                 // subfolders, with the default all-events mask. onEvent is delivered on the
                 // observer's own thread, not the main thread, which is why the shared lists are
                 // synchronized.
                 fileObserver = new FileObserver(sourceDir.getAbsolutePath()) {
                    public void onEvent(int event, String path) {
                        // Masking with ALL_EVENTS drops the high flag bits, such as the directory
                        // flag, so the single event constants below compare equal.
                        int eventType = event & FileObserver.ALL_EVENTS;
                        // If the watched source folder itself is deleted, the auto-transfer switch
                        // is saved as off and the service stops, so it does not keep watching a
                        // folder that is gone.
                        if (eventType == FileObserver.DELETE_SELF) {
                            sp_help.saveBooleanInSp(sp_help.isAutoTrasferServiceOn, false);
                            stopSelf();
                            return;
                        }
                        File entry = new File(sourceDir, path);
                        Log.e(TAG, "onEvent:1 " + eventType + "<=> Name:= " + path + "<==> " + App_Utils.formatSize(entry.length()));
                        // A folder created in the source is recorded on CREATE and moved on the
                        // CLOSE_NOWRITE that follows.
                        if ((entry.isDirectory())) {
                            if (eventType == FileObserver.CREATE) {
                                Log.e(TAG, "onEvent:add_create0 " + entry.getAbsolutePath());
                                temppath.add(entry.getAbsolutePath());
                            }
                            if (eventType == FileObserver.CLOSE_NOWRITE) {
                                Log.e(TAG, "onEvent:add_create1 " + entry.getAbsolutePath());
                                // Folders that existed before watching began, or that got no
                                // CREATE here, are not in temppath, so opening or listing them
                                // never starts a move.
                                if (temppath.contains(entry.getAbsolutePath())) {
                                    Log.e(TAG, "onEvent:add_create2 " + entry.getAbsolutePath());
                                    // The flag is keyed by the folder's bare name.
                                    // AutoMoveFolder sets it for the duration of a move, which
                                    // stops overlapping events from starting a second move.
                                    if (!sp_help.getBooleanFromSp(entry.getName(), false)) {
                                        Log.e(TAG, "onEvent:11sourceFiles " + entry.getAbsolutePath());
                                        Log.e(TAG, "onEvent:11destinationDir " + destDir.getAbsolutePath());
                                        Log.e(TAG, "onEvent:11desinationFile" + destDir.getAbsolutePath());
                                        // Only destDir/<name> is removed before the move, which
                                        // keeps moveDirectoryToDirectory from finding it and
                                        // throwing.
                                        File destFolder = new File(destDir, entry.getName());
                                        if (destFolder.exists()) {
                                            try {
                                                FileUtils.deleteDirectory(destFolder);
                                            } catch (IOException e) {
                                                Log.e(TAG, "doInBackground:1e " + e.getMessage());
                                            }
                                        }
                                        // The destination directory is passed as both target
                                        // arguments, so the notification shows the destination
                                        // folder's name. execute() runs AsyncTasks one after
                                        // another on the serial executor.
                                        new AutoMoveFolder(entry, destDir, destDir).execute();


                                    }

                                }
                            }
                        }
                        // A non-empty file written or moved in goes to destDir/<name>. Names
                        // containing ".pending" are skipped so files still being written under a
                        // pending name are not moved.
                        if (eventType == FileObserver.CLOSE_WRITE || eventType == FileObserver.MOVED_TO) {
                            if (!path.contains(".pending")) {
                                // Zero-length files are ignored. A file created empty and filled
                                // later is moved on the later close that leaves it non-empty.
                                if (entry.isFile() && entry.length() > 0) {
                                    Log.e(TAG, "onEvent:4 " + eventType + "<=> Name:= " + path + "<==> " + App_Utils.formatSize(entry.length()));
                                    // The target is destDir plus the event path, which for this
                                    // single-level observer is the bare file name.
                                    new AutoMoveData(entry, destDir, new File(destDir, path)).execute();
                                }


                            }


                        }


                    }
                };
                fileObserverRef=fileObserver;
                 fileObserver.startWatching();

            }
        }


    }

    /**
     * Absolute paths seen by an observer and not yet moved. The observer thread adds to it and
     * onPostExecute removes from it on the main thread, hence the synchronized list.
     */
    public List<String> temppath = Collections.synchronizedList(new ArrayList<>());

    /**
     * Copies one file into its destination path in 1 KB chunks and then deletes the source.
     */
    public class AutoMoveData extends AsyncTask<String, Integer, String> {
        File sourceFile;
        File destinationDir, desinationFile;

        /**
         * Notification id drawn from 0 to 9999 when the task is built.
         */
        int id = (new Random()).nextInt(10000);

        public AutoMoveData(File sourceFile, File destinationDir, File desinationFile) {
            this.sourceFile = sourceFile;
            this.destinationDir = destinationDir;
            this.desinationFile = desinationFile;
        }

        @Override
        public String doInBackground(String... strings) {
            Log.e(TAG, "onEvent:2  Name:= " + sourceFile.getName() + "<==> " + App_Utils.formatSize(sourceFile.length()));
            // When a file with the same name already sits in the destination, it is deleted first.
            // If that delete fails, nothing is copied and the source stays where it was. The else
            // branch performs the same copy when there is no earlier copy.
            if (desinationFile.exists() && sourceFile.exists()) {
                boolean deleted = desinationFile.delete();
                if (deleted) {
                    try {


                        File destinationFile = new File(desinationFile.getAbsolutePath());
                        if (destinationFile.exists())
                            destinationFile.delete();

                        try (FileInputStream fs = new FileInputStream(sourceFile);
                             FileOutputStream fos = new FileOutputStream(destinationFile)) {
                            Log.e(TAG, "onEvent:des " + destinationFile);

                            byte[] buffer = new byte[1024];
                            int count = 0;
                            while ((count = fs.read(buffer)) > 0) {
                                fos.write(buffer, 0, count);
                            }
                        }
                        // An exception earlier in the block skips this delete and keeps the source.
                        sourceFile.delete();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            } else {
                if (sourceFile.exists()) {
                    try {


                        File destinationFile = new File(desinationFile.getAbsolutePath());
                        if (destinationFile.exists())
                            destinationFile.delete();

                        try (FileInputStream fs = new FileInputStream(sourceFile);
                             FileOutputStream fos = new FileOutputStream(destinationFile)) {
                            Log.e(TAG, "onEvent:des " + destinationFile);

                            byte[] buffer = new byte[1024];
                            int count = 0;
                            while ((count = fs.read(buffer)) > 0) {
                                fos.write(buffer, 0, count);
                            }
                        }
                        // The source is deleted only after the streams close without an exception,
                        // so a failed copy leaves it in place.
                        sourceFile.delete();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }

            }
            // Asks the media scanner to rescan the old source path and the destination folder. The
            // completion callback does nothing.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{sourceFile.getAbsolutePath(), destinationDir.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            return "";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute: " + sourceFile.getName());
            if (!(sp_help.getStringFromSp(sp_help.notifaictionName,"").equals(desinationFile.getName()))) {

                notifiactionUtilsForMoving.createNotificationForMoving(id,"Moving.."+desinationFile.getName(),"Move.."+desinationFile.getName());
                sp_help.saveStringInSp(sp_help.notifaictionName,desinationFile.getName() );
                sp_help.saveIntInSp(sp_help.notificationID,id );
                notifiactionUtilsForMoving.mBuilder.setContentText("Moving...  " + desinationFile.getName());
                notifiactionUtilsForMoving.mManagerMoving.notify(id, notifiactionUtilsForMoving.mBuilder.build());

            }
        }

        @Override
        public void onPostExecute(String s) {
            if (!(sp_help.getStringFromSp(sp_help.notifaictionName,"").equals(desinationFile.getName()))) {
                notifiactionUtilsForMoving.mBuilder.setContentText("Moving... ..Done " + desinationFile.getName());
                notifiactionUtilsForMoving.mManagerMoving.notify(id, notifiactionUtilsForMoving.mBuilder.build());

            }
            else {

            notifiactionUtilsForMoving.mBuilder.setContentText("Moving... ..Done " + desinationFile.getName());
            notifiactionUtilsForMoving.mManagerMoving.notify(sp_help.getintFromSp(sp_help.notificationID,id), notifiactionUtilsForMoving.mBuilder.build());

            }


        }


    }

    /**
     * Moves a folder created in the source to destinationDir/<name> with FileUtils, guarded by a
     * per-name preference flag.
     */
    public class AutoMoveFolder extends AsyncTask<String, Integer, String> {
        File sourceFolder;
        File destinationDir, desinationFile;
        int id = (new Random()).nextInt(10000);

        public AutoMoveFolder(File sourceFolder, File destinationDir, File desinationFile) {
            this.sourceFolder = sourceFolder;
            this.destinationDir = destinationDir;
            this.desinationFile = desinationFile;

        }

        @Override
        public String doInBackground(String... strings) {
            Log.e(TAG, "onEvent:2  Name:= " + sourceFolder.getName() + "<==> " + App_Utils.formatSize(sourceFolder.length()));
            try {

                Log.e(TAG, "checking:0 " + sourceFolder.getAbsolutePath());
                Log.e(TAG, "checking:1 " + destinationDir.getAbsolutePath());
                // With createDestDir true, a missing destination directory is created first. The
                // folder lands at destinationDir/<folder name>, and the call throws when that
                // target already exists, which is why the event handler deletes it beforehand.
                FileUtils.moveDirectoryToDirectory(sourceFolder, destinationDir, true);

            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "doInBackground:2 " + e.getMessage());
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{sourceFolder.getAbsolutePath(), destinationDir.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            return "";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute: " + sourceFolder.getName());
            // The busy flag is set here and cleared in onPostExecute. While it is set, further
            // CLOSE_NOWRITE events for the same folder name start no second move.
            sp_help.saveBooleanInSp(sourceFolder.getName(), true);
            if (!(sp_help.getStringFromSp(sp_help.notifaictionName,"").equals(desinationFile.getName()))) {

                notifiactionUtilsForMoving.createNotificationForMoving(id,"Moving.."+desinationFile.getName(),"Move.."+desinationFile.getName());
                sp_help.saveStringInSp(sp_help.notifaictionName,desinationFile.getName() );
                sp_help.saveIntInSp(sp_help.notificationID,id );
                notifiactionUtilsForMoving.mBuilder.setContentText("Moving...  " + desinationFile.getName());
                notifiactionUtilsForMoving.mManagerMoving.notify(id, notifiactionUtilsForMoving.mBuilder.build());

            }
        }

        @Override
        public void onPostExecute(String s) {
            sp_help.saveBooleanInSp(sourceFolder.getName(), false);
            // After the path leaves temppath, a folder at the same path needs a fresh CREATE
            // before it can be moved again.
            temppath.remove(sourceFolder.getAbsolutePath());

            if (!(sp_help.getStringFromSp(sp_help.notifaictionName,"").equals(desinationFile.getName()))) {
                notifiactionUtilsForMoving.mBuilder.setContentText("Moving... ..Done " + desinationFile.getName());
                notifiactionUtilsForMoving.mManagerMoving.notify(id, notifiactionUtilsForMoving.mBuilder.build());

            }
            else {

            notifiactionUtilsForMoving.mBuilder.setContentText("Moving... ..Done " + desinationFile.getName());
            notifiactionUtilsForMoving.mManagerMoving.notify(sp_help.getintFromSp(sp_help.notificationID,id), notifiactionUtilsForMoving.mBuilder.build());


            }


        }


    }

    // Watches the source tree recursively and moves every newly created file.
    private void startWatchingDirForQ() {
        String sourcePath = sp_help.getStringFromSp(sp_help.autoTrasferSourceDir, null);
        String destPath = sp_help.getStringFromSp(sp_help.autoTrasferDestDir, null);
        if (!TextUtils.isEmpty(sourcePath)) {
            File sourceDir = new File(sourcePath);
            if (!TextUtils.isEmpty(destPath)) {
                File destDir = new File(destPath);
                // This method is only called on API 29, so this check always holds there.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    try {
                        String uri = sp_help.getStringFromSp(sp_help.autoTransferDocumentUri, null);
                        Uri treeUri = Uri.parse(uri);
                        grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e(TAG, "startWatchingDir: " + e.getMessage());
                    }
                }
                // Registered for CREATE events only. The listener receives the event and the
                // affected File.
                RecursiveFileObserver recursiveFileObserver = new RecursiveFileObserver(sourceDir.getAbsolutePath(), RecursiveFileObserver.CREATE, new RecursiveFileObserver.EventListener() {
                    @Override
                    public void onEvent(int event, File file) {
                        try {
                            // Directories and paths already queued are skipped, so each file is
                            // queued once while its path stays in temppath.
                            if (event == RecursiveFileObserver.CREATE && !file.isDirectory() && !temppath.contains(file.getAbsolutePath())) {
                                temppath.add(file.getAbsolutePath());
                                // Every AutoMoveAllData task gets this same shared list, and
                                // nothing in this class removes entries. Files handled by an
                                // earlier task that are gone from the source therefore count as
                                // moved.
                                allFiles.add(file);
                                // A task starts only while the top level of the source is
                                // non-empty. If listFiles returns null, the resulting exception is
                                // swallowed by the empty catch below.
                                if (sourceDir.listFiles().length > 0) {
                                    new AutoMoveAllData(allFiles, sourceDir, destDir).execute();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                fileObserver = recursiveFileObserver;
                fileObserverRef=fileObserver;
                recursiveFileObserver.startWatching();

            }
        }

    }

    /**
     * Queue of files seen by the API 29 observer. It is read by every AutoMoveAllData task while
     * the observer thread may still append to it.
     */
    public List<File> allFiles = Collections.synchronizedList(new ArrayList<>());

    /**
     * Moves each queued file into the matching folder of the destination document tree, then
     * optionally clears the trees on completion.
     */
    public class AutoMoveAllData extends AsyncTask<String, Integer, String> {
        List<File> sourceFiles;
        File sourceDir, destinationDir;

        int id = (new Random()).nextInt(10000);
        /**
         * onPreExecute runs before the loop and sees i as 0, the first queued file. onPostExecute
         * sees the last index the loop reached.
         */
        int i;
        /** False once a queued file still in the source was not moved. */
        boolean moved = true;

        public AutoMoveAllData(List<File> allFiles, File sourceDir, File destinationDir) {
            this.sourceFiles = allFiles;
            this.sourceDir = sourceDir;
            this.destinationDir = destinationDir;
        }

        @Override
        public String doInBackground(String... strings) {
            Log.e(TAG, "onEvent:2  Name:= " + sourceFiles.size() + "<==> " + App_Utils.formatSize(sourceFiles.size()));
            try {
                // The size is read again on every pass, so files the observer appends during the
                // run are handled in the same task.
                for (int q = 0; q < sourceFiles.size(); q++) {
                    i = q;
                    Log.e(TAG, "checking:0 " + sourceFiles.get(q).getAbsolutePath());
                    Log.e(TAG, "checking:1 " + destinationDir.getAbsolutePath());
                    DocumentFile documentFile = null;
                    String relativeDir = null;
                    // Example: source "/storage/emulated/0/DCIM" and file
                    // "/storage/emulated/0/DCIM/Trip/a.jpg" give relativeDir "/Trip". A file directly in
                    // the source gives "", and then the tree root is used.
                    if (sourceFiles.get(q).getAbsolutePath().contains(sourceDir.getAbsolutePath())) {

                         relativeDir = sourceFiles.get(q).getParent().replace(sourceDir.getAbsolutePath(), "");

                    }
                    if ((relativeDir != null) && (!relativeDir.equals(""))) {
                        // Mirrors the file's subfolder path under the destination tree and returns
                        // the deepest folder, creating missing ones.
                        documentFile = createAllDirectories(sourceDir, relativeDir);
                    }
                    if (documentFile==null){
                        // Files directly in the source, or those whose folders could not be
                        // resolved, go to the root of the destination tree.
                        DocumentFile df=DocumentFile.fromTreeUri(MyApplication.getAppContext(), Uri.parse(sharedPreferences.getString("auto_destination_tree_uri", null)));
                         // A file counts as moved if moveFileForQ succeeds or it no longer exists
                         // in the source. For example, false plus a missing file gives true, while
                         // false plus a present file clears moved for the rest of the run.
                         moved &= moveFileForQ(sourceFiles.get(q),destinationDir,df) || !sourceFiles.get(q).exists();
                    }
                    else{
                        moved &= moveFileForQ(sourceFiles.get(q),destinationDir,documentFile) || !sourceFiles.get(q).exists();
                    }

                }

            } catch (Exception e) {
                // Any exception clears moved, which skips the cleanup in onPostExecute.
                moved = false;
                e.printStackTrace();
                Log.e(TAG, "doInBackground:2 " + e.getMessage());
            }
            // Scans only the file at index i, the last one the loop reached, together with the
            // destination folder.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{sourceFiles.get(i).getAbsolutePath(), destinationDir.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            return "";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute: " + sourceFiles.get(i).getName());
            // Flags the first queued file's name as busy. onPostExecute clears the flag of the
            // file at the final index instead.
            sp_help.saveBooleanInSp(sourceFiles.get(i).getName(), true);
            if (!(sp_help.getStringFromSp(sp_help.notifaictionName,"").equals(destinationDir.getName()))) {

                notifiactionUtilsForMoving.createNotificationForMoving(id,"Moving.."+destinationDir.getName(),"Move.."+destinationDir.getName());
                sp_help.saveStringInSp(sp_help.notifaictionName,destinationDir.getName() );
                sp_help.saveIntInSp(sp_help.notificationID,id );
                notifiactionUtilsForMoving.mBuilder.setContentText("Moving...  " + destinationDir.getName());
                notifiactionUtilsForMoving.mManagerMoving.notify(id, notifiactionUtilsForMoving.mBuilder.build());

            }
        }

        @Override
        public void onPostExecute(String s) {
            sp_help.saveBooleanInSp(sourceFiles.get(i).getName(), false);
            temppath.remove(sourceFiles.get(i).getAbsolutePath());
            if (!(sp_help.getStringFromSp(sp_help.notifaictionName,"").equals(destinationDir.getName()))) {
                notifiactionUtilsForMoving.mBuilder.setContentText("Moving... ..Done " + destinationDir.getName());
                notifiactionUtilsForMoving.mManagerMoving.notify(id, notifiactionUtilsForMoving.mBuilder.build());

            }
            else {

            // A fresh notification is built under this task's id, but the done text is posted
            // under the id stored in preferences.
            notifiactionUtilsForMoving.createNotificationForMoving(id,"Moving.."+destinationDir.getName(),"Move.."+destinationDir.getName());
            notifiactionUtilsForMoving.mBuilder.setContentText("Moving... ..Done " + destinationDir.getName());

            notifiactionUtilsForMoving.mManagerMoving.notify(sp_help.getintFromSp(sp_help.notificationID,id), notifiactionUtilsForMoving.mBuilder.build());

            // This cleanup runs only in the branch where the stored notification name equals this
            // destination's name, and only when every queued file still in the source was moved.
            // It deletes the destination entry named like the source tree, then every top-level
            // entry of the source tree.
            if (isAndroid5() && moved) {
                DocumentFile sourceDir = DocumentFile.fromTreeUri(MyApplication.getAppContext(), Uri.parse(sharedPreferences.getString("auto_source_tree_uri", null)));
                DocumentFile desDir = DocumentFile.fromTreeUri(MyApplication.getAppContext(), Uri.parse(sharedPreferences.getString("auto_destination_tree_uri", null)));
                 // Looks in the destination tree root for an entry with the source tree's display
                 // name.
                 DocumentFile desInternal= desDir.findFile(sourceDir.getName());

                 if (desInternal!=null)
                    desInternal.delete();
                 if (sourceDir!=null){
                     DocumentFile []files=sourceDir.listFiles();
                     for (DocumentFile file:files)
                         file.delete();
                 }

            }
            }

        }





    }

    /**
     * Walks a relative path such as "/Trip/Day1" from the destination tree root. split gives ["",
     * "Trip", "Day1"], so the loop starts at index 1, finds or creates "Trip", then finds or
     * creates "Day1" inside it. It returns the deepest folder, or null when the path is empty or
     * the tree cannot be opened. maintPath is only null-checked.
     */
    public DocumentFile createAllDirectories(File maintPath, String path) {
        DocumentFile dirFolder=null;
        String[] parts = null;
        DocumentFile df = DocumentFile.fromTreeUri(MyApplication.getAppContext(), Uri.parse(sharedPreferences.getString("auto_destination_tree_uri", null)));

        if (maintPath!=null&&(path!=null&&!path.equals(""))&&df!=null){
             parts=path.split("/");
            for (int i = 1; i<parts.length; i++) {

                DocumentFile child=df.findFile(parts[i]);
                if (child==null){

                child=  df.createDirectory(parts[i]);
                    dirFolder=child;
                }
                else {
                    dirFolder=child;
                }
                df=dirFolder;

        }}


        return dirFolder;


          }
    /**
     * Example: "a.jpg" gives extension "jpg" and type "image/jpeg". Returns null when no type is
     * known for the extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Tries a plain rename first. On API 21 and above with matching parent folders, it then tries
     * a Storage Access Framework rename. As a last step it copies and then deletes the source.
     * Success is reported only if the final step that ran succeeded.
     */
    public boolean moveFileForQ(File sourceFile,File targetFile,DocumentFile documentFile) {
        boolean succeed = false;

            // First try the normal rename.
            succeed = sourceFile.renameTo(targetFile);
            if (!succeed) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sourceFile.getParent().equals(targetFile.getParent())) {
                    DocumentFile sourceDocument = getDocumentFile(sourceFile, false, false);
                    // Rename DocumentFile
                    succeed = sourceDocument.renameTo(targetFile.getName());
                }
            }

                if (!succeed) {
                   if (sourceFile.exists()){
                       // The source is deleted only after a successful copy, so a failed copy
                       // leaves it in place.
                       succeed = copyFileForQ(sourceFile, targetFile,documentFile);

                          }
                    if (succeed) {
                        succeed = deleteFile(sourceFile);
                    }

                }


            return succeed;


    }

    /**
     * Writes through FileOutputStream channels when targetFile can be opened directly. Otherwise
     * it creates a document inside the given DocumentFile on API 21 and above, or uses a
     * MediaStore URI on API 19. Below 19 it returns false.
     */
    public boolean copyFileForQ(File sourceFile, File targetFile,DocumentFile documentFile) {
        boolean succeed;

        FileInputStream inputStream = null;
        FileChannel inChannel = null;
        OutputStream outputStream = null;
        FileChannel outChannel = null;

        try {
            inputStream = new FileInputStream(sourceFile);

            // First try the normal way.
            if (isWritable(targetFile)) {
                // standard way.
                outputStream = new FileOutputStream(targetFile);
                inChannel = inputStream.getChannel();
                outChannel = ((FileOutputStream) outputStream).getChannel();
                // Copies the whole input channel into the output channel in one transferTo call.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } else {
                if (isAndroid5()) {
                    // Storage Access Framework
                    if (!new File(targetFile.getAbsolutePath(), sourceFile.getName()).exists()) {
                        // The new document is named after the source and typed from its extension.
                        // When a file of that name already exists under the target path, no stream
                        // is opened and the copy reports failure.
                        DocumentFile targetDocument = documentFile.createFile(getMimeType(sourceFile.getAbsolutePath()), sourceFile.getName());
                        outputStream = MyApplication.getAppContext().getContentResolver().openOutputStream(targetDocument.getUri());
                    }

                }
                else if (isKitkat()) {
                    // Workaround for Kitkat ext SD card
                    Uri uri = getUriFromFile(targetFile.getAbsolutePath());
                    if (uri != null) {
                        outputStream = MyApplication.getAppContext().getContentResolver().openOutputStream(uri);
                    }
                }
                else {
                    return false;
                }

                if (outputStream != null) {
                    // Both for SAF and for Kitkat, write to output stream.
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
            }
            // Without an output stream nothing was written, so the copy has failed.
            succeed = outputStream != null;
        } catch (Exception e) {
            Log.e("TAG", "Error when copying file from " + sourceFile.getAbsolutePath() + " to " + targetFile.getAbsolutePath(), e);
            return false;
        } finally {
            // Each resource is closed in its own try block. Closing a reference that was never
            // opened throws, which is caught, so one failure does not stop the other closes.
            try {
                inputStream.close();
            } catch (Exception e) {
            }
            try {
                outputStream.close();
            } catch (Exception e) {
            }
            try {
                inChannel.close();
            } catch (Exception e) {
            }
            try {
                outChannel.close();
            } catch (Exception e) {
            }
        }


        return succeed;
    }

    /**
     * Tries File.delete first, then the Storage Access Framework on API 21 and above, whose result
     * is returned directly. The KitKat MediaStore route is therefore reached only on API 19, and
     * the final existence check only below that.
     */
    public boolean deleteFile(File file) {

            // First try the normal deletion.
            if (file.delete())
                return true;

            // Try with Storage Access Framework.
            if (isAndroid5()) {
                // Calls getDocumentFile with createParents true, so missing parent folders along
                // the tree path are created while it is resolved.
                DocumentFile df = getDocumentFile(file, false,true);
                if (df == null) {
                    return false;
                }

                return df.delete();
            }

            // Try the Kitkat workaround.
            if (isKitkat()) {
                ContentResolver resolver = MyApplication.getAppContext().getContentResolver();

                try {
                    Uri uri = getUriFromFile(file.getAbsolutePath());
                    if (uri != null) {
                        resolver.delete(uri, null, null);
                    }
                    // Success on KitKat is judged by the file being gone, not by the row count
                    // delete returns.
                    return !file.exists();
                } catch (Exception e) {
                    Log.e("TAG", "Error when deleting file " + file.getAbsolutePath(), e);
                    return false;
                }
            }

            return !file.exists();
        }

    public boolean isAndroid5() {
        return isAtLeastVersion(Build.VERSION_CODES.LOLLIPOP);
    }

    public boolean isKitkat() {
        // True only on API 19 exactly.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    public boolean isAtLeastVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * Finds the MediaStore files row whose DATA column equals the path, newest first, and returns
     * its content URI. For example, id 42 gives the external files URI with "42" appended. When no
     * row exists, it inserts one with that path and returns the new URI.
     */
    public Uri getUriFromFile(String filePath) {
        ContentResolver resolver = MyApplication.getAppContext().getContentResolver();

        Cursor filecursor = resolver.query(
                MediaStore.Files.getContentUri("external"), new String[] {MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + " = ?", new String[] {filePath},
                MediaStore.Files.FileColumns.DATE_ADDED + " desc");
        if (filecursor == null) {
            return null;
        }
        filecursor.moveToFirst();

        if (filecursor.isAfterLast()) {
            filecursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, filePath);
            return resolver.insert(MediaStore.Files.getContentUri("external"), values);
        } else {
            int fileId = filecursor.getInt(filecursor.getColumnIndex(MediaStore.Files.FileColumns._ID));

            Uri uri = MediaStore.Files.getContentUri("external").buildUpon().appendPath(
                    Integer.toString(fileId)).build();

            filecursor.close();
            return uri;
        }
    }

    /**
     * Resolves a File to a DocumentFile under the stored tree URI by computing the file's path
     * relative to the tree root and walking it one segment at a time. Returns null when there is
     * no tree, the path cannot be resolved, or a needed parent is missing and may not be created.
     */
    private DocumentFile getDocumentFile(File file, boolean isDirectory,boolean createParents) {
        Uri[] treeUris = getTreeUris();
        if (treeUris.length == 0) {
            return null;
        }

        String fullPath;
        try {
            fullPath = file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }

        String relativePath = null;
        Uri relativeRoot = null;
        // Above API 26 the file's storage volume is looked up, and its uuid is used to match tree
        // URIs on the pre-29 branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            StorageManager sm = (StorageManager) MyApplication.getAppContext().getSystemService(STORAGE_SERVICE);
            StorageVolume sv = sm.getStorageVolume(file);
            String uuid = sv.getUuid();
            for (int i = 0; relativePath == null && i < treeUris.length; i++) {
                if (isAtLeastVersion(Build.VERSION_CODES.Q))
                {
                    // Example: tree document id "primary:DCIM" on volume "/storage/emulated/0"
                    // gives tree path "/storage/emulated/0/DCIM". The file
                    // "/storage/emulated/0/DCIM/Trip/a.jpg" then gets relative path "/Trip/a.jpg".
                    String treePath = getFullPathFromTreeUri(treeUris[i]);
                    if (fullPath.startsWith(treePath)) {
                        relativePath = fullPath.substring(treePath.length());
                        relativeRoot = treeUris[i];
                    }
                }else {
                    String treePath = getVolumeIdFromTreeUri(treeUris[i]);
                    // A tree matches when its volume id is "primary" for the primary volume or
                    // equals the volume's uuid. The volume's path is then taken from its parcelled
                    // form by skipping one string and one int and reading the next string.
                    if ((sv.isPrimary() && PRIMARY_VOLUME_NAME.equals(treePath)) || uuid.equals(treePath)) {
                        Parcel parcel = Parcel.obtain();
                        sv.writeToParcel(parcel, 0);
                        parcel.setDataPosition(0);
                        parcel.readString();// Directory
                        parcel.readInt();// State
                        String path = parcel.readString();// Path
                        parcel.recycle();
                        treePath = getFullPathFromTreeUri(treeUris[i], path);

                        relativePath = fullPath.substring(treePath.length());
                        relativeRoot = treeUris[i];
                    }
                }
            }
        }else {
            for (int i = 0; relativePath == null && i < treeUris.length; i++) {
                String treePath = getFullPathFromTreeUri(treeUris[i]);
                if (treePath != null && fullPath.startsWith(treePath)) {
                    relativePath = fullPath.substring(treePath.length());
                    relativeRoot = treeUris[i];
                }
            }
        }
        // When no tree contains the file, the first tree URI is used with the external SD card
        // root as the prefix. With no such root, null is returned.
        if (relativePath == null) {
            relativeRoot = treeUris[0];
            String treePath = getExtSdCardFolder(file);

            if (treePath == null) {
                return null;
            }
            relativePath = fullPath.substring(treePath.length());
        }

        DocumentFile document = DocumentFile.fromTreeUri(MyApplication.getAppContext(), relativeRoot);
        if (document == null) {
            return null;
        }

        // An empty relative path means the file is the tree root itself.
        if (relativePath.equals("")) {
            return document;
        }

        // Drops the leading "/" before splitting. A missing intermediate folder is created only
        // when createParents is set. A missing final entry is created as a folder or as a file
        // with MIME type "image", depending on isDirectory.
        String[] parts = relativePath.substring(1).split("\\/");
        for (int i = 0; i < parts.length; i++) {
            DocumentFile nextDocument = document.findFile(parts[i]);
            if (nextDocument == null) {
                if (i < parts.length - 1) {
                    if (createParents) {
                        nextDocument = document.createDirectory(parts[i]);
                    } else {
                        return null;
                    }
                } else if (isDirectory) {
                    nextDocument = document.createDirectory(parts[i]);
                } else {
                    nextDocument = document.createFile("image", parts[i]);
                }
            }
            document = nextDocument;
        }

        return document;
    }

    public String getExtSdCardFolder(File file) {
        // Returns the first external SD root that prefixes the file's canonical path, or null when
        // none matches or the path cannot be resolved.
        String[] extSdPaths = getExtSdCardPaths();
        try {
            for (String extSdPath : extSdPaths) {
                if (file.getCanonicalPath().startsWith(extSdPath)) {
                    return extSdPath;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Holds at most the one tree URI saved under autoTransferDocumentUri.
     */
    public Uri[] getTreeUris() {
        List<Uri> out = new ArrayList<>();
        Uri uri = Uri.parse(sp_help.getStringFromSp(sp_help.autoTransferDocumentUri,null));
        if (uri!=null){
            out.add(uri);

        }
       return out.toArray(new Uri[0]);

    }

    public String[] getExtSdCardPaths() {
        List<String> paths = new ArrayList<>();
        // getExternalFilesDirs returns one app folder per volume, with null for volumes that are
        // unavailable. The primary volume's folder is skipped, and each other folder is cut before
        // "/Android/data". For example, "/storage/ABCD-1234/Android/data/<package>/files/external"
        // gives "/storage/ABCD-1234".
        for (File file : MyApplication.getAppContext().getExternalFilesDirs("external")) {
            if (file != null && !file.equals(MyApplication.getAppContext().getExternalFilesDir("external"))) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("TAG", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }paths.add(path);
                }
            }
        }
        return paths.toArray(new String[0]);
    }
    public String getFullPathFromTreeUri(Uri treeUri) {
        // Joins the mount path of the tree's volume with the folder part of the tree's document
        // id.
        return getFullPathFromTreeUri(treeUri, getVolumePath(getVolumeIdFromTreeUri(treeUri)));
    }
    /**
     * On API 30 and above, reads the mount directory through the public StorageVolume API. Earlier
     * levels call getVolumeList, getUuid, getPath and isPrimary by reflection. "primary" matches
     * the primary volume and other ids match a volume uuid. Returns null when nothing matches, and
     * any reflection failure is swallowed.
     */
    private String getVolumePath(String volumeId) {
        StorageManager sm = null;
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sm = (StorageManager) MyApplication.getAppContext().getSystemService(STORAGE_SERVICE);
            List<StorageVolume> storageVolumes = sm.getStorageVolumes();
            for (StorageVolume sv : storageVolumes) {
                File directory = sv.getDirectory();
                if ((sv.isPrimary() && PRIMARY_VOLUME_NAME.equals(volumeId)) || (sv.getUuid() != null && sv.getUuid().equals(volumeId))) {
                    if (directory != null)
                        path = directory.getAbsolutePath();
                    break;
                }
            }


        } else {
            try {
                sm = (StorageManager) MyApplication.getAppContext().getSystemService(STORAGE_SERVICE);
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getVolumeList = sm.getClass().getMethod("getVolumeList");
                Method getUuid = storageVolumeClazz.getMethod("getUuid");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
                Boolean isPrimaryVolume;

                Object result = getVolumeList.invoke(sm);
                final int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    Object storageVolumeElement = Array.get(result, i);
                    String uuid = (String) getUuid.invoke(storageVolumeElement);
                    isPrimaryVolume = (Boolean) isPrimary.invoke(storageVolumeElement);

                    // primary volume?
                    if (isPrimaryVolume != null && isPrimaryVolume && PRIMARY_VOLUME_NAME.equals(volumeId)) {
                        return (String) getPath.invoke(storageVolumeElement);
                    }
                    if (uuid != null) {// other volumes?
                        if (uuid.equals(volumeId)) {
                            return (String) getPath.invoke(storageVolumeElement);
                        }
                    }

                }
            } catch (Exception ex) {
            }

        }


        return path;
    }
    private String getVolumeIdFromTreeUri(final Uri treeUri) {
        // Example: document id "primary:DCIM/Camera" gives "primary", and "ABCD-1234:Music" gives
        // "ABCD-1234".
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");

        if (split.length > 0) { return split[0]; }

        return null;
    }
    private final String PRIMARY_VOLUME_NAME = "primary";
    /**
     * Trailing separators are trimmed from both parts before joining. "/storage/emulated/0" with
     * "DCIM" gives "/storage/emulated/0/DCIM". A root tree reduces to "/", which trims to empty,
     * so the volume path alone is returned. A null volume path gives "/".
     */
    private String getFullPathFromTreeUri(final Uri treeUri, String volumePath) {
        if (treeUri == null) { return null; }

        if (volumePath == null) { return File.separator; }

        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }

        String documentPath = getDocumentPathFromTreeUri(treeUri);

        if (documentPath.endsWith(File.separator)) {
            documentPath = documentPath.substring(0, documentPath.length() - 1);
        }

        if (documentPath.length() > 0) {
            if (documentPath.startsWith(File.separator)) {
                return volumePath + documentPath;
            }
            else {return volumePath + File.separator + documentPath;}
        }
        else { return volumePath; }
    }

    private String getDocumentPathFromTreeUri(final Uri treeUri) {
        // For a root id such as "primary:", String.split drops the trailing empty piece and yields
        // one element, so "/" is returned. Otherwise the text after the first colon is returned.
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");
        if ((split.length >= 2) && (split[1] != null)) { return split[1]; }
        else { return File.separator; }
    }

    /**
     * Opens the path in append mode so an existing file is not truncated. A missing file is
     * created by that open, and any FileNotFoundException means not writable. The result then
     * comes from canWrite.
     */
    public boolean isWritable(File dir) {
        boolean isExisting = dir.exists();

        try {
            FileOutputStream output = new FileOutputStream(dir, true);
            try {
                output.close();
            }
            catch (IOException ignored) {
                // Ignored.
            }
        }
        catch (FileNotFoundException exception) {
            return false;
        }

        boolean result = dir.canWrite();

        // Ensure that the file is not created during the writable test.
        if (! isExisting) {
            dir.delete();
        }

        return result;
    }

}
