/*
 * Runs the app's file work in background tasks: deleting a list of paths, moving one item to the
 * other storage's "Move to Sd Card" folder, and copying or moving a list of paths into a chosen
 * folder. Each task shows a non-cancellable progress dialog in onPreExecute and works in
 * doInBackground. It then dismisses the dialog, shows a toast and calls OperationDone. Moves try
 * File.renameTo first and fall back to copyFileOrDirectory, which recurses into folders and picks
 * a per-file routine by API level and destination. On API 29, writes and fallback deletes can go
 * through a DocumentFile tree whose URI is read from preferences.
 */
package auto.move.to.sd.card.quick.transfer.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import auto.move.to.sd.card.quick.transfer.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Shared state is static but for the callback, which each task reports to its own FileOperation's
 * screen. Constructing a FileOperation sets the activity and preferences used by every task. Each
 * task's onPreExecute rebinds the dialog views, so the copy helpers always update the dialog shown
 * last.
 */
public class FileOperation {

    /**
     * Static so the static copy helpers can post to the UI thread, open content streams and run
     * the media scanner.
     */
    public static Activity activity;
    /**
     * Holds the granted document tree URI under the "external_tree_uri" key, which the
     * DocumentFile fallbacks use as their root.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;
    /**
     * Key under which copyFileForQSDCard and copyFileForQInternal look up the tree URI. Movedata
     * and copyMoveSelectedData set it at the start of doInBackground, so those helpers need one of
     * those tasks to have run first.
     */
    public static String spString;
    /**
     * Per-instance callback, called from each task's onPostExecute on the UI thread.
     */
    public OperationDone operationDone;
    public static String TAG="FileOperation";
    public static TextView movefile,txtTotalFiles,txtMovingFileName,txtMoveFiles;
    /**
     * movingFileProgress receives a 0 to 100 percentage of the current file from the copy loops;
     * progressBar is hidden as soon as copyFileOrDirectory starts.
     */
    public static ProgressBar movingFileProgress,progressBar;

