package auto.move.to.sd.card.quick.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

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
}
