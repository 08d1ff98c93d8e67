package auto.move.to.sd.card.quick.transfer.Repos;

import androidx.lifecycle.MutableLiveData;

import auto.move.to.sd.card.quick.transfer.ModelFile.ModelStorage;
import auto.move.to.sd.card.quick.transfer.ModelFile.StorageData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Each method lists one folder on a background thread and posts the result once to a new
 * MutableLiveData; nothing is cached between calls.
 */
public class Repository {

    /**
     * Every non-hidden child, files and folders.
     */
    public MutableLiveData<StorageData> fetchFolders(File file) {
        return fetch(file, false);
    }

    /**
     * Non-hidden child folders only, for the folder picker.
     */
    public MutableLiveData<StorageData> fetchOnlyFolders(File file) {
        return fetch(file, true);
    }

    /**
     * Children come sorted by name, ignoring case. isImportent is true for files, so the stable
     * ModelStorage.AtoZ sort puts folders first and keeps the name order within each group. A
     * folder that cannot be listed posts an empty list.
     */
    private MutableLiveData<StorageData> fetch(File file, boolean onlyFolders) {
        MutableLiveData<StorageData> liveData = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ModelStorage> list = new ArrayList<>();
                File[] files = file.listFiles();
                if (files != null) {
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            return f1.getName().compareToIgnoreCase(f2.getName());
                        }
                    });
                    for (File child : files) {
                        if (child.isHidden() || (onlyFolders && !child.isDirectory())) {
                            continue;
                        }
                        list.add(new ModelStorage(child.lastModified(), child, !child.isDirectory()));
                    }
                }
                StorageData storageData = new StorageData();
                storageData.setData(list);
                liveData.postValue(storageData);
            }
        }).start();
        return liveData;
    }
}
