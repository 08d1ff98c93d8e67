/*
 * Describes one stored file as its File path, a modified time in a long and an importance flag. A
 * static comparator sorts lists of these by that flag.
 */
package auto.move.to.sd.card.quick.transfer.ModelFile;

import java.io.File;
import java.util.Comparator;

public class ModelStorage {

    long modifiedDate;
    File path;
    boolean isImportent;

    /**
     * Sorts on the importance flag only, with false before true, and ignores the path and date.
     * Under a stable sort such as Collections.sort, entries with equal flags keep their incoming
     * order.
     */
    public static Comparator<ModelStorage> AtoZ = new Comparator<ModelStorage>() {
        @Override
        public int compare(ModelStorage s1, ModelStorage s2) {
            return Boolean.compare(s1.isImportent(), s2.isImportent());
        }
    };

    public boolean isImportent() {
        return isImportent;
    }

    public void setImportent(boolean importent) {
        isImportent = importent;
    }


    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public File getPath() {
        return path;
    }

    public void setPath(File path) {
        this.path = path;
    }

    public ModelStorage(long modifiedDate, File path, boolean isImportent) {
        this.modifiedDate = modifiedDate;
        this.path = path;
        this.isImportent = isImportent;
    }
}
