/*
 * Shows a list of file paths as thumbnails, picking the icon from the file type given to the
 * constructor and opening a tapped file in the fitting screen. Selection state is split between
 * this adapter's mode flag and the static path list in FragmentGallary, so other screens read and
 * clear the same list. Each change to the selection is announced with an app broadcast. Outside
 * selection mode, a tap goes to checkAndOpenFile, which scans the file and asks MediaStore off the
 * main thread, then starts an activity back on the main thread.
 */
package auto.move.to.sd.card.quick.transfer.Adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.Fragments.FragmentGallary;
import auto.move.to.sd.card.quick.transfer.OpenFileActivity;
import auto.move.to.sd.card.quick.transfer.R;
import auto.move.to.sd.card.quick.transfer.SongPlayActivity;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.time.Month;
import java.util.ArrayList;

public class AdapterFolderData extends RecyclerView.Adapter<AdapterFolderData.Myholder> {
    /**
     * Used for Glide, broadcasts and activity starts, including starts that go through the
     * NEW_TASK flag.
     */
    Context context;
    /**
     * Kept by reference, so updateImageList refills the same list object the caller passed to the
     * constructor.
     */
    ArrayList<String> images;
    /**
     * Selection mode flag: while true, taps toggle selection instead of opening files; long press,
     * allSelcted and allClearSelect are the only places that change it.
     */
    Boolean isSeledtedDataPath = false;
    /**
     * Compared with the App_Utils type constants in onBindViewHolder to choose a fixed icon or a
     * loaded thumbnail.
     */
    String filetype;
    /**
     * Leaves selection mode, empties the shared selection and rebinds every row so no row stays
     * dimmed.
     */
    public void allClearSelect() {
        isSeledtedDataPath = false;
        FragmentGallary.seletedDataPath.clear();
        context.sendBroadcast(new Intent("DESELECTED_DATA"));
        notifyDataSetChanged();
    }
    /**
     * Replaces the contents in place rather than swapping the list, then redraws all rows.
     */
    public void updateImageList(ArrayList<String> files) {
        if (this.images != null) {
            this.images.clear();
        }
        this.images.addAll(files);
        Log.e("TAG", "updateImageList: "+images.size() +"  ==  "+files.size());
       notifyDataSetChanged();
    }

    /**
     * Enters selection mode and replaces the shared selection with every shown path.
     */
    public void allSelcted() {
        isSeledtedDataPath = true;
        FragmentGallary.seletedDataPath.clear();
        for (int i = 0; i < images.size(); i++) {
            FragmentGallary.seletedDataPath.add(images.get(i));
        }
        context.sendBroadcast(new Intent("SELECTED_DATA"));
        notifyDataSetChanged();
    }