    /**
     * Overwrites the static activity, preferences and editor, so every task, including one already
     * running, uses the activity given last.
     */
    public FileOperation(Activity activity, OperationDone operationDone) {
        this.activity = activity;
        this.operationDone = operationDone;
        sharedPreferences = activity.getSharedPreferences("saved url", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Lets the owning screen reload its listing; each task calls it once, after its dialog is
     * dismissed.
     */
    public interface OperationDone{
        void refreshAfterData();
    }

    /**
     * Deletes each selected path in list order; an exception on one path is caught so the rest are
     * still tried. As an inner class it is created through a FileOperation instance, whose
     * operationDone it calls at the end.
     */
    public class deleteData extends AsyncTask<String, Integer, String> {

        Dialog progress;
        ArrayList<String> seletedDataPath = new ArrayList<>();

        public deleteData(ArrayList<String> seletedDataPath) {
            this.seletedDataPath = seletedDataPath;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progress = new Dialog(activity);
            // requestFeature must come before setContentView, or the window throws an
            // AndroidRuntimeException.
            progress.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the layout's own drawing visible.
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            progress.getWindow().setBackgroundDrawable(colorDrawable);
            // Back presses cannot dismiss the dialog while the work runs; onPostExecute closes it.
            progress.setCancelable(false);
            progress.setContentView(R.layout.moving_dailog);
            txtTotalFiles = progress.findViewById(R.id.txtTotalFiles);
            txtMovingFileName = progress.findViewById(R.id.txtMovingFileName);
            txtMoveFiles = progress.findViewById(R.id.txtMoveFiles);
            movefile = progress.findViewById(R.id.movefile);
            movingFileProgress = progress.findViewById(R.id.movingFileProgress);
            progressBar = progress.findViewById(R.id.progress);
            // The total is set once; onProgressUpdate writes the running index into txtMoveFiles.
            txtTotalFiles.setText(""+seletedDataPath.size());
            // Deleting has no byte progress, so the per-file name line and bar stay hidden.
            txtMovingFileName.setVisibility(View.GONE);
            movingFileProgress.setVisibility(View.GONE);

            progress.show();
        }

        @Override
        public String doInBackground(String... arg0) {

            for (int i=0;i< seletedDataPath.size();i++) {
                try {
                    // Published before the work on item i, so the dialog names the item being
                    // deleted rather than the last one finished.
                    publishProgress(i);
                    File file = new File(seletedDataPath.get(i));
                    if (file.isDirectory()) {
                        try {
                            // deleteQuietly throws nothing and its result is ignored, so the
                            // exists check that follows is the only sign that the folder is still
                            // there.
                            FileUtils.deleteQuietly(file);
                            if (file.exists()) {
                                // The stored tree URI is the root from which the relative path
                                // below is walked.
                                DocumentFile document = DocumentFile.fromTreeUri(activity, Uri.parse(sharedPreferences.getString("external_tree_uri", null)));
                                String relativePath = null;
                                String sdCardPathStorage = App_Utils.getSdCardPathStorage(activity);
                                if (file.getAbsolutePath().contains(sdCardPathStorage)) {
                                    // Strips the SD card root to get a path relative to the tree.
                                    // For example, root "/storage/card" and folder
                                    // "/storage/card/Music/Old" give "/Music/Old", which is walked
                                    // as Music, then Old. A path outside the SD card keeps
                                    // relativePath null.
                                    relativePath = file.getAbsolutePath().replace(sdCardPathStorage, "");
                                }
                                // Walks the tree one segment at a time. On success, the entry
                                // for the file itself is deleted; otherwise nothing is.
                                DocumentFile findAllDirectories = findAllDirectories(file, relativePath, document);
                                if (findAllDirectories != null) {
                                    findAllDirectories.delete();
                                }
                            }
                            // Rescans the deleted path so the media index drops entries that
                            // pointed at it; the callback does nothing.
                            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "doInBackground: " + e.getMessage());
                        }
                    } else {
                        // Single files follow the same order: a plain delete, then the document
                        // tree only if the file is still there, then a rescan.
                        file.delete();
                        if (file.exists()) {
                            DocumentFile document = DocumentFile.fromTreeUri(activity, Uri.parse(sharedPreferences.getString("external_tree_uri", null)));
                            String relativePath = null;
                            String sdCardPathStorage = App_Utils.getSdCardPathStorage(activity);
                            if (file.getAbsolutePath().contains(sdCardPathStorage)) {
                                relativePath = file.getAbsolutePath().replace(sdCardPathStorage, "");
                            }
                            DocumentFile findAllDirectories = findAllDirectories(file, relativePath, document);
                            if (findAllDirectories != null) {
                                findAllDirectories.delete();
                            }
                        }
                        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                }

            return "";
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // values[0] is the zero-based index from publishProgress, so i = 0 shows "1 / ".
            txtMoveFiles.setText((values[0] +1) + " / ");
            // The name is read from the same list by index, so the list must not change while the
            // task runs.
            movefile.setText("Deleting.. " + new File(seletedDataPath.get(values[0]) ).getName());

        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread once every path has been tried; per-path failures were only
            // logged, so the toast and refresh follow in every case.
            if (progress != null)
                progress.dismiss();
            Toasty.success(activity, "Delete Successfully!", Toast.LENGTH_SHORT, true).show();
            operationDone.refreshAfterData();
        }

    }

    /**
     * Moves one file or folder to the other storage's "Move to Sd Card" folder. isSdCard true
     * means the item is on the SD card and goes to internal storage; false sends it to the SD
     * card.
     */
    public class Movedata extends AsyncTask<String, Integer, String> {

        Dialog progress;
        File path;
        boolean isSdCard;
        /**
         * Computed at field init. sdCardPath is set in the constructor instead and reads the
         * static activity, which the enclosing FileOperation's constructor has already set.
         */
        String internalPath=App_Utils.getInternalStorage()+"/Move to Sd Card";
        String sdCardPath;

        public Movedata(File path,Boolean isSdCard) {
            this.path = path;
            this.isSdCard = isSdCard;
            sdCardPath=App_Utils.getSdCardPathStorage(activity)+"/Move to Sd Card";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progress = new Dialog(activity);
            progress.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            progress.getWindow().setBackgroundDrawable(colorDrawable);
            progress.setCancelable(false);
            progress.setContentView(R.layout.moving_dailog);
            txtTotalFiles = progress.findViewById(R.id.txtTotalFiles);
            txtMovingFileName = progress.findViewById(R.id.txtMovingFileName);
            txtMoveFiles = progress.findViewById(R.id.txtMoveFiles);
            movefile = progress.findViewById(R.id.movefile);
            movingFileProgress = progress.findViewById(R.id.movingFileProgress);
            progressBar = progress.findViewById(R.id.progress);

            // Only one item is moved, so the count fields are hidden; onPostExecute shows them
            // again.
            txtTotalFiles.setVisibility(View.GONE);
            txtMoveFiles.setVisibility(View.GONE);
            movefile.setText("Moving --> "+path.getName());
            progress.show();
        }

        @Override
        public String doInBackground(String... arg0) {

            // Set before any copy helper looks up the tree URI by this key.
            spString = "external_tree_uri";

            if (isSdCard) {

                // renameTo returns false when it cannot move the item in one step, as between
                // separate storage volumes. The item is then copied with isCopy false, so each
                // source file is deleted after a matching copy.
                if (!path.renameTo(new File(internalPath, path.getName()))) {
                    // The fourth argument tells copyFileOrDirectory whether the destination is the
                    // SD card: a source on the SD card (isSdCard true) goes to internal storage,
                    // so it passes false.
                    copyFileOrDirectory(path.getAbsolutePath(), internalPath,false,!isSdCard);
                }

            } else {

                if (!path.renameTo(new File(sdCardPath, path.getName()))) {
                    copyFileOrDirectory(path.getAbsolutePath(), sdCardPath,false,!isSdCard);
                }
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progress != null) {
                // Restores the count fields hidden in onPreExecute.
                txtTotalFiles.setVisibility(View.VISIBLE);
                txtMoveFiles.setVisibility(View.VISIBLE);
                progress.dismiss();
            }

            // Scans the old path and the destination folder so the media index reflects both the
            // removal and the new location.
            if (isSdCard)
                MediaScannerConnection.scanFile(activity, new String[]{path.getAbsolutePath(), App_Utils.getInternalStorage() + "/Move to Sd Card"}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) { }
                });
            else
                MediaScannerConnection.scanFile(activity, new String[]{path.getAbsolutePath(), App_Utils.getSdCardPathStorage(activity) + "/Move to Sd Card"}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {}
                });

            Toasty.success(activity, "Move Successfully!", Toast.LENGTH_SHORT, true).show();
            operationDone.refreshAfterData();

        }

    }

