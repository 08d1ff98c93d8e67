/*
 * Stand-in for Android's media index (MediaStore, authority "media"), which the host holds and
 * Robolectric lacks. Tests and the start example register it as the host would:
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media"); the app's manifest does not
 * declare it. On every call it scans the real files under Environment.getExternalStorageDirectory()
 * and the SD volume, if any (Context.getExternalFilesDirs entries other than the primary, cut at
 * "/Android/data"), skipping hidden names and Android/data and Android/obb, into one SQLite table,
 * then runs the caller's projection, selection, arguments and sort order on it for
 * content://media/<volume>/images/media, video/media, audio/media (that media type only) or file
 * (every file), with an optional row id. Volume "external" is every volume, "external_primary"
 * the primary one, any other name the SD volume of that (lower-case) folder name.
 * date_added and date_modified are the file's last-modified time in seconds, bucket_id the hash of
 * the lower-cased parent path, mime_type from the extension, height from the image header,
 * duration from MediaMetadataRetriever (under Robolectric, what ShadowMediaMetadataRetriever was
 * given). delete also deletes the files, as MediaStore does.
 */
package hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    SQLiteDatabase db;
    int scan;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, mime_type TEXT, media_type INTEGER, height INTEGER,"
                + " duration INTEGER, volume_name TEXT, scan INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        Cursor cursor = db.query("files", new String[]{"_data"}, where, whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            new File(cursor.getString(0)).delete();
        }
        cursor.close();
        return db.delete("files", where, whereArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The app never updates the index.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The URI's volume, media type and id as bound parameters, AND the caller's selection.
     */
    String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        String where = "1";
        if (!segments.get(0).equals("external")) {
            where += " AND volume_name=?";
            args.add(segments.get(0));
        }
        // "file" is every type; the others are MEDIA_TYPE_IMAGE (1), MEDIA_TYPE_AUDIO (2) and
        // MEDIA_TYPE_VIDEO (3).
        int mediaType = Arrays.asList("file", "images", "audio", "video").indexOf(segments.get(1));
        if (mediaType > 0) {
            where += " AND media_type=?";
            args.add(String.valueOf(mediaType));
        }
        int idIndex = mediaType > 0 ? 3 : 2;
        if (segments.size() > idIndex) {
            where += " AND _id=?";
            args.add(segments.get(idIndex));
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where;
    }

    /**
     * Brings the table in line with the files on the volumes; rows keep their ids across scans.
     */
    void scan() {
        scan++;
        File primary = Environment.getExternalStorageDirectory();
        scanFolder(primary, primary, "external_primary");
        for (File file : getContext().getExternalFilesDirs(null)) {
            int index = file == null ? -1 : file.getAbsolutePath().lastIndexOf("/Android/data");
            if (index >= 0 && !file.getAbsolutePath().startsWith(primary.getAbsolutePath() + "/")) {
                File root = new File(file.getAbsolutePath().substring(0, index));
                scanFolder(root, root, root.getName().toLowerCase(Locale.ROOT));
            }
        }
        db.delete("files", "scan<>?", new String[]{String.valueOf(scan)});
    }

    void scanFolder(File folder, File root, String volume) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".") || child.equals(new File(root, "Android/data"))
                    || child.equals(new File(root, "Android/obb"))) {
                continue;
            }
            if (child.isDirectory()) {
                scanFolder(child, root, volume);
            } else {
                index(child, volume);
            }
        }
    }

    void index(File file, String volume) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mimeType != null && mimeType.startsWith("image/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mimeType != null && mimeType.startsWith("audio/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", dot < 0 ? name : name.substring(0, dot));
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("bucket_id", file.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        values.put("volume_name", volume);
        values.put("scan", scan);
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            values.put("height", options.outHeight > 0 ? options.outHeight : null);
        } else if (mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
            values.put("duration", duration(file));
        }
        if (db.update("files", values, "_data=?", new String[]{file.getAbsolutePath()}) == 0) {
            db.insert("files", null, values);
        }
    }

    static Long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? null : Long.valueOf(duration);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing to release.
            }
        }
    }
}
