/*
 * Lists folders as rows, each showing its modified time and, once a background thread has counted
 * them, its number of non-hidden entries. Tapping a row hands its folder to the AdapterItemClick
 * callback, while tapping the send icon returns the folder as the despath result of the hosting
 * Activity and finishes it. Each row's tag ties a background count to the folder it was computed
 * for, so late results never land on a recycled row.
 */
package auto.move.to.sd.card.quick.transfer.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.ModelFile.ModelStorage;
import auto.move.to.sd.card.quick.transfer.R;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterSelectionPath extends RecyclerView.Adapter<AdapterSelectionPath.Myholder> {
    Activity context;
    /**
     * Rows in display order; updateList clears and refills this same list object, so a caller
     * holding it sees the change.
     */
    ArrayList<ModelStorage> modelStorages;
    AdapterItemClick adapterItemClick;

    public AdapterSelectionPath(Activity context, ArrayList<ModelStorage> modelStorages, AdapterItemClick adapterItemClick) {
        this.context = context;
        this.modelStorages = modelStorages;
        this.adapterItemClick = adapterItemClick;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Myholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_data, parent, false));

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Myholder holder, final int position) {
        final File path = modelStorages.get(holder.getAdapterPosition()).getPath();
        final String dateTime = App_Utils.getDateTime(modelStorages.get(holder.getAdapterPosition()).getModifiedDate());
        holder.txtDetails.setText(dateTime);
        holder.txtName.setText(path.getName());
        // The count is only written while the row still shows this folder.
        holder.itemView.setTag(path);
        // A new thread per bind keeps listFiles off the main thread; fast scrolling starts one
        // thread for every row bound.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = path.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // Hidden entries are left out, so a folder holding only hidden files shows
                        // 0 items.
                        if (!pathname.isHidden()) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // listFiles gives null for a folder that cannot be read, which counts as 0 items.
                final int length = files == null ? 0 : files.length;


                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row now showing another folder keeps its own text.
                        if (!path.equals(holder.itemView.getTag())) {
                            return;
                        }
                        holder.txtDetails.setText(dateTime);
                        holder.txt_size.setText(length + " items");
                    }
                });


            }
        }).start();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterItemClick.itemClick(path);
            }
        });

        // Choosing a folder ends the screen at once; the caller gets RESULT_OK with the absolute
        // path under the despath extra.
        holder.imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("despath", path.getAbsolutePath());
                context.setResult(Activity.RESULT_OK, returnIntent);
                context.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelStorages.size();
    }

    /**
     * Replaces all rows by copying files into the existing list, then redraws every row.
     */
    public void updateList(ArrayList<ModelStorage> files) {
        if (modelStorages != null) {
            modelStorages.clear();

        }
        modelStorages.addAll(files);
        notifyDataSetChanged();
    }


    public class Myholder extends RecyclerView.ViewHolder {
        ImageView imgSend;
        ImageView imgFolder;
        TextView txtName, txtDetails, txt_size;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_name);
            imgSend = itemView.findViewById(R.id.img_send);
            imgFolder = itemView.findViewById(R.id.img_folder);
            txtDetails = itemView.findViewById(R.id.txt_details);
            txt_size = itemView.findViewById(R.id.txt_size);
            txtName.setSelected(true);

            imgSend.setImageResource(R.drawable.unselect);

        }
    }

    /**
     * Unboxes the list into a new array of the same length; null elements stay 0, so [3, null, 5]
     * gives [3, 0, 5].
     */
    public static int[] toArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Integer e = list.get(i);
            if (e != null) {
                ret[i] = e;
            }
        }
        return ret;
    }

    /**
     * Removes every null from ints itself, so it needs a modifiable list and the caller's list
     * shrinks, then converts; [3, null, 5] gives [3, 5] and leaves ints as [3, 5].
     */
    public static int[] toArrayRemoveNull(List<Integer> ints) {
        ints.removeAll(Collections.singleton(null));
        return toArray(ints);
    }

    /**
     * Row-tap callback, receiving the folder that row shows.
     */
    public interface AdapterItemClick {
        void itemClick(File pathitem);

    }
}
