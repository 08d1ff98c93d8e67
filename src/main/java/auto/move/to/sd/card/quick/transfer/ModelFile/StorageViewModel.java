/*
 * Exposes folder scans from Repository and stores two chosen storage paths in preferences through
 * SP_Help.
 */
package auto.move.to.sd.card.quick.transfer.ModelFile;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import auto.move.to.sd.card.quick.transfer.Repos.Repository;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import java.io.File;

public class StorageViewModel extends AndroidViewModel {

    /**
     * A new Repository is made for each view model; the fetch calls below share it.
     */
    Repository repository = new Repository();
    SP_Help sp_help;

    public StorageViewModel(Application application) {
        super(application);
        sp_help = SP_Help.getInstance(application);
    }

    public MutableLiveData<StorageData> loadStorageData(File file) {
        return repository.fetchFolders(file);
    }

    public MutableLiveData<StorageData> loadStorageFolder(File file) {
        return repository.fetchOnlyFolders(file);

    }

    /**
     * Saves under the storagePath key. getStoragePath reads the same key and returns null until
     * something has been saved.
     */
    public void saveStoragePath(String path) {
        sp_help.saveStringInSp(sp_help.storagePath, path);
    }

    public String getStoragePath() {
        return sp_help.getStringFromSp(sp_help.storagePath, null);
    }

    /**
     * Uses a separate key, storagePathSelection, so this value and the main storage path never
     * overwrite each other. It also reads back as null until saved.
     */
    public void saveStoragePathforSelection(String path) {
        sp_help.saveStringInSp(sp_help.storagePathSelection, path);
    }

    public String getStoragePathforSelection() {
        return sp_help.getStringFromSp(sp_help.storagePathSelection, null);
    }

    public SP_Help getSp_help() {
        return sp_help;
    }
}
