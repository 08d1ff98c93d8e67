/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance. It exposes the
 * key names for the auto-move, scheduled-transfer and notification settings, along with typed save
 * and get helpers. The constructor opens the file and one editor that every save reuses; each save
 * applies at once, while reads go straight to the preferences object. The list of selected days is
 * stored as a Gson JSON string under its own key.
 */
package auto.move.to.sd.card.quick.transfer.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SP_Help {
    private static SP_Help sp_help;

    public SharedPreferences sharedpreferences;
    public SharedPreferences.Editor editor;

    /**
     * These public key strings are passed back as the keyname argument, so changing a value leaves
     * data saved under the old key unreachable.
     */
    public String chooseStorage = "choosestorage";
    public String storagePath = "storagepath";
    public String storagePathSelection = "storagepathselcetion";
    public String isAppFirstTimeQuickTranfer = "isappfirsttimequicktranfer";

    //auto move to service
    public String isAutoTrasferServiceOn = "isautotransferservice";
    public String autoTrasferSourceDir = "autotrasfersourcedir";
    public String autoTrasferDestDir = "autotrasferdestdir";
    public String autoTransferDocumentUri = "autotransferdocumenturi";

    //Schdule transfer service
    public String isSchduleTrasferServiceOn = "isschduletransferservice";
    public String schduleTrasferSourceDir = "schduletrasfersourcedir";
    public String schduleTrasferDestDir = "schduletrasferdestdir";
    public String schudleTransferTime = "schudletransfertime";
    public String schudleTransferDocumentUri = "schudletransferdocumenturi";
    public String schudleTransferRepetingTime = "schudletransferrepeatingtime";
    public String schudleTransferRepatingDay = "schudletransferrepeatingday";
    public String isDaily = "isDaily";

    //notification
    public String notificationID = "notificationid";
    public String notifaictionName = "notiname";


    Context context;

    public SP_Help(Context context) {
        this.context = context;
        getsharedprefreences(context);
        // getsharedprefreences caches its result, so this second call returns the same preferences
        // object, and the editor is created from it.
        getEditor(getsharedprefreences(context));

    }

    public static SP_Help getInstance(Context context) {
        // Only the first caller's context is used; later calls return the existing instance
        // whatever context they pass.
        if (sp_help == null) {
            sp_help = new SP_Help(context);
        }
        return sp_help;
    }

    public SharedPreferences getsharedprefreences(Context context) {
        if (sharedpreferences == null) {
            sharedpreferences = context.getSharedPreferences("auto.move.to.sd.card.quick.transfer.utils", Context.MODE_PRIVATE);
        }
        return sharedpreferences;
    }

    public SharedPreferences.Editor getEditor(SharedPreferences sharedpreferences) {
        // If the preferences are null, the editor keeps its previous value, which may be null.
        if (sharedpreferences != null)
            editor = sharedpreferences.edit();
        return editor;
    }

    public void saveStringInSp(String keyname, String value) {
        editor.putString(keyname, value);
        // apply updates memory at once and writes to disk in the background, so a read right after
        // a save already sees the new value.
        editor.apply();
    }

    public void saveBooleanInSp(String keyname, boolean value) {
        editor.putBoolean(keyname, value);
        editor.apply();
    }

    public void saveIntInSp(String keyname, Integer intvalue) {
        // The boxed Integer is unboxed here, so passing null throws NullPointerException; the same
        // holds for the Long helpers.
        editor.putInt(keyname, intvalue);
        editor.apply();
    }

    public void saveLongInSp(String keyname, Long longvalue) {
        editor.putLong(keyname, longvalue);
        editor.apply();
    }

    public Long getLongFromSp(String keyname, Long defvalue) {
        return sharedpreferences.getLong(keyname, defvalue);
    }

    public String getStringFromSp(String keyname, String defaultvalue) {
        return sharedpreferences.getString(keyname, defaultvalue);
    }

    public boolean getBooleanFromSp(String keyname, Boolean defaultvalue) {
        return sharedpreferences.getBoolean(keyname, defaultvalue);

    }

    public int getintFromSp(String keyname, int defaultvalue) {
        return sharedpreferences.getInt(keyname, defaultvalue);
    }


    //saving the selected days as JSON
    public void saveDaySelect(ArrayList<String> dayselcted) {
        // A list holding "Mon" and "Wed" is stored as the string ["Mon","Wed"].
        String json = new Gson().toJson(dayselcted);
        editor.putString("daySelcted", json);
        editor.apply();
    }

    //getting list of selected day
    public ArrayList<String> getDaySelect() {
        String json = sharedpreferences.getString("daySelcted", "");
        // Parsing into the raw ArrayList class gives no type check, but JSON strings come back as
        // String elements.
        return new Gson().fromJson(json, ArrayList.class);

    }
}
