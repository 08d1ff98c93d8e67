package auto.move.to.sd.card.quick.transfer.Utils;

import android.content.Context;

import java.io.File;

public class Sd_Card_Path {

    /**
     * Root of the first removable volume, without a trailing separator, or "" when there is none.
     * getExternalFilesDirs lists the primary volume first and may hold null for unavailable
     * volumes; both are skipped. Example: "/storage/XXXX-XXXX/Android/data/<package>/files" is
     * cut to "/storage/XXXX-XXXX".
     */
    public static String getSDdir(Context context) {
        File primary = context.getExternalFilesDir(null);
        for (File file : context.getExternalFilesDirs(null)) {
            if (file != null && !file.equals(primary)) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index >= 0) {
                    return file.getAbsolutePath().substring(0, index);
                }
            }
        }
        return "";
    }
}
