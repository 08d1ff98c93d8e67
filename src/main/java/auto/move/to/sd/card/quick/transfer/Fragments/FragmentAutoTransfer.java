/*
 * Lets the user pick a source and a destination folder for automatic transfer, and turn
 * AutoTrasferService on or off with a switch. Tapping either path label records in isFrom which
 * one is being set, then opens a bottom sheet offering internal storage or, when present, the SD
 * card. The chosen option launches a folder picker whose kind depends on the Android version.
 * onActivityResult turns the picker's answer into an absolute path, rejects storage roots, stores
 * the path through SP_Help and restarts the service if it should run. The switch flag, both paths
 * and the last picked tree URI live in SP_Help, which the switch handler and the result handler
 * both read and write.
 */
package auto.move.to.sd.card.quick.transfer.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import auto.move.to.sd.card.quick.transfer.R;
import auto.move.to.sd.card.quick.transfer.SelectionPathActivity;
import auto.move.to.sd.card.quick.transfer.Services.AutoTrasferService;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.Objects;

public class FragmentAutoTransfer extends Fragment implements CompoundButton.OnCheckedChangeListener{
    SwitchCompat switchCompat;
    TextView txtFrom,txtTo;
    /**
     * Separate preferences file used only by the Android Q result branch, which keeps each picked
     * tree URI under its own key there.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    SP_Help sp_help;
    /**
     * Which label the next picker result belongs to: true for source, false for destination. The
     * label clicks set it just before openDailog, and onActivityResult reads it. As a plain field
     * it starts as true on a newly created fragment.
     */
    Boolean isFrom=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so it is ready before onViewCreated restores the switch and the paths from
        // it.
        sp_help = SP_Help.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_auto_transfer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sharedPreferences = getActivity().getSharedPreferences("saved url", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();


        switchCompat=view.findViewById(R.id.switchCompat);
        txtFrom=view.findViewById(R.id.txtFrom);
        txtTo=view.findViewById(R.id.txtTo);

        switchCompat.setClickable(true);
        txtFrom.setEnabled(true);
        txtTo.setEnabled(true);

        txtFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFrom = true;
                openDailog();
            }
        });
        txtTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFrom = false;
                openDailog();
            }
        });

        // The listener is attached before the saved state is restored. If the stored flag differs
        // from the switch's current state, setChecked calls onCheckedChanged, which saves the flag
        // again and starts or stops the service when both paths are stored.
        switchCompat.setOnCheckedChangeListener(this);

        boolean isServiceOn = sp_help.getBooleanFromSp(sp_help.isAutoTrasferServiceOn, false);
        switchCompat.setChecked(isServiceOn);
        // A missing or empty stored path shows a prompt instead. The prompt text is never saved,
        // since in this class only onActivityResult writes the path keys.
        if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferSourceDir,null))) {
            txtFrom.setText(sp_help.getStringFromSp(sp_help.autoTrasferSourceDir,null));
        } else {
            txtFrom.setText("Select Source Path");
        }
        if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferDestDir,null))) {
            txtTo.setText(sp_help.getStringFromSp(sp_help.autoTrasferDestDir,null));
        } else {
            txtTo.setText("Select Destination Path");
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 102 comes from the system tree picker on API 25 and lower, or from
        // SelectionPathActivity on other versions except Q. A cancelled pick leaves the labels and
        // the stored paths unchanged.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (isFrom) {
                File file = null;
                // On API 25 and lower the result is a document tree URI that must be mapped back
                // to a file path. Otherwise SelectionPathActivity returns the absolute path in the
                // "despath" extra.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Uri treeUri = data.getData();
                    // The source and destination picks share this key, so it holds whichever tree
                    // was chosen last.
                    sp_help.saveStringInSp(sp_help.autoTransferDocumentUri, String.valueOf(treeUri));
                    // takePersistableUriPermission keeps read and write access to the chosen tree
                    // after the app restarts, which the plain grant alone does not.
                    getContext().grantUriPermission(getContext().getPackageName(), treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getContext().getContentResolver().takePersistableUriPermission(treeUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    // A tree path looks like "/tree/primary:DCIM/Camera". Splitting on ":" gives
                    // ["/tree/primary", "DCIM/Camera"], and since the path contains "/primary:"
                    // the result is internal storage + "/DCIM/Camera"; any other volume maps onto
                    // the SD card path. Picking a volume root gives "/tree/primary:", whose split
                    // drops the trailing empty part, so the length is 1 and only the storage root
                    // is used.
                    String[] split = Objects.requireNonNull(treeUri.getPath()).split(":");
                    String filePath;
                    if (treeUri.getPath().contains("/primary:")) {
                        filePath = App_Utils.getInternalStorage() + (split.length > 1 ? File.separator + split[1] : "");
                    } else {
                        filePath = App_Utils.getSdCardPathStorage(getContext()) + (split.length > 1 ? File.separator + split[1] : "");
                    }
                    file = new File(filePath);
                } else {
                    file = new File(data.getExtras().getString("despath"));
                }

                // Whole-volume roots are refused with a toast and nothing is saved. The test is an
                // exact string comparison, so it matches only when the path equals the value
                // App_Utils returns.
                if (file.getAbsolutePath().equals(App_Utils.getInternalStorage()) || file.getAbsolutePath().equals
                        (App_Utils.getSdCardPathStorage(getContext()))) {
                    Toast.makeText(getContext(), "Not Select Root Path", Toast.LENGTH_SHORT).show();
                } else {
                    txtFrom.setText(file.getAbsolutePath());
                    sp_help.saveStringInSp(sp_help.autoTrasferSourceDir, file.getAbsolutePath());

                    // The service is stopped first and started again only when both paths are
                    // stored and the saved switch flag is on. It never keeps running after a path
                    // change unless those conditions hold.
                    getContext().stopService(new Intent(getContext(), AutoTrasferService.class));
                    if (TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferSourceDir,null))) {
                        Toasty.warning(getContext(), "Select Source Path", Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    // When only the source has been chosen so far, the flow ends here with a
                    // warning and the service stays stopped.
                    if (TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferDestDir,null))) {
                        Toasty.warning(getContext(), "Select Destination Path", Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    boolean isServiceOn = sp_help.getBooleanFromSp(sp_help.isAutoTrasferServiceOn, false);
                    if (isServiceOn) {
                        AutoTrasferService.startService(getContext());
                    }

                }
            } else {
                // Destination pick: same mapping, root check and restart order as the source
                // branch, but it writes autoTrasferDestDir and txtTo.
                File file1 = null;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Uri treeUri = data.getData();
                    sp_help.saveStringInSp(sp_help.autoTransferDocumentUri, String.valueOf(treeUri));
                    getContext().grantUriPermission(getContext().getPackageName(), treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getContext().getContentResolver().takePersistableUriPermission(treeUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    String[] split = Objects.requireNonNull(treeUri.getPath()).split(":");
                    String filePath;
                    if (treeUri.getPath().contains("/primary:")) {
                        filePath = App_Utils.getInternalStorage() + (split.length > 1 ? File.separator + split[1] : "");
                    } else {
                        filePath = App_Utils.getSdCardPathStorage(getContext()) + (split.length > 1 ? File.separator + split[1] : "");
                    }
                    file1 = new File(filePath);
                } else {
                    file1 = new File(data.getExtras().getString("despath"));
                }


                if (file1.getAbsolutePath().equals(App_Utils.getInternalStorage()) || file1.getAbsolutePath().equals
                        (App_Utils.getSdCardPathStorage(getContext()))) {
                    Toast.makeText(getContext(), "Not Select Root Path", Toast.LENGTH_SHORT).show();
                } else {
                    txtTo.setText(file1.getAbsolutePath());
                    sp_help.saveStringInSp(sp_help.autoTrasferDestDir, file1.getAbsolutePath());

                    getContext().stopService(new Intent(getContext(), AutoTrasferService.class));
                    // Mirror of the source case: after a destination pick the service stays
                    // stopped until a source path is also stored.
                    if (TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferSourceDir,null))) {
                        Toasty.warning(getContext(), "Select Source Path", Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    if (TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferDestDir,null))) {
                        Toasty.warning(getContext(), "Select Destination Path", Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    boolean isServiceOn = sp_help.getBooleanFromSp(sp_help.isAutoTrasferServiceOn, false);
                    if (isServiceOn) {
                        AutoTrasferService.startService(getContext());
                    }

                }
            }



        }
        // Handles the Q-only picker opened by permissionOpenDocumentTree with request 700. It
        // checks for non-null data instead of RESULT_OK.
        if (requestCode == 700 && data != null && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (isFrom) {
                File file = null;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    Uri treeUri = data.getData();
                    getActivity().grantUriPermission(getActivity().getPackageName(), treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // On Q the tree URI is also kept in the "saved url" preferences under a key
                    // per direction. There the source and destination trees do not overwrite each
                    // other, unlike in autoTransferDocumentUri.
                    editor.putString("auto_source_tree_uri", treeUri.toString());
                    editor.apply();
                    sp_help.saveStringInSp(sp_help.autoTransferDocumentUri, String.valueOf(treeUri));
                    // Same mapping as the request 102 branch: "/tree/1234-ABCD:Music" becomes the
                    // SD card path plus "/Music".
                    String[] split = Objects.requireNonNull(treeUri.getPath()).split(":");
                    String filePath;
                    if (treeUri.getPath().contains("/primary:")) {
                        filePath = App_Utils.getInternalStorage() + (split.length > 1 ? File.separator + split[1] : "");
                    } else {
                        filePath = App_Utils.getSdCardPathStorage(getContext()) + (split.length > 1 ? File.separator + split[1] : "");
                    }
                    file = new File(filePath);
                } else {
                    file = new File(data.getExtras().getString("despath"));
                }

                if (file.getAbsolutePath().equals(App_Utils.getInternalStorage()) || file.getAbsolutePath().equals
                        (App_Utils.getSdCardPathStorage(getContext()))) {
                    Toast.makeText(getContext(), "Not Select Root Path", Toast.LENGTH_SHORT).show();
                } else {
                    txtFrom.setText(file.getAbsolutePath());
                    sp_help.saveStringInSp(sp_help.autoTrasferSourceDir, file.getAbsolutePath());

                    getContext().stopService(new Intent(getContext(), AutoTrasferService.class));
                    if (TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferSourceDir,null))) {
                        Toasty.warning(getContext(), "Select Source Path", Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    if (TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferDestDir,null))) {
                        Toasty.warning(getContext(), "Select Destination Path", Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    boolean isServiceOn = sp_help.getBooleanFromSp(sp_help.isAutoTrasferServiceOn, false);
                    if (isServiceOn) {
                        AutoTrasferService.startService(getContext());
                    }

                }
            } else {
                File file1 = null;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    Uri treeUri = data.getData();
                    getActivity().grantUriPermission(getActivity().getPackageName(), treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Destination counterpart of the source tree URI key above.
                    editor.putString("auto_destination_tree_uri", treeUri.toString());
                    editor.apply();
                    sp_help.saveStringInSp(sp_help.autoTransferDocumentUri, String.valueOf(treeUri));
                    String[] split = Objects.requireNonNull(treeUri.getPath()).split(":");
                    String filePath;
                    if (treeUri.getPath().contains("/primary:")) {
                        filePath = App_Utils.getInternalStorage() + (split.length > 1 ? File.separator + split[1] : "");
                    } else {
                        filePath = App_Utils.getSdCardPathStorage(getContext()) + (split.length > 1 ? File.separator + split[1] : "");
                    }
                    file1 = new File(filePath);
                } else {
                    file1 = new File(data.getExtras().getString("despath"));
                }

                if (file1.getAbsolutePath().equals(App_Utils.getInternalStorage()) || file1.getAbsolutePath().equals
                        (App_Utils.getSdCardPathStorage(getContext()))) {
                    Toast.makeText(getContext(), "Not Select Root Path", Toast.LENGTH_SHORT).show();
                } else {
                    txtTo.setText(file1.getAbsolutePath());
                    sp_help.saveStringInSp(sp_help.autoTrasferDestDir, file1.getAbsolutePath());

                    // Same stop-then-conditional-restart order as the other branches.
                    getContext().stopService(new Intent(getContext(), AutoTrasferService.class));
                    if (TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferSourceDir,null))) {
                        Toasty.warning(getContext(), "Select Source Path", Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    if (TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferDestDir,null))) {
                        Toasty.warning(getContext(), "Select Destination Path", Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    boolean isServiceOn = sp_help.getBooleanFromSp(sp_help.isAutoTrasferServiceOn, false);
                    if (isServiceOn) {
                        AutoTrasferService.startService(getContext());
                    }

                }
            }

        }
    }



    /**
     * Shows a bottom sheet for choosing internal storage or the SD card, then launches the
     * version-specific picker. The result arrives in onActivityResult and is assigned to a label
     * by isFrom, which the caller sets first.
     */
    public void openDailog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.CustomBottomSheetDialogTheme);
        // requestFeature must run before setContentView, because a window feature cannot be
        // requested once content has been added.
        bottomSheetDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(R.layout.dialog_user_select);
        LinearLayout inStorage = bottomSheetDialog.findViewById(R.id.lin_in_storage);
        LinearLayout sdStorage = bottomSheetDialog.findViewById(R.id.lin_sd_storage);
        // The SD card option is hidden when App_Utils reports no SD card path, meaning a null or
        // empty string.
        if (TextUtils.isEmpty(App_Utils.getSdCardPathStorage(getContext()))) {
            sdStorage.setVisibility(View.GONE);
        } else {
            sdStorage.setVisibility(View.VISIBLE);
        }

        inStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 25 and lower both options open the same system tree picker with no start
                // location. The volume is chosen inside the picker, and onActivityResult tells
                // internal from SD by the "/primary:" marker.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    bottomSheetDialog.dismiss();
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra("android.content.extra.SHOW_ADVANCED", true), 102);
                }else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    bottomSheetDialog.dismiss();
                    permissionOpenDocumentTree(getActivity(), App_Utils.getInternalStorage(), 700);
                } else {
                    startActivityForResult(new Intent(getContext(), SelectionPathActivity.class).putExtra("pathforselection",
                            App_Utils.getInternalStorage()), 102);
                    bottomSheetDialog.dismiss();
                }
            }
        });
        sdStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    bottomSheetDialog.dismiss();
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra("android.content.extra.SHOW_ADVANCED", true), 102);
                }else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    bottomSheetDialog.dismiss();
                    permissionOpenDocumentTree(getActivity(), App_Utils.getSdCardPathStorage(getActivity()), 700);
                } else {
                    startActivityForResult(new Intent(getContext(), SelectionPathActivity.class).putExtra("pathforselection",
                            App_Utils.getSdCardPathStorage(getContext())), 102);
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }


    /**
     * The saved flag always follows the switch. If either path is missing, this only shows a
     * warning, and onActivityResult starts the service once both paths are picked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        sp_help.saveBooleanInSp(sp_help.isAutoTrasferServiceOn,isChecked);
        if (TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferSourceDir,null))) {
            Toasty.warning(getContext(), "Select Source Path", Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.autoTrasferDestDir,null))) {
            Toasty.warning(getContext(), "Select Destination Path", Toast.LENGTH_SHORT, true).show();
        } else {
            // With both paths stored, the switch directly starts or stops the service.
            if(isChecked){
                sp_help.saveBooleanInSp(sp_help.isAutoTrasferServiceOn,isChecked);
                AutoTrasferService.startService(getContext());
            }else{
                sp_help.saveBooleanInSp(sp_help.isAutoTrasferServiceOn,isChecked);
                getContext().stopService(new Intent(getContext(), AutoTrasferService.class));
            }
        }
    }

    public final void permissionOpenDocumentTree(Context context, String mainInitialUri, int mainRequestCodeType) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // EXTRA_INITIAL_URI is added only for a non-empty path; a null or empty path opens the
            // picker at its default location.
            if (mainInitialUri != null && mainInitialUri.length() != 0) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, getInitialUri(context, mainInitialUri));
            }
            try {
                startActivityForResult(intent, mainRequestCodeType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.setType("*/*");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, getInitialUri(context, mainInitialUri));
            startActivityForResult(intent, mainRequestCodeType);
        }
    }

    public static Uri getInitialUri(Context context, String path) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!path.contains("content://")) {
                uri = getProviderUri(context, path);
            } else {
                uri = Uri.parse(path);
            }
        } else if (!path.contains("file://")) {
            uri = Uri.fromFile(new File(path));
        } else {
            uri = Uri.parse(path);
        }
        return uri;
    }

    public static Uri getProviderUri(Context context, String path) {
        if (path == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, "auto.move.to.sd.card.quick.transfer.provider", new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return Uri.fromFile(new File(path));
        }
    }

    /**
     * True only for an external-storage tree whose document id ends in ":" and does not contain
     * "primary". For example, id "1234-ABCD:" gives true, while "primary:" and "1234-ABCD:DCIM"
     * give false.
     */
    private static boolean checkIfSDCardRoot(Uri uri) {
        return isExternalStorageDocument(uri) && isRootUri(uri) && !isInternalStorage(uri);
    }

    /**
     * getTreeDocumentId throws IllegalArgumentException for a URI that is not a tree URI, so
     * callers must pass a tree URI.
     */
    private static boolean isRootUri(Uri uri) {
        return DocumentsContract.getTreeDocumentId(uri).endsWith(":");
    }

    /**
     * Looks for "primary" anywhere in the tree document id, so this is a substring test, not an
     * exact volume comparison.
     */
    public static boolean isInternalStorage(Uri uri) {
        return isExternalStorageDocument(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    /**
     * Compares the authority only; a null authority gives false, because equals is called on the
     * constant.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Copies each int into a new Integer array of the same length. An empty input gives an empty
     * array, and a null input throws NullPointerException.
     */
    public static Integer[] toBoxed(int[] values) {
        Integer[] boxed = new Integer[values.length];
        for (int i = 0; i < boxed.length; i++) {
            boxed[i] = values[i];
        }
        return boxed;
    }

    /**
     * Unboxes each element, so a null element throws NullPointerException; an empty input gives an
     * empty array.
     */
    public static long[] toPrimitive(Long[] values) {
        long[] primitives = new long[values.length];
        for (int i = 0; i < primitives.length; i++) {
            primitives[i] = values[i];
        }
        return primitives;
    }

}
