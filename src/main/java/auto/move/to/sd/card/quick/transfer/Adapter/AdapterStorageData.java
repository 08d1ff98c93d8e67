/*
 * Shows the files and folders of a storage location as RecyclerView rows, lets the user pick
 * paths, and opens or sends the one that is tapped. Binding fills each row on the main thread,
 * then starts background threads that count folder entries or choose a thumbnail; their results
 * are posted back to the main looper. Selection state lives in the static
 * StorageActivity.seletedPath list, which this adapter reads and changes; each change is announced
 * with a broadcast of "SELECTED", "DESELECTED" or "PATH_SELECT". Folder taps and send taps are
 * passed to the AdapterItemClick callback, and file taps open a viewer chosen by a MediaStore
 * lookup.
 */
package auto.move.to.sd.card.quick.transfer.Adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.Inter.AdapterItemClick;
import auto.move.to.sd.card.quick.transfer.ModelFile.ModelStorage;
import auto.move.to.sd.card.quick.transfer.OpenFileActivity;
import auto.move.to.sd.card.quick.transfer.R;
import auto.move.to.sd.card.quick.transfer.SongPlayActivity;
import auto.move.to.sd.card.quick.transfer.StorageActivity;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;

import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * The adapter owns no selection list of its own: which rows show as picked comes from
 * StorageActivity.seletedPath, matched by absolute path.
 */
public class AdapterStorageData extends RecyclerView.Adapter<AdapterStorageData.Myholder> {
    Context context;
    ArrayList<ModelStorage> modelStorages;
    AdapterItemClick adapterItemClick;
    public static final int THUMBNAIL_SIZE = 300;
    /**
     * Selection-mode flag. While true, row taps and send-icon taps add or remove paths instead of
     * opening or sending them; it is set by a long press or by allSelcted and cleared by
     * allClearSelect.
     */
    Boolean isSeledtedPath = false;
    /**
     * When false, the send icon is hidden outside selection mode and long press can start
     * selection; when true, the send icon is shown and long press is not registered.
     */
    Boolean isFromQuickTranfer = false;
    /**
     * One click time shared by all rows, so after any row tap every row ignores taps for the next
     * 2000 ms.
     */
    public long mLastClickTime = 0;

    public AdapterStorageData(Context context, ArrayList<ModelStorage> modelStorages, AdapterItemClick adapterItemClick, Boolean isFromQuickTranfer) {

        this.context = context;
        this.modelStorages = modelStorages;
        this.adapterItemClick = adapterItemClick;
        this.isFromQuickTranfer = isFromQuickTranfer;

    }

    // Replace the shown list with a new one

    public void updateList(ArrayList<ModelStorage> list) {
        // The list is emptied and refilled in place, so the caller's list object stays in use by
        // this adapter.
        if (modelStorages != null) modelStorages.clear();
        modelStorages.addAll(list);
        notifyDataSetChanged();
    }

    // Select all items, or clear the selection if everything is already selected
    public void allSelcted() {

        // Only the sizes are compared: with 5 rows and 5 selected paths, the call clears the
        // selection instead of selecting again.
        if (StorageActivity.seletedPath.size() == modelStorages.size()) {
            allClearSelect();
        } else {
            isSeledtedPath = true;
            // Clearing first keeps duplicates out, so afterwards the list holds exactly one
            // absolute path per row, in row order.
            StorageActivity.seletedPath.clear();
            for (int i = 0; i < modelStorages.size(); i++) {
                StorageActivity.seletedPath.add(modelStorages.get(i).getPath().getAbsolutePath());
            }
            context.sendBroadcast(new Intent("SELECTED"));
            notifyDataSetChanged();
        }
    }

