/*
 * Shows a list of file paths as rows with the file name, full path, a type-based thumbnail and a
 * select toggle. The selection lives in the static set
 * DuplicateFilesActivity.seletedDuplicatePath, which this adapter reads while binding and changes
 * on toggle, announcing each change with broadcast intents. Tapping a row sends the file through
 * MediaScannerConnection, then queries MediaStore on a worker thread for audio, image and video in
 * that order. It then posts the matching activity start, or a generic ACTION_VIEW intent, back to
 * the main thread. A private list-view helper, UpCastList, is also declared here.
 */
package auto.move.to.sd.card.quick.transfer.Adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.DuplicateFilesActivity;
import auto.move.to.sd.card.quick.transfer.OpenFileActivity;
import auto.move.to.sd.card.quick.transfer.R;
import auto.move.to.sd.card.quick.transfer.SongPlayActivity;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;

import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class AdapterDuplicateFiles extends RecyclerView.Adapter<AdapterDuplicateFiles.Myholder> {
    Context context;
    /**
     * The adapter keeps the caller's list object itself, so later edits to it only appear after
     * one of the notify calls.
     */
    ArrayList<String> modelStorages;
    /**
     * Used as both the width and height, in pixels, that Glide decodes image and video thumbnails
     * to.
     */
    public static final int THUMBNAIL_SIZE = 300;
    /**
     * One timestamp shared by every row, so a tap on any row blocks taps on all rows for two
     * seconds; a tap at 10,000 ms elapsed followed by one at 11,500 ms gives 1,500 < 2,000 and is
     * dropped.
     */
    public long mLastClickTime = 0;

    public AdapterDuplicateFiles(Context context, ArrayList<String> modelStorages) {
        this.context = context;
        this.modelStorages = modelStorages;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Myholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_data, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, @SuppressLint("RecyclerView") int position) {

        // Built fresh on each bind and captured by both listeners below; the listeners are
        // replaced on every bind, so a recycled holder never keeps an earlier row's file.
        File file = new File(modelStorages.get(position));

        myholder.txtDetails.setText(file.getAbsolutePath());

        myholder.txtName.setText(file.getName());
        // The check uses the absolute path, which is the same form the toggle below adds and
        // removes, so membership stays consistent.
        if (DuplicateFilesActivity.seletedDuplicatePath.contains(file.getAbsolutePath())) {
            myholder.imgSend.setImageResource(R.drawable.select);
        } else {
            myholder.imgSend.setImageResource(R.drawable.unselect);

        }
        // Uses contains, so a name with ".apk" anywhere, such as "a.apk.zip", gets the APK icon;
        // the tap handler below tests endsWith instead.
        if (file.getName().contains(".apk")) {
            myholder.imgFolder.setPadding(0, 0, 0, 0);
            myholder.imgFolder.setImageResource(R.drawable.ic_apk_thumb);

        } else {
            // The loading GIF is only shown until checkFile starts a second Glide request into the
            // same view, which replaces this one.
            Glide.with(context).load(R.drawable.loading_gif).centerCrop().into(myholder.imgFolder);
            myholder.imgFolder.setPadding(0, 0, 0, 0);
            checkFile(file, myholder.imgFolder);


        }
        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within two seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Files ending in ".apk" are ignored on tap, although the tap still counts toward
                // the two-second lock.
                if (!file.getAbsolutePath().endsWith(".apk")) {
                    checkAndOpenFile(file);

                }
            }
        });
        myholder.imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existence is checked at tap time because the file may have been deleted or moved
                // after the list was built.
                if (!file.exists()) {
                    Toasty.error(context, "Path Is Not Exists ", Toast.LENGTH_SHORT, true).show();

                } else {
                    if (DuplicateFilesActivity.seletedDuplicatePath.contains(file.getAbsolutePath())) {
                        DuplicateFilesActivity.seletedDuplicatePath.remove(file.getAbsolutePath());
                        // UNSELECTED_DUPLICATE is sent on both removal and addition, so a receiver
                        // of it hears every toggle. DESELECTED_DUPLICATE_DATA is sent only when
                        // the set becomes empty.
                        context.sendBroadcast(new Intent("UNSELECTED_DUPLICATE"));
                        if (DuplicateFilesActivity.seletedDuplicatePath.size() == 0) {
                            context.sendBroadcast(new Intent("DESELECTED_DUPLICATE_DATA"));

                        }
                        // Uses the holder's current adapter position instead of the bound
                        // position, which can be stale after inserts or removals; the rebind
                        // redraws the toggle icon.
                        notifyItemChanged(myholder.getAdapterPosition());

                    } else {
                        DuplicateFilesActivity.seletedDuplicatePath.add(file.getAbsolutePath());
                        // SELECTED_DUPLICATE_DATA is sent on every addition, not just the first
                        // one.
                        context.sendBroadcast(new Intent("SELECTED_DUPLICATE_DATA"));
                        context.sendBroadcast(new Intent("UNSELECTED_DUPLICATE"));

                        notifyItemChanged(myholder.getAdapterPosition());

                    }
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return modelStorages.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the list shifts.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position. onCreateViewHolder ignores the type and inflates the same layout for every
        // row.
        return position;
    }

    /**
     * An inner, non-static class, so the constructor can read the adapter's context for dpToPx.
     */
    public class Myholder extends RecyclerView.ViewHolder {
        TextView txtName, txtDetails, txtSize;
        ImageView imgSend, imgFolder;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            imgSend = itemView.findViewById(R.id.img_send);
            imgFolder = itemView.findViewById(R.id.img_folder);
            txtName = itemView.findViewById(R.id.txt_name);
            txtDetails = itemView.findViewById(R.id.txt_details);
            txtSize = itemView.findViewById(R.id.txt_size);
            txtSize.setVisibility(View.GONE);
            txtName.setSelected(true);
            txtDetails.setSelected(true);
            // The cast requires imgSend's parent to be a LinearLayout; otherwise it throws
            // ClassCastException. The toggle is then sized to 32 dp square.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgSend.getLayoutParams();
            layoutParams.width = dpToPx(32, context);
            layoutParams.height = dpToPx(32, context);
            imgSend.setLayoutParams(layoutParams);
            imgSend.setVisibility(View.VISIBLE);
        }
    }

    public static int dpToPx(int dp, Context context) {

        // Converts dp to pixels by rounding dp times the screen density; 32 dp at density 2.75
        // gives 88 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }


    /**
     * Picks a thumbnail by extension. Matching is case-sensitive, so "PHOTO.JPG" gets the document
     * icon. Images and videos are decoded from the file at 300 x 300 (THUMBNAIL_SIZE). Audio and
     * everything else get static icons.
     */
    public void checkFile(File file, ImageView imgfile) {

        if (!file.getAbsolutePath().endsWith(".jpg") && !file.getAbsolutePath()
                .endsWith(".gif") && !file.getAbsolutePath().endsWith(".png") &&
                !file.getAbsolutePath().endsWith(".jpeg") &&
                !file.getAbsolutePath().endsWith(".heic") && !file.getAbsolutePath()
                .endsWith(".heif")) {
            // For these video extensions Glide is given the file itself, so the thumbnail is a
            // frame taken from the video.
            if (file.getAbsolutePath().endsWith(".3gp") || file.getAbsolutePath()
                    .endsWith(".mp4") ||
                    file.getAbsolutePath()
                            .endsWith(".mkv") || file.getAbsolutePath()
                    .endsWith(".webm")) {
                Glide.with(context).load(file).placeholder(R.drawable.ic_video_thumb).centerCrop().override(THUMBNAIL_SIZE, THUMBNAIL_SIZE).into(imgfile);

            } else if (file.getAbsolutePath()
                    .endsWith(".mp3") || file.getAbsolutePath()
                    .endsWith(".ogg") ||
                    file.getAbsolutePath()
                            .endsWith(".wav")) {
                // The static icon goes through Glide instead of setImageResource so that it
                // cancels the loading-GIF request started in onBindViewHolder on this view.
                Glide.with(context).load(R.drawable.ic_music_thumb).placeholder(R.drawable.ic_music_thumb).into(imgfile);

            } else {
                Glide.with(context).load(R.drawable.ic_document_thumb).into(imgfile);

            }
        } else {
            Glide.with(context).load(file).placeholder(R.drawable.ic_image_thumb).centerCrop().override(THUMBNAIL_SIZE, THUMBNAIL_SIZE).into(imgfile);

        }
    }

    // scans the file, then opens it as audio, image, video or with an external viewer
    public void checkAndOpenFile(File file) {
        // Passing null MIME types lets the scanner infer the type. The callback receives the
        // scanned path, which is what is queried below and passed on, not the File object.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {


                    @Override
                    public void onScanCompleted(final String path, Uri uri) {
                        // The scan callback does not run on the main thread, so this main-looper
                        // Handler carries every startActivity and toast back to the UI thread.
                        final Handler handler = new Handler(Looper.getMainLooper());

                        // The MediaStore queries run on a new thread to keep content-resolver I/O
                        // off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A file counts as audio only if its row has DURATION > 0; an
                                // entry with duration 0 falls through to the image query.
                                Cursor cursor = context.getContentResolver()
                                        .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                new String[]{
                                                        MediaStore.MediaColumns.DATA,
                                                        MediaStore.Audio.Media.DURATION
                                                },
                                                MediaStore.MediaColumns.DATA + "=? AND " +
                                                        MediaStore.Audio.Media.DURATION + ">?",
                                                new String[]{path, "0"}
                                                , null);
                                // Each cursor is closed as soon as moveToFirst answers, because
                                // only whether a row exists decides the branch.
                                if (cursor != null && cursor.moveToFirst()) {
                                    cursor.close();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // FLAG_ACTIVITY_NEW_TASK is needed here because
                                            // context may not be an Activity.
                                            context.startActivity(new Intent(context, SongPlayActivity.class)
                                                    .putExtra("openimagepath", path)
                                                    .putExtra("filepath", App_Utils.AUDIO).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    });

                                } else {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    // An image match requires HEIGHT > 0, so entries without
                                    // dimensions fall through to the video query.
                                    cursor = context.getContentResolver()
                                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    new String[]{
                                                            MediaStore.MediaColumns.DATA,
                                                            MediaStore.MediaColumns.HEIGHT
                                                    },
                                                    MediaStore.MediaColumns.DATA + "=? AND " +
                                                            MediaStore.MediaColumns.HEIGHT + ">?",
                                                    new String[]{path, "0"}
                                                    , null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        cursor.close();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                context.startActivity(new Intent(context, OpenFileActivity.class)
                                                        .putExtra("openimagepath", path)
                                                        .putExtra("filepath", App_Utils.IMAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            }
                                        });
                                    } else {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                        // The video query matches on the path alone, with no
                                        // duration or size condition.
                                        cursor = context.getContentResolver()
                                                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                        new String[]{
                                                                MediaStore.MediaColumns.DATA
                                                        },
                                                        MediaStore.MediaColumns.DATA + "=? ",
                                                        new String[]{path}
                                                        , null);
                                        if (cursor != null && cursor.moveToFirst()) {
                                            cursor.close();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    context.startActivity(new Intent(context, OpenFileActivity.class)
                                                            .putExtra("openimagepath", path)
                                                            .putExtra("filepath", App_Utils.VIDEO).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                }
                                            });
                                        } else {
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    File file = new File(path);
                                                    // Uses the package name as the FileProvider
                                                    // authority. getUriForFile needs a provider
                                                    // registered under that authority and throws
                                                    // IllegalArgumentException for paths outside its
                                                    // configured roots.
                                                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName(), file);
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    String mimeType = getMIMEType(file.getAbsolutePath());
                                                    if (TextUtils.isEmpty(mimeType)) {
                                                        intent.setDataAndType(contentUri, "application/*");

                                                    } else {
                                                        intent.setDataAndType(contentUri, mimeType);

                                                    }
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                    // Grants read access so the receiving app can open
                                                    // the content URI.
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                    // If no installed app handles the type, a warning
                                                    // toast is shown instead of a crash.
                                                    try {
                                                        context.startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {
                                                        Toasty.warning(context, "No Activity Found", Toast.LENGTH_SHORT, true).show();
                                                    }
                                                }
                                            });


                                        }
                                    }
                                }
                            }
                        }).start();

                    }
                });
    }


    public static String getMIMEType(String url) {
        String type = null;
        // getFileExtensionFromUrl treats the path as a URL and returns an empty string when it
        // finds no extension, and the lookup then yields null. For example, "/x/report.pdf" gives
        // "pdf" and then "application/pdf".
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * A live List<T> view over a List<F> whose elements are a subtype. Reads, removals and size
     * pass straight through, while set and add must first downcast the new element.
     */
    private static class UpCastList<T, F extends T> extends AbstractList<T> {

        private final List<F> mOriginal;
        private final Class<F> fClass;


        UpCastList(List<F> aOriginal, Class<F> aFClass) {
            mOriginal = aOriginal;
            fClass = aFClass;
        }

        @Override
        public T get(int i) {
            return mOriginal.get(i);
        }

        @Override
        public T set(int i, T t) {
            return mOriginal.set(i, downCast(t));
        }

        @Override
        public void add(int i, T t) {
            mOriginal.add(i, downCast(t));
        }

        @Override
        public T remove(int i) {
            return mOriginal.remove(i);
        }

        /**
         * Throws UnsupportedOperationException when fClass is null or the element is not an F. For
         * example, with T=Object and F=String, add(0, 5) throws because an Integer is not a
         * String.
         */
        private F downCast(T t) {
            if (fClass != null && fClass.isInstance(t)) {
                return fClass.cast(t);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        public int size() {
            return mOriginal.size();
        }
    }
}
