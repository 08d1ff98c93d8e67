/*
 * Bundles a list of file entries with a list of folders. Both lists start empty, not null. Getters
 * return the held list itself, so changing it changes this object.
 */
package auto.move.to.sd.card.quick.transfer.ModelFile;

import java.util.ArrayList;

public class StorageData {

    private ArrayList<ModelStorage> data = new ArrayList<>();
    private ArrayList<ModelFolder> folders = new ArrayList<>();

    public ArrayList<ModelStorage> getData() {
        return data;
    }

    public void setData(ArrayList<ModelStorage> data) {
        this.data = data;
    }

    public ArrayList<ModelFolder> getFolders() {
        return folders;
    }

    public void setFolders(ArrayList<ModelFolder> folders) {
        this.folders = folders;
    }

}