    // Clear all selected items
    public void allClearSelect() {
        isSeledtedPath = false;
        StorageActivity.seletedPath.clear();
        context.sendBroadcast(new Intent("DESELECTED"));
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Myholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_data, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, int position) {
        final File path = modelStorages.get(position).getPath();
        // The date is taken once and reused below, because folder rows write it again when their
        // item count arrives.
        String strLastDate = App_Utils.getDateTime(modelStorages.get(myholder.getAdapterPosition()).getModifiedDate());
        myholder.txtDetails.setText(strLastDate);
        myholder.txtName.setText(path.getName());
        // setFileList only writes to a row that still shows this path.
        myholder.txt_size.setTag(path);


//      Selection / send icon state


        if (isSeledtedPath) {
            myholder.imgSend.setVisibility(View.VISIBLE);

            if (StorageActivity.seletedPath.contains(path.getAbsolutePath())) {
                myholder.imgSend.setImageResource(R.drawable.select);

            } else {
                myholder.imgSend.setImageResource(R.drawable.unselect);

            }
        } else {
            // No SD card path means there is nowhere to send to, so the icon is hidden; the
            // quick-transfer check below can still hide it when a path exists.
            if (TextUtils.isEmpty(App_Utils.getSdCardPathStorage(context))) {
                myholder.imgSend.setVisibility(View.GONE);

            } else {
                myholder.imgSend.setVisibility(View.VISIBLE);

            }
            if (isFromQuickTranfer) {
                myholder.imgSend.setImageResource(R.drawable.ic_send);

            } else {
                myholder.imgSend.setVisibility(View.GONE);

            }

        }


//      Folder or file details and thumbnail
        if (path.isDirectory()) {
            myholder.imgFolder.setImageResource(R.drawable.ic_fill_folder);
            // The item count is filled in later from a background thread; until then the row keeps
            // whatever size text it had.
            setFileList(path, myholder.txtDetails, myholder.txt_size, strLastDate);
            int padding = dpToPx(12, context);
            myholder.imgFolder.setPadding(padding, padding, padding, padding);

        } else {
            myholder.imgFolder.setPadding(0, 0, 0, 0);
            try {
                myholder.txtDetails.setText(strLastDate);
                myholder.txt_size.setText(App_Utils.formatSize(path.length()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any name that contains ".apk", not only one that ends with it, gets the APK icon and
            // no thumbnail lookup.
            if (path.getName().contains(".apk")) {
                myholder.imgFolder.setImageResource(R.drawable.ic_apk_thumb);
            } else {
                // The loading animation stays until checkFile posts the real thumbnail or icon.
                Glide.with(context).load(R.drawable.loading_gif).centerCrop().into(myholder.imgFolder);

                checkFile(path, myholder.imgFolder);
            }
        }
        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 2000 ms of the previous tap on any row are dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (isSeledtedPath) {
                    // The broadcast goes out before the toggle, and also when a missing path is
                    // then refused.
                    context.sendBroadcast(new Intent("PATH_SELECT"));

                        if (StorageActivity.seletedPath.contains(path.getAbsolutePath())) {
                            StorageActivity.seletedPath.remove(path.getAbsolutePath());
                            notifyItemChanged(myholder.getAdapterPosition());
                        } else {
                            // A path is only added if it still exists on disk; removing a path
                            // needs no such check.
                            if (!path.exists()) {
                                Toasty.warning(context, "Path Not Found", Toast.LENGTH_SHORT, true).show();
                                return;
                            }
                            StorageActivity.seletedPath.add(path.getAbsolutePath());
                            notifyItemChanged(myholder.getAdapterPosition());
                        }

                } else {

                    // Folders go to the callback so the caller can open them; APK files are left
                    // alone on tap.
                    if (path.isDirectory()) {
                        adapterItemClick.itemClick(path);
                    } else if (path.isFile()) {
                        if (!path.getAbsolutePath().endsWith(".apk"))
                            checkAndOpenFile(path);
                    }

                }
            }
        });


        myholder.imgSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unlike a row tap, the send icon has no 2000 ms guard.
                if (isSeledtedPath) {
                    context.sendBroadcast(new Intent("PATH_SELECT"));

                        if (StorageActivity.seletedPath.contains(path.getAbsolutePath())) {
                            StorageActivity.seletedPath.remove(path.getAbsolutePath());
                            notifyItemChanged(myholder.getAdapterPosition());
                        } else {
                            StorageActivity.seletedPath.add(path.getAbsolutePath());
                            notifyItemChanged(myholder.getAdapterPosition());
                        }
                } else {
                    // A top-level entry named exactly "Android" cannot be sent; everything else
                    // goes to the callback.
                    if (!path.getName().equals("Android"))
                        adapterItemClick.sendClick(path);
                    else
                        Toasty.warning(context, "Not Sharable", Toast.LENGTH_SHORT, true).show();
                }

            }
        });

        // Long press is registered only outside quick-transfer mode; it enters selection mode with
        // the pressed path as the first pick.
        if (!isFromQuickTranfer) {
            myholder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!path.exists()) {
                        Toasty.warning(context, "Path Not Found", Toast.LENGTH_SHORT, true).show();
                        return true;
                    }
                    isSeledtedPath = true;
                    // The path is added without a contains check, so a long press on a row that is
                    // already picked adds it a second time.
                    StorageActivity.seletedPath.add(path.getAbsolutePath());
                    context.sendBroadcast(new Intent("SELECTED"));
                    // A full refresh is needed because every row changes its icon when selection
                    // mode starts.
                    notifyDataSetChanged();
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelStorages.size();
    }

    /**
     * The method returns as soon as the thread starts, so synchronized covers only that setup and
     * not the counting.
     */
    public synchronized void setFileList(final File file, final TextView textView, final TextView txtSize, final String strLastDate) {
        // A one-element array lets the worker thread and the posted main-thread task share the
        // count.
        final int[] count = {0};
        Thread thread = new Thread(new Runnable() {

            public void run() {


                try {
                    Log.e("TAG", "run: " + file);
                    // Hidden entries are not counted: a folder with 4 visible files and 2
                    // dot-files shows "4 items".
                    count[0] = file.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.isHidden())
                                return false;
                            else
                                return true;
                        }
                    }).length;
                } catch (Exception e) {
                    // Any failure while listing, including listFiles returning no array, leaves
                    // the row showing "0 items".
                    count[0] = 0;
                    e.printStackTrace();
                }

                // TextViews may only be touched on the main thread, so the result is posted to the
                // main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row now showing another path keeps its own text.
                        if (!file.equals(txtSize.getTag())) {
                            return;
                        }
                        textView.setText(strLastDate);
                        txtSize.setText(count[0] + " items");
                    }
                });
            }
        });
        thread.start();


    }

    /**
     * Chooses a thumbnail by file-name suffix on a worker thread and posts the Glide call to the
     * main thread. The suffix tests are case-sensitive, so "photo.JPG" falls through to the
     * document icon.
     */
    public void checkFile(final File file, final ImageView imageView) {
        Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {

            public void run() {

                if (file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".gif") || file.getAbsolutePath().endsWith(".png") || file.getAbsolutePath().endsWith(".jpeg") || file.getAbsolutePath().endsWith(".heic") || file.getAbsolutePath().endsWith(".heif")) {

//                          Image thumbnail
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Thumbnails are decoded at THUMBNAIL_SIZE by THUMBNAIL_SIZE pixels (300
                            // by 300), not at full size.
                            Glide.with(context).load(file).placeholder(R.drawable.ic_image_thumb).centerCrop().override(THUMBNAIL_SIZE, THUMBNAIL_SIZE).into(imageView);
                        }
                    });

                } else if (file.getAbsolutePath().endsWith(".3gp") || file.getAbsolutePath().endsWith(".mp4") || file.getAbsolutePath().endsWith(".mkv") || file.getAbsolutePath().endsWith(".webm")) {
//                            Video thumbnail
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(file).placeholder(R.drawable.ic_video_thumb).centerCrop().override(THUMBNAIL_SIZE, THUMBNAIL_SIZE).into(imageView);
                        }
                    });
                } else if (file.getAbsolutePath().endsWith(".mp3") || file.getAbsolutePath().endsWith(".ogg") || file.getAbsolutePath().endsWith(".wav")) {
//                          Music thumbnail
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Music files get a fixed icon, not artwork read from the file.
                            Glide.with(context).load(R.drawable.ic_music_thumb).placeholder(R.drawable.ic_music_thumb).into(imageView);
                        }
                    });

                } else {

//                         Document thumbnail
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(R.drawable.ic_document_thumb).into(imageView);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Asks the media scanner to index the file, then, on a worker thread, looks it up in
     * MediaStore as audio, then image, then video, in that order. The first match opens the app's
     * own player or viewer; if none matches, the file is handed to another app through a
     * FileProvider URI.
     */
    public void checkAndOpenFile(File file) {

        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Handler handler = new Handler(Looper.getMainLooper());
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A match needs both the exact path and a duration above 0, so audio that
                        // the scanner indexed with no duration does not count as audio.
                        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                                MediaStore.Audio.Media.DATA + "=? AND " + MediaStore.Audio.Media.DURATION + ">?", new String[]{path, "0"}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // Each cursor is closed before moving on or launching, whether or not
                            // it found a row.
                            cursor.close();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The new-task flag is added to every launch because context
                                    // may not be an Activity.
                                    context.startActivity(new Intent(context, SongPlayActivity.class)
                                            .putExtra("openimagepath", path)
                                            .putExtra("filepath", App_Utils.AUDIO)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                            });

                        } else {
                            if (cursor != null) {
                                cursor.close();
                            }
                            // Images are recognised by a height above 0 instead of a duration.
                            Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.HEIGHT},
                                    MediaStore.Images.ImageColumns.DATA + "=? AND " + MediaStore.Images.ImageColumns.HEIGHT + ">?", new String[]{path, "0"}, null);
                            if (imageCursor != null && imageCursor.moveToFirst()) {
                                imageCursor.close();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.startActivity(new Intent(context, OpenFileActivity.class)
                                                .putExtra("openimagepath", path)
                                                .putExtra("filepath", App_Utils.IMAGE)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    }
                                });

                            } else {
                                if (imageCursor != null) {
                                    imageCursor.close();
                                }
                                Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA},
                                        MediaStore.Video.Media.DATA + "=? AND " + MediaStore.Video.Media.DURATION + ">?", new String[]{path, "0"}, null);

                                if (videoCursor != null && videoCursor.moveToFirst()) {
                                    videoCursor.close();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            context.startActivity(new Intent(context, OpenFileActivity.class)
                                                    .putExtra("openimagepath", path)
                                                    .putExtra("filepath", App_Utils.VIDEO)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    });
                                } else {
                                    if (videoCursor != null) {
                                        videoCursor.close();
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                File file = new File(path);
                                                // The package name is used as the FileProvider
                                                // authority, so the manifest provider must be
                                                // declared with that authority and must cover this
                                                // path, or getUriForFile throws and the catch below
                                                // shows the warning.
                                                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName(), file);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                final String mimetype = getMIMEType(file.getAbsolutePath());
                                                if (TextUtils.isEmpty(mimetype)) {
                                                    intent.setDataAndType(contentUri, "application/*");
                                                } else {
                                                    intent.setDataAndType(contentUri, mimetype);
                                                }
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // Read permission on the content URI is granted to
                                                // whichever app handles the view intent.
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                context.startActivity(intent);
                                            } catch (Exception e) {
                                                Log.e("TAG", "run: " + e.getMessage());
                                                Toasty.warning(context, "No Activity Found", Toast.LENGTH_SHORT, true).show();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Looks up the MIME type from the URL's extension: "/docs/report.pdf" gives "pdf", which
     * MimeTypeMap maps to "application/pdf". Returns null when the extension has no mapping.
     */
    public static String getMIMEType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest pixel: 12 dp at
     * density 2.0 gives 24 px, and at 1.5 gives 18 px.
     */
    public static int dpToPx(int dp, final Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Strips a string down to its digits and first dot, then parses it: "v1.2.3b" becomes "1.23"
     * and returns 1.23. Gives returnDefault when nothing is left or only "." is left, as for "abc"
     * or "a.b".
     */
    public static Double extractNumbers(final String str, Double returnDefault) {
        StringBuilder sb = new StringBuilder(str);
        int sbLen = sb.length();
        boolean isDotFound = false;
        // The index moves forward only when a character is kept; after a deletion the next
        // character shifts into slot i and is checked there.
        for (int i = 0; i < sbLen; ) {
            char ch = sb.charAt(i);
            if (Character.isDigit(ch)) {
                ++i;
                continue;
            }
            // Only the first dot is kept, so any later dot is removed as if it were a letter.
            if (!isDotFound && ch == '.') {
                ++i;
                isDotFound = true;
                continue;
            }
            sb.deleteCharAt(i);
            --sbLen;
        }
        sbLen = sb.length();
        // Second pass: every character that is not a digit or a dot is deleted, and i is stepped
        // back so the shifted character is checked.
        for (int i = 0; i < sbLen; ++i) {
            char ch = sb.charAt(i);
            if (!Character.isDigit(ch) && ch != '.') {
                sb.deleteCharAt(i);
                --i;
                --sbLen;
            }
        }
        // A lone dot would make parseDouble throw, so it is handled apart from the empty case.
        return sb.length() == 1 && sb.charAt(0) == '.' ? returnDefault
                : (sb.length() > 0 ? Double.parseDouble(sb.toString()) : returnDefault);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal row positions, so they follow position and not the file shown there.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only reused for the same position
        // and is never handed to a different row.
        return position;
    }

    /**
     * Looks up the row's views once, so binding does not search the view tree again.
     */
    public class Myholder extends RecyclerView.ViewHolder {
        TextView txtName, txtDetails, txt_size;
        ImageView imgSend, imgFolder;

        public Myholder(@NonNull View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txt_name);
            imgSend = itemView.findViewById(R.id.img_send);
            imgFolder = itemView.findViewById(R.id.img_folder);
            txtDetails = itemView.findViewById(R.id.txt_details);
            txt_size = itemView.findViewById(R.id.txt_size);
            txtName.setSelected(true);

            // Sets the send icon's first visibility from the SD card path; onBindViewHolder sets
            // it again on every bind.
            if (TextUtils.isEmpty(App_Utils.getSdCardPathStorage(context))) {
                imgSend.setVisibility(View.GONE);
            } else {
                imgSend.setVisibility(View.VISIBLE);
            }


        }
    }
}
