/*
 * Shows a list of file paths as rows with name, modified time, size and a thumbnail, and lets the
 * user tick rows into the shared selection held in LargeFilesActivity.selectLargeFiles. Each
 * change to that selection is announced by a broadcast (SELECTED_LARGE_DATA,
 * DESELECTED_LARGE_DATA, UNSELECTED) so other screens can react, followed by a redraw of the
 * affected rows. Tapping a row has the media scanner index the file, then looks it up in the
 * audio, image and video stores in that order, opening the matching in-app viewer or else any app
 * that handles its MIME type. setFiletype must be called before the first bind, because binding
 * calls equals on filetype to choose the thumbnail.
 */
package auto.move.to.sd.card.quick.transfer.Adapter;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.LargeFilesActivity;
import auto.move.to.sd.card.quick.transfer.OpenFileActivity;
import auto.move.to.sd.card.quick.transfer.R;
import auto.move.to.sd.card.quick.transfer.SongPlayActivity;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;

import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class AdapterLargeFiles extends RecyclerView.Adapter<AdapterLargeFiles.Myholder> {
    /**
     * The paths shown, one per row; updateImageList clears and refills this same list object
     * rather than replacing it, so a caller holding the list sees the change.
     */
    ArrayList<String> images;
    Context context;
    String TAG="AdapterLargeFiles";
    /**
     * One of the App_Utils type constants: AUDIO and APK pick a fixed icon, while DOCUMENT and
     * anything else load the file itself as the thumbnail.
     */
    String filetype;
    /**
     * Time of the last accepted row tap from SystemClock.elapsedRealtime; as one adapter-wide
     * field it makes the two-second guard span all rows, so a tap on one row also blocks taps on
     * every other row for that time.
     */
    public long mLastClickTime = 0;

    public AdapterLargeFiles(ArrayList<String> images, Context context) {
        this.images = images;
        this.context = context;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    /**
     * Empties the shared selection, tells listeners nothing is selected, and redraws every row so
     * all ticks clear.
     */
    public void allClearSelect(){

        LargeFilesActivity.selectLargeFiles.clear();
        context.sendBroadcast(new Intent("DESELECTED_LARGE_DATA"));
        notifyDataSetChanged();

    }

    /**
     * Replaces the rows by copying files into the existing list; the selection is cleared first,
     * so paths picked before a reload never carry over to the new listing.
     */
    public void updateImageList(ArrayList<String> files) {
        if (images != null) {
            images.clear();

        }
        LargeFilesActivity.selectLargeFiles.clear();
        context.sendBroadcast(new Intent("DESELECTED_LARGE_DATA"));
        Log.e(TAG, "updateImageList:1 "+files.size() );
        images.addAll(files);
        Log.e(TAG, "updateImageList:2 "+images.size() );
        notifyDataSetChanged();
    }


    /**
     * Adds every listed path, exactly as stored in images, to the shared selection; rows are drawn
     * ticked when the selection contains their absolute path, so entries are expected to be
     * absolute paths already.
     */
    public void allSelcted() {
        for (int i=0;i < images.size();i++){
            LargeFilesActivity.selectLargeFiles.add(images.get(i));
        }
        context.sendBroadcast(new Intent("SELECTED_LARGE_DATA"));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AdapterLargeFiles.Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Myholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_data, parent, false));

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Myholder holder, int position) {
        // Name, date and size are read from disk on each bind, so they show current values; a file
        // that no longer exists gives length 0 and lastModified 0.
        File file = new File(images.get(position));
        String dateTime = App_Utils.getDateTime(file.lastModified());
        holder.txtName.setText(file.getName());
        holder.txtDetails.setText(dateTime);
        holder.txtSize.setText(App_Utils.formatSize(file.length()));

        // The tick is taken from the shared selection, so it stays right when a recycled row is
        // bound to a different path.
        if (LargeFilesActivity.selectLargeFiles.contains(file.getAbsolutePath())) {
            holder.imgSend.setImageResource(R.drawable.select);
        } else {
            holder.imgSend.setImageResource(R.drawable.unselect);
        }

        if (filetype.equals(App_Utils.AUDIO)) {
            Glide.with(context)
                    .load(R.drawable.ic_music_thumb)
                    .into(holder.imgFolder);
        } else if (filetype.equals(App_Utils.APK)) {
            Glide.with(context)
                    .load(R.drawable.ic_apk_thumb)
                    .into(holder.imgFolder);
        } else if (filetype.equals(App_Utils.DOCUMENT)) {
            // Documents and other types load the path itself, cropped to 300 by 300 pixels, with
            // the type's icon as placeholder while it loads.
            Glide.with(context)
                    .load(images.get(position))
                    .centerCrop().override(300,300)
                    .placeholder(R.drawable.ic_document_thumb)
                    .into(holder.imgFolder);
        } else {
            Glide.with(context)
                    .load(images.get(position))
                    .centerCrop().override(300,300)
                    .placeholder(R.drawable.ic_image_thumb)
                    .into(holder.imgFolder);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 2 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // APK rows only toggle selection; the suffix check is case-sensitive, so a name
                // ending in .APK still goes to checkAndOpenFile.
                if (!file.getAbsolutePath().endsWith(".apk")){
                    checkAndOpenFile(file);
                }
            }
        });
        holder.imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A path deleted since listing can still be deselected, but not selected.
                if (!file.exists() && !LargeFilesActivity.selectLargeFiles.contains(file.getAbsolutePath())) {
                    Toasty.error(context, "Path Is Not Exists " , Toast.LENGTH_SHORT, true).show();
                    return;
                }
                // A tap on a ticked row removes it; UNSELECTED is sent on both branches and
                // DESELECTED_LARGE_DATA only when the last path goes, so listeners can tell an
                // emptied selection from a smaller one.
                if (LargeFilesActivity.selectLargeFiles.contains(file.getAbsolutePath())) {
                    LargeFilesActivity.selectLargeFiles.remove(file.getAbsolutePath());
                    context.sendBroadcast(new Intent("UNSELECTED"));

                    if (LargeFilesActivity.selectLargeFiles.size() == 0) {
                        context.sendBroadcast(new Intent("DESELECTED_LARGE_DATA"));
                    }
                    // Only this row is redrawn, since no other row's tick changed.
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    LargeFilesActivity.selectLargeFiles.add(file.getAbsolutePath());
                    context.sendBroadcast(new Intent("SELECTED_LARGE_DATA"));
                    context.sendBroadcast(new Intent("UNSELECTED"));
                    notifyItemChanged(holder.getAdapterPosition());
                }


            }
        });
    }


    /**
     * Opens file in three stages: the media scanner indexes the path, a background thread queries
     * MediaStore, and the chosen activity is started from a runnable posted to the main looper.
     * Audio needs a row with duration above 0 and images a row with height above 0, while video
     * only needs a row for the path; each cursor is closed before the next query. Every start adds
     * FLAG_ACTIVITY_NEW_TASK because context need not be an Activity.
     */
    public void checkAndOpenFile(File file){
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(final String path, Uri uri) {
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // For example an audio file with a positive duration opens
                        // SongPlayActivity, while an audio entry with duration 0 falls through to
                        // the image and video checks.
                        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, MediaStore.Audio.Media.DATA + "=? AND " + MediaStore.Audio.Media.DURATION + ">?",
                                new String[]{path, "0"}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            cursor.close();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    context.startActivity(new Intent(context, SongPlayActivity.class)
                                            .putExtra("openimagepath",path)
                                            .putExtra("filepath",App_Utils.AUDIO)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                            });
                        } else {
                            if (cursor != null) {
                                cursor.close();
                            }
                            Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.HEIGHT}, MediaStore.Images.Media.DATA + "=? AND " + MediaStore.Images.Media.HEIGHT + ">?",
                                    new String[]{path, "0"}, null);
                            if (imageCursor != null && imageCursor.moveToFirst()) {
                                imageCursor.close();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.startActivity(new Intent(context, OpenFileActivity.class)
                                                .putExtra("openimagepath",path)
                                                .putExtra("filepath",App_Utils.IMAGE)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    }
                                });
                            } else {
                                if (imageCursor != null) {
                                    imageCursor.close();
                                }
                                Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media.DATA + "=? ",
                                        new String[]{path}, null);
                                if (videoCursor != null && videoCursor.moveToFirst()) {
                                    videoCursor.close();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            context.startActivity(new Intent(context, OpenFileActivity.class)
                                                    .putExtra("openimagepath",path)
                                                    .putExtra("filepath",App_Utils.VIDEO)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    });
                                } else {
                                    if (videoCursor != null) {
                                        videoCursor.close();
                                    }
                                    // Files found in none of the three stores are offered to other
                                    // apps through a FileProvider URI whose authority is the
                                    // package name, with read permission granted.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any exception, such as no app for the type or a path
                                            // the FileProvider cannot map, ends in a warning toast
                                            // instead of a crash.
                                            try {
                                                File file = new File(path);
                                                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName(), file);

                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                String mime = getMIMEType(file.getAbsolutePath());
                                                if (TextUtils.isEmpty(mime)) {
                                                    intent.setDataAndType(contentUri, "application/*");
                                                }else {
                                                    intent.setDataAndType(contentUri, mime);
                                                }
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                context.startActivity (intent);
                                            } catch (Exception e) {
                                                Toasty.warning(context.getApplicationContext(),
                                                        "No Activity Found", Toast.LENGTH_SHORT, true).show();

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

    /**
     * Takes the extension after the last dot and maps it, for example report.pdf gives pdf and
     * then application/pdf; an unknown or missing extension gives null, which the caller treats as
     * empty.
     */
    public static String getMIMEType(String url) {
        String mType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            mType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mType;
    }

    /**
     * Walks every year from StartYear to EndYear and counts a leap year only if the start is not
     * after its 29 February and the end not before it. For example, start on 1 March of a leap
     * year and end on 1 March four years later: the first year is skipped because StartMonth is 3,
     * the last is counted because EndMonth is 3, giving 1. An end year before the start year gives
     * 0.
     */
    public static int calculateLeapDays(int StartDay, int StartMonth, int StartYear, int EndDay, int EndMonth, int EndYear) {
        // Counts the 29ths of February from the start date to the end date, both included.
        // Months run from 1 to 12.
        int numberOfLeapYear = 0;
        for (int year = StartYear; year <= EndYear; year++) {
            if (new GregorianCalendar().isLeapYear(year)
                    && (year > StartYear || StartMonth < 2 || (StartMonth == 2 && StartDay <= 29))
                    && (year < EndYear || EndMonth > 2 || (EndMonth == 2 && EndDay >= 29))) {
                numberOfLeapYear++;
            }
        }
        return numberOfLeapYear;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Holds one row's views; as an inner class it uses the adapter's context to size the tick
     * icon.
     */
    public class Myholder extends RecyclerView.ViewHolder {
        ImageView imgSend;
        ImageView imgFolder;
        TextView txtName, txtDetails, txtSize;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            imgSend = itemView.findViewById(R.id.img_send);
            imgFolder = itemView.findViewById(R.id.img_folder);
            txtName = itemView.findViewById(R.id.txt_name);
            txtDetails = itemView.findViewById(R.id.txt_details);
            txtSize = itemView.findViewById(R.id.txt_size);

            // Drops the layout's background from the thumbnail and insets it by 6 pixels on each
            // side.
            imgFolder.setBackground(null);
            imgFolder.setPadding(6, 6,6, 6);

            // The cast requires imgSend's parent in item_storage_data to be a LinearLayout; the
            // tick is then forced to 32 dp square.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgSend.getLayoutParams();
            layoutParams.width = dpToPx(32, context);
            layoutParams.height = dpToPx(32, context);
            imgSend.setLayoutParams(layoutParams);
            imgSend.setImageResource(R.drawable.unselect);

        }
    }

    /**
     * Rounds dp times the display density, so 32 dp at density 1.5 gives 48 pixels and 5 dp gives
     * 7.5, rounded to 8.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
