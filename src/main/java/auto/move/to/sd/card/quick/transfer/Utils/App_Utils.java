/*
 * Static helpers shared across the app. They resolve the internal and SD card root paths, caching
 * each in a static field on first lookup. They pass those paths to StatFs to report total or free
 * bytes, either as raw longs or as strings built by formatSize. Other helpers format timestamps,
 * sum a directory tree, name the current weekday and check whether AutoTrasferService appears
 * among running services. isPathChange is a shared LiveData that callers can observe or post to.
 */
package auto.move.to.sd.card.quick.transfer.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.lifecycle.MutableLiveData;

import auto.move.to.sd.card.quick.transfer.Services.AutoTrasferService;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class App_Utils {
    public static final int STORAGE_REQUEST_CODE = 100;
    public static final int MANAGE_EXTERNAl_REQUEST_CODE = 101;
    public static String APK = "apk";
    public static String AUDIO = "audio";
    public static String VIDEO = "video";
    public static String IMAGE = "image";
    public static String DOCUMENT = "document";
    public static String OTHER = "other";
    public static String EXTERNALSTORAGE = "externalstorage";
    public static String INTERNALSTORAGE = "internalstorage";
    public static String SCHUDLE_TASK_TAG = "mySchudleTaskTag";
    public static MutableLiveData<Boolean> isPathChange = new MutableLiveData<>();
    private static final String TAG = "App_Utils";
    private static final String ERROR = "0";
    /**
     * Cached roots stay null until the first getter call fills them; an empty value is resolved
     * again on the next call because TextUtils.isEmpty treats it like null.
     */
    public static String APP_INTERNAL_STORAGE_PATH;
    public static String APP_SD_CARD_PATH;

    public static String getInternalStorage() {
        if (!TextUtils.isEmpty(APP_INTERNAL_STORAGE_PATH)) {
            return APP_INTERNAL_STORAGE_PATH;
        }
        return APP_INTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSdCardPathStorage(Context mContext) {
        if (!TextUtils.isEmpty(APP_SD_CARD_PATH)) {
            return APP_SD_CARD_PATH;
        }
        return APP_SD_CARD_PATH = Sd_Card_Path.getSDdir(mContext);
    }
    /**
     * Builds a StatFs for the chosen root and multiplies block count by block size in double
     * arithmetic, then truncates to long before formatting. Any exception from StatFs, such as a
     * path that does not exist, yields the fixed text instead of a size.
     */
    public static String getTotalExternalMemorySize(Context mContext, Boolean isSdCard) {
        File path = null;
        if (isSdCard) {
            path = new File(getSdCardPathStorage(mContext));
        } else {
            path = new File(getInternalStorage());
        }
        try {
            StatFs stat = new StatFs(path.getPath());
            double blockSize = stat.getBlockSizeLong();
            double totalBlocks = stat.getBlockCountLong();
            return formatSize((long) (totalBlocks * blockSize));
        } catch (Exception ex) {
            return "No Memory Card Found";
        }
    }
    /**
     * Same path choice as above, but it multiplies available blocks, so the string reports free
     * space on that volume.
     */
    public static String getUsedMemorySize(Context mContext, Boolean isSdCard) {
        File path = null;
        if (isSdCard) {
            path = new File(getSdCardPathStorage(mContext));
        } else {
            path = new File(getInternalStorage());
        }
        try {
            StatFs stat = new StatFs(path.getPath());
            double blockSize = stat.getBlockSizeLong();
            double availableBlocks = stat.getAvailableBlocksLong();
            return formatSize((long) (availableBlocks * blockSize));
        } catch (Exception ex) {
            return "No Memory Card Found";
        }
    }

    /**
     * Long-valued form of the total size for arithmetic such as percentages. It returns 0 when
     * StatFs fails, so callers that divide by it must handle zero.
     */
    public static long getTotalExternalMemorySizeDouble(Context mContext, Boolean isSdCard) {
        File path = null;
        if (isSdCard) {
            path = new File(getSdCardPathStorage(mContext));
        } else {
            path = new File(getInternalStorage());
        }
        long totalExternalSize = 0;
        try {
            StatFs stat = new StatFs(path.getPath());
            long totalBlocks = stat.getBlockCountLong();
            long blockSize = stat.getBlockSizeLong();
            totalExternalSize = totalBlocks * blockSize;
        } catch (Exception ex) {
            return 0;
        }
        return totalExternalSize;
    }

    /**
     * Returns free bytes as available blocks times block size, or 0 if StatFs throws.
     */
    public static long getUsedMemorySizeDouble(Context mContext, Boolean isSdCard) {
        File path = null;
        if (isSdCard) {
            path = new File(getSdCardPathStorage(mContext));
        } else {
            path = new File(getInternalStorage());
        }
        long availableSize = 0;
        try {
            StatFs stat = new StatFs(path.getPath());
            long availableBlocks = stat.getAvailableBlocksLong();
            long blockSize = stat.getBlockSizeLong();
            availableSize = availableBlocks * blockSize;
        } catch (Exception ex) {
            return availableSize;
        }
        return availableSize;
    }

    public static String formatSize(long size) {
        // Zero and negative sizes return early because log10 is undefined there.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the floor of log base 1024 and picks the unit. For 1536 bytes the ratio
        // is about 1.06, so the group is 1, 1536/1024 = 1.5 and the result is "1.5 KB". The
        // pattern keeps one optional decimal and grouping commas.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Renders epoch milliseconds as day, abbreviated month name and four-digit year.
     */
    public static String getDateTime(long milli) {
        return DateFormat.format("dd-MMM-yyyy", new Date(milli)).toString();
    }

    public static String getTime(long milli) {
        // Twelve-hour clock with an AM/PM marker; the spaces around the colon and the trailing
        // space are part of the output.
        return DateFormat.format("hh : mm a ", new Date(milli)).toString();
    }

    /**
     * Recursively adds file lengths down the tree, so a directory counts only as the sum of its
     * children. A plain file passed as dir returns 0 because listFiles gives null.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // unreadable directories report no children
        if (files == null) {
            return size;
        }
        for (File file : files) {
            size += file.isFile() ? file.length() : getFolderSize(file);
        }
        return size;
    }

    /**
     * Checks whether size bytes fit in the target volume's free space. It is true only when size
     * is strictly below available blocks times block size, so an exact fit returns false. Any
     * StatFs failure also returns false.
     */
    public static Boolean isSend(long size, Boolean isSdCard, Context mContext) {
        File path = null;
        if (isSdCard) {
            path = new File(getSdCardPathStorage(mContext));
        } else {
            path = new File(getInternalStorage());
        }
        try {
            StatFs stat = new StatFs(path.getPath());
            double blockSize = stat.getBlockSizeLong();
            double availableBlocks = stat.getAvailableBlocksLong();
            if (size < (availableBlocks * blockSize)) {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    public static String getToday() {
        Calendar calendar = Calendar.getInstance();
        String day = "";
        // Reads the current moment from a default Calendar and maps the weekday to a fixed English
        // name whatever the locale.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = "Sunday";
                break;
            case Calendar.MONDAY:
                day = "Monday";
                break;
            case Calendar.TUESDAY:
                day = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                day = "Wednesday";
                break;
            case Calendar.THURSDAY:
                day = "Thursday";
                break;
            case Calendar.FRIDAY:
                day = "Friday";
                break;
            case Calendar.SATURDAY:
                day = "Saturday";
                break;
        }
        return day;
    }

    /**
     * Scans the services ActivityManager reports and matches on the fully qualified class name of
     * AutoTrasferService. On newer Android releases getRunningServices may list only the caller's
     * own services.
     */
    public static boolean isMyServiceRunning(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AutoTrasferService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
