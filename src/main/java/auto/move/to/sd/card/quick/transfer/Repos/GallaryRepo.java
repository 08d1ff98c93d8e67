/*
 * Queries the Android MediaStore and returns matching absolute file paths in LiveData lists. Four
 * methods list files above a size threshold, largest first. For those, the query runs on the
 * caller's thread, but the cursor is read on a new thread, so the returned LiveData has no value
 * until that thread posts the finished list. Five methods list one bucket, or all rows for the
 * literal "All", newest first. They read the cursor on the calling thread and return LiveData that
 * already holds the filled list. Every call makes its own LiveData and list; no results are shared
 * between calls.
 */
package auto.move.to.sd.card.quick.transfer.Repos;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import java.util.ArrayList;

public class GallaryRepo {
    /**
     * Used here only for its ContentResolver, to run every query below.
     */
    Application context;
    SP_Help sp_help;

    public GallaryRepo(Application context) {
        this.context = context;
        sp_help = SP_Help.getInstance(context.getApplicationContext());
    }

    /**
     * Lists images above 10 MB, largest first. Observers get one complete list, posted once when
     * the background scan ends.
     */
    public MutableLiveData<ArrayList<String>> getLargeImageFile() {
        MutableLiveData<ArrayList<String>> files = new MutableLiveData<>();
        ArrayList<String> data = new ArrayList<>();

        // SIZE and DATE_ADDED are requested, but only DATA is read from each row.
        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED};
        String selection = MediaStore.Images.Media.SIZE + ">?";
        // Bound to the single placeholder in selection. 10485760 is 10 × 1024 × 1024, and the
        // comparison is strictly greater, so a file of exactly that size is left out.
        String[] selectionArgs = new String[]{"10485760"}; // 10 MB
        String sort_by = MediaStore.MediaColumns.SIZE + " DESC";
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sort_by);
        // The cursor and list pass to this thread, and nothing else touches them until postValue.
        // The LiveData is returned before the loop finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    String path = cursor.getString(columnIndex);
                    data.add(path);

                }
                cursor.close();
                // postValue is needed because this runs off the main thread; LiveData delivers the
                // value on the main thread later.
                files.postValue(data);
            }
        }).start();




        return files;
    }

    /**
     * Same flow as the image method, but for videos above a 50 MB threshold. Each path is also
     * written to the log.
     */
    public MutableLiveData<ArrayList<String>> getLargeVideoFile() {
        MutableLiveData<ArrayList<String>> files = new MutableLiveData<>();
        ArrayList<String> data = new ArrayList<>();

        String[] projection = new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DATE_ADDED};
        String selection = MediaStore.Video.Media.SIZE + ">?";
        // 50 × 1024 × 1024 = 52428800, computed in int. This fits without overflow before it
        // becomes the string argument.
        String[] selectionArgs = new String[]{String.valueOf(50 * 1024 * 1024)}; // 50 MB

        String sort_by = MediaStore.MediaColumns.SIZE + " DESC";
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sort_by);
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
                    String path = cursor.getString(columnIndex);
                    Log.e("TAG", "onScanCompleted: " + path);
                    data.add(path);

                }
                cursor.close();
                files.postValue(data);
            }
        }).start();




        return files;
    }

    /**
     * Same flow as the image method, for audio above 10485760 bytes (10 × 1024 × 1024).
     */
    public MutableLiveData<ArrayList<String>> getLargeAudioFile() {
        MutableLiveData<ArrayList<String>> files = new MutableLiveData<>();
        ArrayList<String> data = new ArrayList<>();

        String[] projection = new String[]{MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.DATE_ADDED};
        String selection = MediaStore.Audio.Media.SIZE + ">?";
        String[] selectionArgs = new String[]{"10485760"}; // 10 MB
        String sort_by = MediaStore.Audio.AudioColumns.SIZE + " DESC";
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sort_by);
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
                    String path = cursor.getString(columnIndex);
                    data.add(path);

                }
                cursor.close();
                files.postValue(data);
            }
        }).start();




        return files;
    }

    /**
     * Searches the general Files collection rather than a single media type. Any indexed file
     * above 50 MB qualifies, so paths returned by the video method can show up here as well.
     */
    public MutableLiveData<ArrayList<String>> getOtherFile() {
        MutableLiveData<ArrayList<String>> files = new MutableLiveData<>();
        ArrayList<String> data = new ArrayList<>();


        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_ADDED};
        String selection = MediaStore.Files.FileColumns.SIZE + ">?";
        String[] selectionArgs = new String[]{String.valueOf(50 * 1024 * 1024)}; // 50 MB

        String sort_by = MediaStore.MediaColumns.SIZE + " DESC";
        // "external" is the volume name passed to getContentUri, and it selects the Files
        // collection on that volume.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sort_by);
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    String path = cursor.getString(columnIndex);
                    Log.e("TAG", "onScanCompleted: " + path);
                    data.add(path);

                }
                cursor.close();
                files.postValue(data);
            }
        }).start();




        return files;
    }

    /**
     * Lists image paths in one bucket, matched by BUCKET_ID, or every image when path is exactly
     * "All", newest first by DATE_ADDED. setValue is called here, and LiveData allows that only on
     * the main thread, so this method must be called there.
     */
    public MutableLiveData<ArrayList<String>> getImages(String path) {
        MutableLiveData<ArrayList<String>> liveData = new MutableLiveData<>();
        ArrayList<String> list = new ArrayList<>();
        // The list published now is the same object filled below. An observer that attaches after
        // this method returns sees the full list, and the later postValue can deliver it again.
        liveData.setValue(list);
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED};
        Cursor cursor;
        String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC"; // sorting order (optional)

        // Built on both branches but used only when path is not "All".
        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=? ";
        String[] selectionArgs = new String[]{path};
        // "All" is compared by exact match, so a bucket whose ID were "All" could not be selected.
        // A null path throws NullPointerException here.
        if (path.equals("All")) {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);
        } else {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, orderBy);

        }
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            String filePath = cursor.getString(columnIndex);
            list.add(filePath);

        }
        cursor.close();
        liveData.postValue(list);
        return liveData;
    }

    /**
     * Same flow as getImages, for videos. The Images and Video BUCKET_ID constants both name the
     * "bucket_id" column, so the projection and selection match the same field.
     */
    public MutableLiveData<ArrayList<String>> getVideos(String path) {
        MutableLiveData<ArrayList<String>> liveData = new MutableLiveData<>();
        ArrayList<String> list = new ArrayList<>();
        liveData.setValue(list);

        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DATE_ADDED};
        Cursor cursor;
        String sort_by = MediaStore.MediaColumns.DATE_ADDED + " DESC";

        String selection = MediaStore.Video.Media.BUCKET_ID + "=? ";
        String[] selectionArgs = new String[]{path};


        if (path.equals("All")) {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sort_by);
        } else {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sort_by);

        }
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            String filePath = cursor.getString(columnIndex);
            list.add(filePath);

        }
        cursor.close();
        liveData.postValue(list);
        return liveData;
    }

    /**
     * Unlike the other folder methods, this one matches path as a substring of the file path, not
     * as a bucket ID. Example: "Music" matches /storage/emulated/0/Music/a.mp3 and also
     * /storage/emulated/0/OldMusicBackup/b.mp3.
     */
    public MutableLiveData<ArrayList<String>> getAudio(String path) {
        Log.e("TAG", "getAudio: " + path);
        MutableLiveData<ArrayList<String>> liveData = new MutableLiveData<>();
        ArrayList<String> list = new ArrayList<>();
        liveData.setValue(list);

        Cursor cursor;
        String sort_by = MediaStore.MediaColumns.DATE_ADDED + " DESC";

        String[] projection = new String[]{MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.AudioColumns.DATE_ADDED};

        String selection = MediaStore.Audio.AudioColumns.DATA + " like ? ";
        // Any % or _ inside path also acts as a LIKE wildcard, because path goes straight into the
        // pattern.
        String[] selectionArgs = new String[]{"%" + path + "%"};
        if (path.equals("All")) {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, sort_by);
        } else {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sort_by);

        }
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            String songpath = cursor.getString(columnIndex);


            list.add(songpath);

        }
        cursor.close();
        liveData.postValue(list);
        return liveData;
    }

    /**
     * Lists document paths for ten extension patterns, newest first. With "All", rows must also
     * have a path containing App_Utils.getInternalStorage(); otherwise they must be in the given
     * bucket. Each pattern has the shape %.ext%, so the extension can appear anywhere in the path.
     * A folder named notes.txt would match, and "%.doc%" also covers .docx paths, with OR
     * returning each row only once.
     */
    public MutableLiveData<ArrayList<String>> getDocument(String path) {
        MutableLiveData<ArrayList<String>> liveData = new MutableLiveData<>();
        ArrayList<String> list = new ArrayList<>();
        liveData.setValue(list);

        // Constants from three MediaStore classes are mixed here, but only DATA is read from the
        // cursor.
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DATE_ADDED
        };
        String selection = null;
        String sort_by = MediaStore.MediaColumns.DATE_ADDED + " DESC";

        String[] selectionArgs = null;
        Cursor cursor = null;
        if (path.equals("All")) {
            selection = MediaStore.Files.FileColumns.DATA + " like ? AND "  //Filter any path that includes the internal storage
                    + "("
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.pdf'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.zip'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.xls'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.xlsx'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.doc'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.docx'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.ppt'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.pptx'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ?"  //Filter file paths that contain '.txt'
                    + ")";

            // The ten arguments bind in order to the ten placeholders. A new extension needs its
            // own "LIKE ? OR" line and its argument at the same position.
            selectionArgs = new String[]{
                    "%" + App_Utils.getInternalStorage() + "%",
                    "%." + "pdf" + "%",
                    "%." + "zip" + "%",
                    "%." + "xls" + "%",
                    "%." + "xlsx" + "%",
                    "%." + "doc" + "%",
                    "%." + "docx" + "%",
                    "%." + "ppt" + "%",
                    "%." + "pptx" + "%",
                    "%." + "txt" + "%",

            };
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sort_by);
        } else {


            selection = MediaStore.Files.FileColumns.BUCKET_ID + " = ? AND "
                    + "("
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.pdf'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.zip'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.xls'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.xlsx'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.doc'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.docx'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.ppt'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "  //Filter file paths that contain '.pptx'
                    + MediaStore.Files.FileColumns.DATA + " LIKE ?"  //Filter file paths that contain '.txt'
                    + ")";

            // The first argument now binds to the BUCKET_ID test, so here the caller's path must
            // be a bucket ID.
            selectionArgs = new String[]{
                    path,
                    "%." + "pdf" + "%",
                    "%." + "zip" + "%",
                    "%." + "xls" + "%",
                    "%." + "xlsx" + "%",
                    "%." + "doc" + "%",
                    "%." + "docx" + "%",
                    "%." + "ppt" + "%",
                    "%." + "pptx" + "%",
                    "%." + "txt" + "%",

            };

            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sort_by);

        }

        // A null cursor leaves the list empty. The empty list is still posted.
        if (cursor != null) {

            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                String filePath = cursor.getString(columnIndex);
                list.add(filePath);

            }
            cursor.close();
        }
        liveData.postValue(list);
        return liveData;
    }

    /**
     * Lists .apk paths in one bucket, or in all buckets for "All", newest first. The pattern
     * "%.apk" has no trailing %, so the path must end in .apk, unlike the document patterns.
     */
    public MutableLiveData<ArrayList<String>> getApk(String path) {
        MutableLiveData<ArrayList<String>> liveData = new MutableLiveData<>();
        ArrayList<String> list = new ArrayList<>();
        liveData.setValue(list);
        // Define the columns to retrieve from the media store
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.Media.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED};

        String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC"; // sorting order (optional)

        // Define the WHERE clause to filter only files with ".apk" extension
        String selection = MediaStore.Files.FileColumns.BUCKET_ID + "=? AND " + MediaStore.Files.FileColumns.DATA + " like ? ";
        // The order is bucket first, then the file pattern, matching the two placeholders in
        // selection.
        String[] selectionArgs = new String[]{path, "%.apk"};
        Cursor cursor = null;

        if (path.equals("All")) {
            // The "All" branch writes the pattern into the SQL and passes null arguments, because
            // no placeholders are left.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'", null, orderBy);
        } else {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, orderBy);

        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                String filePath = cursor.getString(columnIndex);
                list.add(filePath);

            }
            cursor.close();
        }
        liveData.postValue(list);
        return liveData;
    }

}
