package auto.move.to.sd.card.quick.transfer;

import android.app.Application;
import android.content.Context;

/**
 * The Application named in the manifest. It keeps the application context so code without a
 * Context of its own, such as AutoTrasferService's helpers, can reach it.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }
}