    public AdapterFolderData(ArrayList<String> images, Context context,String filetype) {
        this.images = images;
        this.context = context;
        this.filetype = filetype;

    }

    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Myholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(Myholder holder, final int position) {
        // The row's File is built once here and captured by both listeners below, so each listener
        // acts on the path bound at this moment.
        final File file = new File(images.get(position));
        holder.txtFolderName.setText(file.getName());
        // Audio, APK and document rows get fixed drawables; any other type loads the path itself
        // as an image, cropped to 300 by 300 with a placeholder until it loads.
        if (filetype.equals(App_Utils.AUDIO)){
            Glide.with(context).load(R.drawable.ic_music_thumb).into(holder.imgFolder);

        }else if (filetype.equals(App_Utils.APK)){

            Glide.with(context).load(R.drawable.ic_apk_thumb).into(holder.imgFolder);
        }else if (filetype.equals(App_Utils.DOCUMENT)){
            Glide.with(context).load(R.drawable.ic_document_thumb).into(holder.imgFolder);

            // Loads a second icon into the same view, so a recognised extension replaces the
            // generic document icon loaded just above; an unrecognised one keeps it.
            setIcon(file,holder.imgFolder);
        }else {
            Glide.with(context).load(images.get(position)).centerCrop().override(300, 300).placeholder(R.drawable.ic_image_thumb).into(holder.imgFolder);

        }

        // Both branches set alpha and visibility, because a recycled holder may still show the
        // dimmed, checked state of the row it held before.
        if (FragmentGallary.seletedDataPath.contains(file.getAbsolutePath())) {
            holder.imgFolder.setAlpha(0.2f);
            holder.imgSelect.setVisibility(View.VISIBLE);
        } else {
            holder.imgFolder.setAlpha(1.0f);
            holder.imgSelect.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // In selection mode a tap toggles this path: selected paths are removed, paths of
                // existing files are added, and a missing file only gets a warning.
                if (isSeledtedDataPath.booleanValue()) {
                    Log.e("TAG", "onClick: "+FragmentGallary.seletedDataPath.size());
                    context.sendBroadcast(new Intent("PATH_SELECT_DATA"));
                    if (FragmentGallary.seletedDataPath.contains(file.getAbsolutePath())) {
                        FragmentGallary.seletedDataPath.remove(file.getAbsolutePath());
                        // Uses the holder's current position rather than the captured position,
                        // which may be stale after the list changes.
                        notifyItemChanged(holder.getAdapterPosition());
                        return;
                    } else if (file.exists()) {
                        FragmentGallary.seletedDataPath.add(file.getAbsolutePath());
                        notifyItemChanged(holder.getAdapterPosition());
                        return;
                    } else {
                        Toasty.warning(context, "Path Not Found", Toast.LENGTH_SHORT, true).show();
                        return;
                    }

                } else if (!file.getAbsolutePath().endsWith(".apk")){

                    checkAndOpenFile(file);
                }
            }
        });
        // A long press on an existing file turns on selection mode and adds its path; the path is
        // added without checking whether the list already holds it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                Log.e("TAG", "onLongClick: "+file.getAbsolutePath());
                if (!file.exists()) {
                    Toasty.warning(context, "Path Not Found", Toast.LENGTH_SHORT, true).show();
                    return true;
                }
                isSeledtedDataPath = true;
                FragmentGallary.seletedDataPath.add(file.getAbsolutePath());
                context.sendBroadcast(new Intent("SELECTED_DATA"));
                // The whole list is redrawn, not just this row, because the mode change affects
                // how every row responds.
                notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * Matching uses contains on the whole name in this order, so the first fragment found wins;
     * for example report.xlsx already matches ".xls" and gets the spreadsheet icon.
     */
    private void setIcon(File file, ImageView imgFolder) {
        if (file.getName().contains(".pdf")) {
            Glide.with(context).load(R.drawable.ic_pdf).placeholder(R.drawable.ic_doc).into(imgFolder);

        } else if (file.getName().contains(".zip")) {
            Glide.with(context).load(R.drawable.ic_doc).placeholder(R.drawable.ic_doc).into(imgFolder);
        } else if (file.getName().contains(".xls")) {
            Glide.with(context).load(R.drawable.ic_xls).placeholder(R.drawable.ic_doc).into(imgFolder);
        } else if (file.getName().contains(".xlsx")) {
            Glide.with(context).load(R.drawable.ic_xls).placeholder(R.drawable.ic_doc).into(imgFolder);

        } else if (file.getName().contains(".doc")) {
            Glide.with(context).load(R.drawable.ic_doc).placeholder(R.drawable.ic_doc).into(imgFolder);

        } else if (file.getName().contains(".docx")) {
            Glide.with(context).load(R.drawable.ic_doc).placeholder(R.drawable.ic_doc).into(imgFolder);

        } else if (file.getName().contains(".ppt")) {
            Glide.with(context).load(R.drawable.ic_ppt).placeholder(R.drawable.ic_doc).into(imgFolder);

        } else if (file.getName().contains(".pptx")) {
            Glide.with(context).load(R.drawable.ic_ppt).placeholder(R.drawable.ic_doc).into(imgFolder);

        } else if (file.getName().contains(".txt")) {
            Glide.with(context).load(R.drawable.ic_txt).placeholder(R.drawable.ic_doc).into(imgFolder);

        }
    }


    // Scans the file, then opens it as audio, image or video if the media store knows it, otherwise in an external app.
    public void checkAndOpenFile(File file) {
        // The file is scanned first so MediaStore has a row for it before the queries below look
        // it up by path; the callback's path, not the original File, is used from here on.
        MediaScannerConnection.scanFile(this.context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(final String path, Uri uri) {
                final Handler handler = new Handler(Looper.getMainLooper());
                // Content resolver queries run on a new thread, and every activity start is posted
                // through a main-looper Handler.
                new Thread(new Runnable() {
                    public void run() {
                        // Audio is tried first and needs a positive duration, so an entry with no
                        // duration falls through to the next check.
                        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, MediaStore.Audio.Media.DATA + "=? AND " + MediaStore.Audio.Media.DURATION + ">?", new String[]{path, "0"}, null);
                        if (cursor == null || !cursor.moveToFirst()) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            // Images need a positive height; the video query that follows matches
                            // on path alone.
                            Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.HEIGHT}, MediaStore.Images.Media.DATA + "=? AND " + MediaStore.Images.Media.HEIGHT + ">?", new String[]{path, "0"}, null);
                            if (imageCursor == null || !imageCursor.moveToFirst()) {
                                if (imageCursor != null) {
                                    imageCursor.close();
                                }
                                Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media.DATA + "=? ", new String[]{path}, null);
                                if (videoCursor == null || !videoCursor.moveToFirst()) {
                                    if (videoCursor != null) {
                                        videoCursor.close();
                                    }
                                    handler.post(new Runnable() {
                                        public void run() {
                                            try {
                                                File file = new File(path);
                                                // Known media types are handled above; everything
                                                // else goes to an external viewer through a content
                                                // URI whose FileProvider authority is the package
                                                // name.
                                                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName(), file);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                String mimeType = getMIMEType(file.getAbsolutePath());
                                                if (TextUtils.isEmpty(mimeType)) {
                                                    intent.setDataAndType(contentUri, "application/*");
                                                } else {
                                                    intent.setDataAndType(contentUri, mimeType);
                                                }
                                                // NEW_TASK lets the start work from a non-activity
                                                // context, and the read grant lets the receiving app
                                                // open the content URI.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                context.startActivity(intent);
                                            } catch (Exception e) {
                                                Toasty.warning(context.getApplicationContext(), "No Activity Found", Toast.LENGTH_SHORT, true).show();
                                            }
                                        }
                                    });

                                } else {
                                    videoCursor.close();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            // Videos and images both open in OpenFileActivity,
                                            // told apart by the "filepath" extra; audio goes to
                                            // SongPlayActivity.
                                            context.startActivity(new Intent(context, OpenFileActivity.class).putExtra("openimagepath", path).putExtra("filepath", App_Utils.VIDEO).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    });

                                }
                                return;
                            }
                            imageCursor.close();
                            handler.post(new Runnable() {
                                public void run() {
                                    context.startActivity(new Intent(context, OpenFileActivity.class).putExtra("openimagepath", path).putExtra("filepath", App_Utils.IMAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                            });
                            return;
                        }
                        cursor.close();
                        handler.post(new Runnable() {
                            public void run() {
                                context.startActivity(new Intent(context, SongPlayActivity.class).putExtra("openimagepath", path).putExtra("filepath", App_Utils.AUDIO).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * For example "/sdcard/notes.txt" gives the extension "txt", which maps to "text/plain"; a
     * name with no extension maps to null.
     */
    public static String getMIMEType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    public int getItemCount() {
        return images.size();
    }

    /**
     * If the second day value is larger, the difference is returned; otherwise 15 minus the first
     * plus the second, so inputs 10 and 4 give (15 - 10) + 4 = 9. The month index must be from 0
     * to 11 or Month.values() throws.
     */
    private static int calculateComplementaryDays(int completedDaysZeroFirst, int completedDaysOneFirst, int completedMonthsZeroFirst) {
        Month month = Month.values()[completedMonthsZeroFirst];
        if (completedDaysOneFirst > completedDaysZeroFirst) {
            return completedDaysOneFirst - completedDaysZeroFirst;
        }
        int length = (15 - completedDaysZeroFirst) + completedDaysOneFirst;
        return length == 0 ? 0 : length;
    }

    /**
     * Forward difference of month numbers, one less when days is true; for example 3 and 7 with
     * days give 7 - 4 = 3, a smaller second value wraps, so 5 and 2 give 12 - 3 = 9, and equal
     * months give 11 or 0.
     */
    private static int calculateComplementaryMonths(int completedMonthsZeroFirst, int completedMonthsOneFirst, boolean days) {
        if (completedMonthsOneFirst > completedMonthsZeroFirst) {
            return completedMonthsOneFirst - (days ? completedMonthsZeroFirst + 1 : completedMonthsZeroFirst);
        } else if (completedMonthsOneFirst < completedMonthsZeroFirst) {
            return 12 - (completedMonthsZeroFirst - completedMonthsOneFirst);
        } else {
            return days ? 11 : 0;
        }
    }

    /**
     * Holds the three views of the item_thumb layout: the selection check, the thumbnail and the
     * file name.
     */
    public class Myholder extends RecyclerView.ViewHolder {
        ImageView imgSelect;
        ShapeableImageView imgFolder;
        TextView txtFolderName;

        public Myholder(View itemView) {
            super(itemView);
            this.imgSelect = itemView.findViewById(R.id.imgSelect);
            this.imgFolder = itemView.findViewById(R.id.imgFolder);
            this.txtFolderName = itemView.findViewById(R.id.txt_folder_name);
        }
    }
}
