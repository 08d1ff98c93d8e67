/*
 * Lists folders from ModelFolder entries, showing each bucket name with an "SD CARD" or "INTERNAL"
 * label and highlighting one row whose index is held in pos. A row tap only reports its position
 * to the ChangeFolder callback; the highlight moves only when setSelected is called. The SD-card
 * and internal roots are read once from App_Utils when the adapter is built. Two generic list
 * helpers, transform and every, are also included.
 */
package auto.move.to.sd.card.quick.transfer.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.ModelFile.ModelFolder;
import auto.move.to.sd.card.quick.transfer.R;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class AdapterFolder extends RecyclerView.Adapter<AdapterFolder.Myholder> {
    Context context;
    ChangeFolder changeFolder;
    ArrayList<ModelFolder> modelFolders;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until
     * setSelected changes it.
     */
    int pos = 0;
    /**
     * Read once in the constructor; when it is empty every row is labeled INTERNAL.
     */
    String sdCard;
    String internalCard;

    public AdapterFolder(Context context, ArrayList<ModelFolder> modelFolders, ChangeFolder changeFolder) {
        this.context = context;
        this.modelFolders = modelFolders;
        this.changeFolder = changeFolder;
        sdCard = App_Utils.getSdCardPathStorage(context);
        internalCard = App_Utils.getInternalStorage();

    }

    /**
     * Rebinds every row, because both the old and new highlighted rows need redrawing.
     */
    public void setSelected(int position) {
        this.pos = position;
        notifyDataSetChanged();
    }


    /**
     * Clears and refills the list given to the constructor in place, so the caller's list changes
     * too.
     */
    public void updateList(ArrayList<ModelFolder> newList) {
        if (modelFolders != null) {
            modelFolders.clear();

        }

        modelFolders.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Myholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, @SuppressLint("RecyclerView") int position) {
        if (pos == myholder.getAdapterPosition()) {
            myholder.imgFolder.setImageResource(R.drawable.ic_document_thumb_selected);

        } else {
            myholder.imgFolder.setImageResource(R.drawable.ic_document_thumb);
        }
        String bucketName = modelFolders.get(myholder.getAdapterPosition()).getBucketName();
        String bucketPath = modelFolders.get(myholder.getAdapterPosition()).getBucketPath();
        // A row with an empty bucket name shows "0" as its name; the storage label is worked out
        // the same way in both branches.
        if (TextUtils.isEmpty(bucketName)) {
            myholder.txtFolderName.setText("0");
            // A plain substring test, so any bucket path that contains the SD-card root string
            // anywhere counts as SD CARD.
            if (!TextUtils.isEmpty(sdCard) && bucketPath.contains(sdCard)) {
                myholder.txtSd.setText("SD CARD");

            } else {
                myholder.txtSd.setText("INTERNAL");

            }

        } else {
            myholder.txtFolderName.setText(modelFolders.get(myholder.getAdapterPosition()).getBucketName());
            if (!TextUtils.isEmpty(sdCard) && bucketPath.contains(sdCard)) {
                myholder.txtSd.setText("SD CARD");

            } else {
                myholder.txtSd.setText("INTERNAL");

            }

        }


        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the holder's current position; the callback is expected to call
                // setSelected if the highlight should move.
                changeFolder.folderclick(myholder.getAdapterPosition());
            }
        });


    }

    @Override
    public int getItemCount() {
        return modelFolders.size();
    }

    public class Myholder extends RecyclerView.ViewHolder {
        ImageView imgSelect;
        TextView txtFolderName, txtSd;
        ShapeableImageView imgFolder;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            imgSelect = itemView.findViewById(R.id.imgSelect);
            imgFolder = itemView.findViewById(R.id.imgFolder);
            txtFolderName = itemView.findViewById(R.id.txt_folder_name);
            txtSd = itemView.findViewById(R.id.txt_sd);
            imgSelect.setVisibility(View.GONE);
        }


    }

    /**
     * Calls the transformer with each element, its index and the source list, and collects the
     * results in order. For example, mapping ["a","b"] with (s,i)->s+i gives ["a0","b1"].
     */
    public static <F, T> List<T> transform(List<F> list, ArrayTransformer<F, T> transformer) {
        int sz = list.size();
        List<T> ret = new ArrayList<T>(sz);
        for (int i = 0; i < sz; i++)
            ret.add(transformer.transform(list.get(i), i, list));
        return ret;
    }

    public static <T> boolean every(List<T> list, Predicate<T> filter) {
        for (T value : list) {
            // Below API 24 the predicate is never called, so every returns true for any list
            // there. An empty list also returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!filter.test(value)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Receives the element, its index and the whole source list, so a mapping can depend on
     * position or neighbours.
     */
    public interface ArrayTransformer<F, T> {
        T transform(F data, int i, List<F> from);
    }

    /**
     * Receives the adapter position of a tapped folder row.
     */
    public interface ChangeFolder {

        void folderclick(int position);

    }
}