    /**
     * Copies a file, or a folder tree file by file, into destinationDir/<source name>. isCopy
     * false turns the copy into a move, and isSdCard says the destination is the SD card; it only
     * matters on API 29. For example, source "/a/Pics" and destinationDir "/b" give "/b/Pics", and
     * child "/a/Pics/x.jpg" recurses with destinationDir "/b/Pics" to produce "/b/Pics/x.jpg".
     * Each call catches its own exceptions, so a failed child is logged and its siblings continue.
     */
    public static void copyFileOrDirectory(String sourcePath, String destinationDir, Boolean isCopy, Boolean isSdCard) {
        try {
            File source = new File(sourcePath);
            File destination = new File(destinationDir, source.getName());
            // A copy into the item's own folder would empty each file before reading it.
            if (source.equals(destination))
                return;

            // This runs on the background thread, so the view changes are posted to the UI thread:
            // the file name line and byte bar are shown and the spinner is hidden.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtMovingFileName.setVisibility(View.VISIBLE);
                    movingFileProgress.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                }
            });

            if (source.isDirectory()) {
                // No folder is created here; the per-file routines create each destination parent
                // as files land, so an empty source folder produces no destination folder.
                for (String childName : source.list()) {
                    final File child = new File(source, childName);
                    String source_ = child.getPath();
                    String destination_ = destination.getPath();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the child's name; for a subfolder that is the folder name
                            // until its own files replace it.
                            txtMovingFileName.setText(child.getName());
                        }
                    });

                    copyFileOrDirectory(source_, destination_, isCopy, isSdCard);
                }
            } else {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtMovingFileName.setText(source.getName());
                    }
                });

                // isAndroidQ is true only on API level 29; every other level, older or newer, uses
                // copyFile.
                if (isAndroidQ()) {

                    if (isSdCard) {
                        copyFileForQSDCard(source, destination, isCopy);
                    } else {
                        copyFileForQInternal(source, destination, isCopy);
                    }

                } else {
                    copyFile(source, destination, isCopy);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "copyFileOrDirectory: " + e.getMessage());
        }

    }

    /**
     * Streams the file in 1 KB chunks and, for a move, deletes the source once the lengths match.
     * Progress is the percentage of the source read so far: with 5000 bytes, after three chunks
     * total is 3072 and the bar gets 3072 * 100 / 5000 = 61.
     */
    public static void copyFile(File sourcePath, File destinationPath, Boolean isCopy) throws IOException {
        boolean isSourceFileEqualDestination = false;
        File parentFile = destinationPath.getParentFile();

        // Parent folders are created here because copyFileOrDirectory does not create them.
        if (!parentFile.exists())
            destinationPath.getParentFile().mkdirs();

        if (!destinationPath.exists())
            destinationPath.createNewFile();

        long lenghOfFile = sourcePath.length();
        long total = 0;
        try (InputStream inputStream = new FileInputStream(sourcePath);
             OutputStream outputStream = new FileOutputStream(destinationPath)) {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = inputStream.read(buffer)) > 0) {
                total += count;
                movingFileProgress.setProgress((int) (total * 100 / lenghOfFile));
                outputStream.write(buffer, 0, count);
            }
        }

        // The lengths are compared after the try block has closed both streams, so the destination
        // length includes every written byte.
        if (sourcePath.length() == destinationPath.length())
            isSourceFileEqualDestination = true;

        // A move whose lengths differ keeps the source, so both copies remain.
        if (isCopy == false && isSourceFileEqualDestination == true) {
            sourcePath.delete();

            // Removes the source's folder only when it is now empty. For example, moving the last
            // file out of "/a/Pics" removes "/a/Pics"; folders higher up are left.
            if (sourcePath.getParentFile().isDirectory() && sourcePath.getParentFile().listFiles() != null
                    && sourcePath.getParentFile().listFiles().length == 0) {
                {
                    FileUtils.deleteDirectory(sourcePath.getParentFile());
                }
            }

        }

        Log.e(TAG, "copyFile: " + sourcePath.getAbsolutePath() + " " + destinationPath.getAbsolutePath());
        // Rescans both paths so the media index drops the old entry and adds the new one.
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{sourcePath.getAbsolutePath(), destinationPath.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Writes a file onto the SD card through the DocumentFile tree instead of a File stream. The
     * destination's parent path is made relative to the SD root and walked or created with
     * createAllDirectories; the new document is then filled from a FileInputStream. For example,
     * "/storage/card/Move to Sd Card/x.jpg" gives "/Move to Sd Card", which is found or created
     * and receives x.jpg. When the parent is the SD root itself, the relative path is empty,
     * createAllDirectories returns null and the tree root is used.
     */
    public static void copyFileForQSDCard(File sourcePath, File destinationPath, Boolean isCopy) throws IOException {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        DocumentFile documentTreeUri = DocumentFile.fromTreeUri(activity, Uri.parse(sharedPreferences.getString(spString, null)));
        DocumentFile documentFile = documentTreeUri;
        String sdCardPathStorage = App_Utils.getSdCardPathStorage(activity);

        // Null when the destination's parent is outside the SD root.
        String relativePath = destinationPath.getParentFile().getAbsolutePath().contains(sdCardPathStorage) ? destinationPath.getParentFile().getAbsolutePath().replace(sdCardPathStorage, "") : null;

        boolean isSourceFileEqualDestination = false;

        if (!destinationPath.getParentFile().exists()) {
            destinationPath.getParentFile().mkdirs();
        }

        DocumentFile createAllDirectories = createAllDirectories(sourcePath, relativePath, documentTreeUri);

        if (createAllDirectories != null)
            documentFile = createAllDirectories;

        // An existing destination is never overwritten: nothing is written, the source is kept and
        // a warning is shown.
        if (!destinationPath.exists()) {
            try {
                // The MIME type is derived from the source's extension.
                DocumentFile createFile = documentFile.createFile(getMimeType(sourcePath.getAbsolutePath()), sourcePath.getName());
                outputStream = activity.getContentResolver().openOutputStream(createFile.getUri());
                try {
                    long lenghOfFile = sourcePath.length();
                    long total = 0;
                    inputStream = new FileInputStream(sourcePath);

                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = inputStream.read(buffer)) > 0) {
                        total += count;
                        movingFileProgress.setProgress((int) (total * 100 / lenghOfFile));

                        outputStream.write(buffer, 0, count);
                    }
                    // Closed before the length check so all written bytes are committed first.
                    inputStream.close();
                    outputStream.close();

                    // The new document is checked through its File path, comparing its length with
                    // the source's.
                    if (sourcePath.length() == destinationPath.length()) {
                        isSourceFileEqualDestination = true;
                    }
                    if (isCopy == false && isSourceFileEqualDestination == true) {
                        sourcePath.delete();
                        if (sourcePath.getParentFile().isDirectory() && sourcePath.getParentFile().listFiles() != null
                                && sourcePath.getParentFile().listFiles().length == 0) {
                            FileUtils.deleteDirectory(sourcePath.getParentFile());
                        }
                    } else if (isSourceFileEqualDestination == false) {
                        createFile.delete();
                        if (sourcePath.getParentFile().isDirectory() && sourcePath.getParentFile().listFiles() != null
                                && sourcePath.getParentFile().listFiles().length == 0) {
                            FileUtils.deleteDirectory(sourcePath.getParentFile());
                        }
                    }

                } finally {
                    // Also runs when the copy loop throws, so the streams are closed on that path
                    // too.
                    outputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                }

                Log.e(TAG, "copyFile: " + sourcePath.getAbsolutePath() + " " + destinationPath.getAbsolutePath());
                MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{sourcePath.getAbsolutePath(), destinationPath.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

            } catch (IOException e) {
                // Rethrown unchecked; copyFileOrDirectory's catch logs it and goes on to the next
                // file.
                throw new RuntimeException("Something went wrong : " + e.getMessage(), e);
            }
        } else {
            // This runs on the background thread, so the toast is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toasty.warning(activity, "File Already Exists on Destination Path", Toast.LENGTH_SHORT, true).show();
                }
            });
        }
    }

    /**
     * Follows the same copy and verify steps as copyFile and is used on API 29 when the
     * destination is internal. For a move, a source that is still present after File.delete is
     * deleted again through the document tree.
     */
    public static void copyFileForQInternal(File sourcePath, File destinationPath, Boolean isCopy) throws IOException {
        boolean isSourceFileEqualDestination = false;

        if (!destinationPath.getParentFile().exists())
            destinationPath.getParentFile().mkdirs();

        if (!destinationPath.exists())
            destinationPath.createNewFile();

        long lenghOfFile = sourcePath.length();
        long total = 0;
        try (InputStream inputStream = new FileInputStream(sourcePath);
             OutputStream outputStream = new FileOutputStream(destinationPath)) {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = inputStream.read(buffer)) > 0) {
                total += count;
                movingFileProgress.setProgress((int) (total * 100 / lenghOfFile));
                outputStream.write(buffer, 0, count);
            }
        }

        if (sourcePath.length() == destinationPath.length())
            isSourceFileEqualDestination = true;

        if (isCopy == false && isSourceFileEqualDestination == true) {
            sourcePath.delete();

            if (sourcePath.getParentFile().isDirectory() && sourcePath.getParentFile().listFiles() != null
                    && sourcePath.getParentFile().listFiles().length == 0) {
                {
                    FileUtils.deleteDirectory(sourcePath.getParentFile());
                }
            }

            // Plain delete failed (e.g. on the SD card), fall back to the document tree
            if (sourcePath.exists()) {
                // Uses the whole source path, so the walk ends on the file's own entry:
                // "/storage/card/DCIM/a.jpg" with root "/storage/card" gives "/DCIM/a.jpg", walked
                // as DCIM, then a.jpg.
                DocumentFile treeRoot = DocumentFile.fromTreeUri(activity, Uri.parse(sharedPreferences.getString(spString, null)));
                String relativePath = null;
                String sdCardPathStorage = App_Utils.getSdCardPathStorage(activity);
                if (sourcePath.getAbsolutePath().contains(sdCardPathStorage)) {
                    relativePath = sourcePath.getAbsolutePath().replace(sdCardPathStorage, "");
                }
                DocumentFile findAllDirectories = findAllDirectories(sourcePath, relativePath, treeRoot);
                if (findAllDirectories != null) {
                    findAllDirectories.delete();
                }
            }
        }

        Log.e(TAG, "copyFile: " + sourcePath.getAbsolutePath() + " " + destinationPath.getAbsolutePath());
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{sourcePath.getAbsolutePath(), destinationPath.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    public static boolean isAndroidQ() {
        // Tests for equality, so only API level 29 counts.
        return isVersion(Build.VERSION_CODES.Q);
    }

    public static boolean isVersion(int version) {
        return Build.VERSION.SDK_INT == version;
    }

    /**
     * Maps the path's extension to a MIME type through the platform table; for example,
     * "/x/photo.jpg" gives "jpg" and then "image/jpeg". An extension the table does not know gives
     * null.
     */
    public static String getMimeType(String path) {
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(path);
        return fileExtensionFromUrl != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl) : null;
    }

    /**
     * relativePath starts with "/" at the tree root, so parts[0] is empty and skipped. For
     * example, "/A/B" finds or creates A, then B, and returns B. Returns null when relativePath has no
     * segments. file is used only for the null check.
     */
    public static DocumentFile createAllDirectories(File file, String relativePath, DocumentFile documentFile) {
        DocumentFile findFile = null;

        if (file != null && documentFile != null) {
            // relativePath must be non-null once file and documentFile are.
            String[] parts = relativePath.split("/");
            for (int i = 1; i < parts.length; i++) {
                findFile = documentFile.findFile(parts[i]);
                if (findFile == null) {
                    // A missing segment is created as a folder, so after the loop every segment
                    // exists.
                    findFile = documentFile.createDirectory(parts[i]);
                }
                documentFile = findFile;
            }
        }
        return findFile;
    }

    /**
     * Same walk as createAllDirectories but without creating anything. Returns the entry for the
     * last segment, or null when relativePath has no segments.
     */
    public static DocumentFile findAllDirectories(File file, String relativePath, DocumentFile documentFile) {
        DocumentFile findFile = null;

        if (file != null && documentFile != null) {
            String[] parts = relativePath.split("/");
            for (int i = 1; i < parts.length; i++) {
                // Each found entry becomes the parent for the next segment, so every segment
                // except the last must already exist.
                documentFile = documentFile.findFile(parts[i]);
                findFile = documentFile;
            }
        }
        return findFile;
    }

    /**
     * Copies or moves each selected path into destinationPath. Items are skipped when
     * App_Utils.isSend returns false for the item's length and for whether the destination is on
     * the SD card. The destination counts as the SD card when its path does not contain the
     * internal storage root held in storagePath.
     */
    public class copyMoveSelectedData extends AsyncTask<Boolean, Integer, Boolean> {

        Dialog progress;
        ArrayList<String> seletedDataPath = new ArrayList<>();
        File destinationPath;
        Boolean isCopy = false;
        String storagePath;

        public copyMoveSelectedData(File destinationPath, Boolean isCopy, ArrayList<String> seletedDataPath) {
            this.destinationPath = destinationPath;
            this.isCopy = isCopy;
            this.seletedDataPath = seletedDataPath;
            storagePath=App_Utils.getInternalStorage();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progress = new Dialog(activity);
            progress.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            progress.getWindow().setBackgroundDrawable(colorDrawable);
            progress.setCancelable(false);
            progress.setContentView(R.layout.moving_dailog);
            txtTotalFiles = progress.findViewById(R.id.txtTotalFiles);
            txtMovingFileName = progress.findViewById(R.id.txtMovingFileName);
            txtMoveFiles = progress.findViewById(R.id.txtMoveFiles);
            movefile = progress.findViewById(R.id.movefile);
            movingFileProgress = progress.findViewById(R.id.movingFileProgress);
            progressBar = progress.findViewById(R.id.progress);
            txtTotalFiles.setText(""+ seletedDataPath.size());
            txtMovingFileName.setVisibility(View.GONE);
            movingFileProgress.setVisibility(View.GONE);

            progress.show();
        }

        @Override
        public Boolean doInBackground(Boolean... arg0) {

            // Set before any copy helper reads the tree URI by this key.
            spString = "external_tree_uri";
            boolean isMemoryAvilable;

            if (seletedDataPath.size() > 0) {
                for (int i = 0; i < seletedDataPath.size(); i++) {
                    publishProgress(i);
                    File sourcePath = new File(seletedDataPath.get(i) );
                    // The second argument is true when destinationPath lies outside internal
                    // storage, the same test that is passed as isSdCard to copyFileOrDirectory.
                    isMemoryAvilable=App_Utils.isSend(sourcePath.length(), !destinationPath.getAbsolutePath().contains(storagePath), activity);
                    if (isMemoryAvilable) {
                        // A copy always goes through copyFileOrDirectory; a move first tries a
                        // one-step rename and copies only if that fails.
                        if (isCopy == true) {
                            copyFileOrDirectory(sourcePath.getAbsolutePath(), destinationPath.getAbsolutePath(), isCopy,
                                    !destinationPath.getAbsolutePath().contains(storagePath));
                        } else {
                            if (!sourcePath.renameTo(new File(destinationPath, sourcePath.getName()))) {
                                copyFileOrDirectory(sourcePath.getAbsolutePath(), destinationPath.getAbsolutePath(), isCopy,
                                        !destinationPath.getAbsolutePath().contains(storagePath));
                            } else {
                                // After a successful rename, both the old and the new path are
                                // rescanned.
                                MediaScannerConnection.scanFile(activity, new String[]{sourcePath.getAbsolutePath(), new File(destinationPath, sourcePath.getName()).getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                            }
                        }
                    }
                }

            }

            return true;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                // values[0] is zero-based, so the first item shows " 1/ ".
                txtMoveFiles.setText(" "+(values[0] + 1) + "/ ");
                movefile.setText(new File(seletedDataPath.get(values[0])).getName());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.e(TAG, "onPreExecute: "+result );
            // Dismisses the dialog only if it is still showing.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (isCopy == true) {
                Toasty.success(activity.getApplicationContext(), "Copy  Successfully!", Toast.LENGTH_SHORT, true).show();
            } else {
                Toasty.success(activity.getApplicationContext(), "Move Successfully!", Toast.LENGTH_SHORT, true).show();
            }
            isCopy = null;
            operationDone.refreshAfterData();
        }

    }

}
