package auto.move.to.sd.card.quick.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/** What Android itself would provide to the app, done for Robolectric (the app's host here). */
public final class Host {
    private Host() {}

    /** The primary volume is listed, the package owns its uid, and the user has granted all-files access. */
    public static void grantAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Binder.getCallingUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    /** As grantAllFilesAccess, but the user has not allowed all-files access. */
    public static void withholdAllFilesAccess() {
        grantAllFilesAccess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Binder.getCallingUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
    }

    /**
     * A removable volume (the SD card), listed by Context.getExternalFilesDirs after the primary
     * one; call after grantAllFilesAccess, with @Config(shadows = Host.Volumes.class). Returns its root.
     */
    public static File mountSdCard() {
        File root = ShadowEnvironment.addExternalDir(
                RuntimeEnvironment.getTempDirectory().create("1234-5678").toString());
        ShadowEnvironment.setExternalStorageRemovable(root, true);
        return root;
    }

    /** The free space StatFs reports for the volume at root, in whole 4 KiB blocks. */
    public static void freeSpace(File root, long bytes) {
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(root, blocks * 2, blocks, blocks);
    }

    /** The folder-tree picker's (ACTION_OPEN_DOCUMENT_TREE) answer: the whole removable volume at root. */
    public static Intent pickedTree(File root) {
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", root.getName() + ":");
        return new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }

    /**
     * The media scanner reports each path scanned, as Android does once it has indexed it (the
     * media index stand-in reads the files itself). Use with @Config(shadows = Host.MediaScanner.class).
     */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (callback != null) {
                    callback.onScanCompleted(path, null);
                }
            }
        }
    }

    /**
     * Context.getExternalFilesDirs as Android answers it: the app's folder on each volume listed
     * (ShadowEnvironment.addExternalDir), primary first, the first being getExternalFilesDir.
     * Robolectric's own lists one folder only, whatever volumes there are.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Volumes extends ShadowContextImpl {
        @RealObject
        Context context;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File[] dirs = ReflectionHelpers.callStaticMethod(Environment.class, "buildExternalStorageAppFilesDirs",
                    ClassParameter.from(String.class, context.getPackageName()));
            for (int i = 0; i < dirs.length; i++) {
                dirs[i] = type == null ? dirs[i] : new File(dirs[i], type);
                dirs[i].mkdirs();
            }
            return dirs;
        }

        @Implementation
        @Override
        protected File getExternalFilesDir(String type) {
            File[] dirs = getExternalFilesDirs(type);
            return dirs.length == 0 ? super.getExternalFilesDir(type) : dirs[0];
        }

        /** Robolectric's own reset for the shadow this replaces (its preferences cache). */
        @Resetter
        public static void reset() {
            ShadowContextImpl.reset();
        }
    }
}
