package auto.move.to.sd.card.quick.transfer.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Premium state: getvalue() is true when premium (no ads) was bought. Nothing in the app sells
 * it or writes the flag, so it stays false and the ads path stays in force. The flag is the
 * boolean "ispremium" in the preferences file "prefmanager"; only test code writes it.
 */
public class PrefManager {
    SharedPreferences sharedPreferences;

    public PrefManager(Context context) {
        sharedPreferences = context.getSharedPreferences("prefmanager", Context.MODE_PRIVATE);
    }

    public boolean getvalue() {
        return sharedPreferences.getBoolean("ispremium", false);
    }
}
