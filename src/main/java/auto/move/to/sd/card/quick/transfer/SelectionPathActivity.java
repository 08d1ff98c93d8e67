/*
 * Lets the user browse folders starting from the path in the "pathforselection" extra, and returns
 * the folder currently shown as "despath" when txt_root is tapped. The view model keeps the
 * starting path and loads a folder's contents as LiveData. getStoragePath reloads the list
 * whenever storagePath changes: on item click, on back, after a folder is created, and on each
 * resume. Back climbs to the parent folder until the starting path is reached, and then cancels.
 * The create-folder dialog first tries java.io. On API 29 with no saved grant it asks for a
 * storage tree (request 700). Otherwise it creates the folders through the SAF tree URI saved in
 * the "saved url" preferences.
 */
package auto.move.to.sd.card.quick.transfer;

import android.app.Dialog;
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
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.Adapter.AdapterSelectionPath;
import auto.move.to.sd.card.quick.transfer.ModelFile.ModelStorage;
import auto.move.to.sd.card.quick.transfer.ModelFile.StorageData;
import auto.move.to.sd.card.quick.transfer.ModelFile.StorageViewModel;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionPathActivity extends AppCompatActivity {
    RecyclerView rvUserSelectionPath;
    StorageViewModel storageViewModel;
    AdapterSelectionPath adapterSelectionPath;
    /**
     * Starts empty and is handed to the adapter; later loads reach the adapter through updateList
     * rather than through this list.
     */
    ArrayList<ModelStorage> modelStorages = new ArrayList<>();
    /**
     * Current folder: it starts as the intent extra and is replaced on item click and on back,
     * each time followed by getStoragePath.
     */
    String storagePath = null;
    /**
     * File for the folder last passed to getStoragePath; back navigation and folder creation both
     * resolve against it rather than against storagePath.
     */
    File storagePathFile = null;
    Toolbar toolbar;
    LinearLayout linCreate;
    TextView txt_root;
    SharedPreferences.Editor editor;
    /**
     * Holds "external_tree_uri", the persisted SD card tree grant that onActivityResult writes and
     * the create dialog reads.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_path);
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        sharedPreferences = getSharedPreferences("saved url", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        rvUserSelectionPath = findViewById(R.id.rv_user_selection_path);
        linCreate = findViewById(R.id.linCreate);
        txt_root = findViewById(R.id.txt_root);
        storageViewModel = ViewModelProviders.of(this).get(StorageViewModel.class);
        storagePath = getIntent().getStringExtra("pathforselection");
        // Storing the starting path lets onBackPressed tell when the user has climbed back to
        // where they began.
        storageViewModel.saveStoragePathforSelection(storagePath);
        // The adapter is built here, before onResume triggers the first load, so updateAdapterData
        // finds a non-null adapter.
        setAdapter();
        linCreate.setOnClickListener(v -> {
            openCreateNewFolderDailog();
        });
        txt_root.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("despath", storagePath);
            setResult(RESULT_OK, intent);
            finish();
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the listing after returning from another screen,
        // such as the tree picker.
        getStoragePath();
    }

    public void updateAdapterData(ArrayList<ModelStorage> modelStorages) {
        if (adapterSelectionPath != null) {
            adapterSelectionPath.updateList(modelStorages);
        }
    }

    private void setAdapter() {
        adapterSelectionPath = new AdapterSelectionPath(SelectionPathActivity.this, modelStorages, file -> itemClick(file));
        rvUserSelectionPath.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvUserSelectionPath.setAdapter(adapterSelectionPath);
    }

    /**
     * The folder is loaded only if it exists; otherwise storagePathFile still changes, but the
     * list keeps its previous contents.
     */
    public void getStoragePath() {
        storagePathFile = new File(storagePath);
        if (storagePathFile.exists()) {
            storageViewModel.loadStorageFolder(storagePathFile).observe(this, new Observer<StorageData>() {
                @Override
                public void onChanged(StorageData storageData) {
                    // A null result is ignored, leaving the current list on screen.
                    if (storageData.getData() != null) {
                        updateAdapterData(storageData.getData());
                    }
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Compares path strings. For example, if the start is "/storage/emulated/0" and the user
        // is in ".../0/Music", one back press returns to ".../0" and the next one cancels.
        if (storagePath.equals(storageViewModel.getStoragePathforSelection())) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else {
            // Climbs one level from the last loaded folder, then reloads.
            storagePath = storagePathFile.getParentFile().getAbsolutePath();
            getStoragePath();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void itemClick(File folder) {
        storagePath = folder.getAbsolutePath();
        getStoragePath();
    }

    private void openCreateNewFolderDailog() {
        final Dialog dialog = new Dialog(SelectionPathActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_new_folder);
        TextView txtcreate = dialog.findViewById(R.id.txt_create);
        TextView txtcancel = dialog.findViewById(R.id.txt_cancel);
        EditText editText = dialog.findViewById(R.id.editnewfolder);
        txtcreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String foldename = editText.getText().toString().trim();
                if (TextUtils.isEmpty(foldename)) {
                    Toasty.warning(
                            getApplicationContext(),
                            "Please Enter Folder Name",
                            Toast.LENGTH_LONG, true).show();
                    return;
                } else {
                    // The name is resolved against the folder last loaded. mkdirs below also
                    // creates any missing parents, such as for "a/b".
                    File createfolder = new File(storagePathFile, foldename);
                    if (createfolder.exists()) {
                        Toasty.warning(
                                getApplicationContext(),
                                "Already Exists",
                                Toast.LENGTH_LONG, true).show();
                    } else if (createfolder.mkdirs()) {
                        Toasty.success(getApplicationContext(), "Folder Created", Toast.LENGTH_LONG, true).show();

                        getStoragePath();
                        dialog.dismiss();
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && sharedPreferences.getString("external_tree_uri", "").equals("")) {
                        permissionOpenDocumentTree(SelectionPathActivity.this, App_Utils.getInternalStorage(), 700);
                    } else {
                        DocumentFile created = null;
                        if (sharedPreferences.getString("external_tree_uri", "") != null) {
                            if (!sharedPreferences.getString("external_tree_uri", "").isEmpty()) {
                                DocumentFile df = DocumentFile.fromTreeUri(SelectionPathActivity.this, Uri.parse(sharedPreferences.getString("external_tree_uri", "")));
                                String sdCardPath = App_Utils.getSdCardPathStorage(SelectionPathActivity.this);
                                String toPath = null;
                                // The SD card prefix is stripped to get a path relative to the
                                // tree root. For example, "/storage/sd/Music/New" with sdCardPath
                                // "/storage/sd" gives "/Music/New". Outside the card, toPath stays
                                // null, createAllDirectories returns null, and "Folder Not
                                // Created" shows.
                                if (createfolder.getAbsolutePath().contains(sdCardPath))
                                    toPath = createfolder.getAbsolutePath().replace(sdCardPath, "");

                                created = createAllDirectories(createfolder,toPath,df);
                            }
                        }
                        // Only a folder made through the saved tree is reported as created. Without
                        // one, nothing was made: an error shows and the dialog stays open.
                        if (created != null) {
                            Toasty.success(getApplicationContext(), "Folder Created", Toast.LENGTH_LONG, true).show();

                            getStoragePath();
                            dialog.dismiss();
                        } else {
                            Toasty.error(getApplicationContext(), "Folder Not Created", Toast.LENGTH_LONG, true).show();
                        }
                    }
                }
            }
        });
        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 700 returns the tree grant asked for when a folder can't be made on API 29. An
        // SD card root is kept under "external_tree_uri", which the next Create then goes through.
        if (requestCode == 700 && data != null) {
            Uri treeUri = data.getData();
            // Only the root of a non-primary external storage volume is accepted; any other choice
            // saves nothing and shows an error.
            if (checkIfSDCardRoot(treeUri)) {
                // Taking a persistable grant keeps access to the tree after the app restarts, so
                // the saved URI string stays usable.
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                editor.putString("external_tree_uri", treeUri.toString());
                editor.apply();
            } else {
                Toasty.error(getApplicationContext(), "Please select Root of SD Card", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    /**
     * Opens the system tree picker for the given request code, optionally starting at the given
     * path.
     */
    public final void permissionOpenDocumentTree(Context context, String path, int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);


            // Optionally, specify a URI for the directory that should be opened in
            // the system file picker when it loads.
            if (path != null && !path.isEmpty()) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, toInitialUri(context, path));
            }


            try {
                // A failure to launch the picker is caught here, so it does not reach the fallback
                // below.
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            intent.setType("*/*");
            // Optionally, specify a URI for the directory that should be opened in
            // the system file picker when it loads.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, toInitialUri(context, path));

            startActivityForResult(intent, requestCode);
        }

    }


    public static Uri toInitialUri(Context context, String path) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!path.contains("content://")) {
                uri = getUriFromPath(context, path);

            } else {
                uri = Uri.parse(path);
            }
        } else {
            if (!path.contains("file://")) uri = Uri.fromFile(new File(path));
            else {
                uri = Uri.parse(path);
            }
        }
        return uri;
    }

    public static Uri getUriFromPath(Context context, String path) {
        String AUTHORITY = "auto.move.to.sd.card.quick.transfer.provider";
        Uri uri = null;
        if (path == null) return null;
        try {
            uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            uri = Uri.fromFile(new File(path));
        }

        return uri;
    }

    private static boolean checkIfSDCardRoot(Uri treeUri) {
        // Accepts only trees from the external storage provider whose document ID is a volume root
        // and is not the primary volume.
        return isExternalStorageDocument(treeUri) && isRootUri(treeUri) && !isInternalStorage(treeUri);
    }

    private static boolean isRootUri(Uri treeUri) {
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        // Tree document IDs take the form "volume:path". A root such as "primary:" ends with the
        // colon, while "primary:Music" does not.
        return documentId.endsWith(":");
    }

    public static boolean isInternalStorage(Uri uri) {
        // The "primary" volume is the device's internal shared storage, which is what separates it
        // from an SD card.
        return isExternalStorageDocument(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    // Walks the relative path below the tree root, creating each missing folder through SAF.
    public static DocumentFile createAllDirectories(File file, String toPath, DocumentFile df) {
        DocumentFile mainDir = null;
        String[] folders = {};
        if (file != null && df != null && toPath != null) {
            // A leading "/" makes the first element empty: "/Music/New" splits into ["", "Music",
            // "New"]. This is why the loop starts at index 1.
            folders = toPath.split("/");
        } else {
            return mainDir;
        }

        DocumentFile parentDf = df;
        // Each level reuses an existing folder of that name or creates it, and the deepest one is
        // returned. If there is no segment past index 0, null is returned.
        for (int i = 1; i < folders.length; i++) {
            mainDir = parentDf.findFile(folders[i]);
            if (mainDir == null) {
                mainDir = parentDf.createDirectory(folders[i]);
            }
            parentDf = mainDir;
        }

        return mainDir;
    }

    /**
     * Returns null when origin is not a List. Elements that are not Maps are dropped. Each entry
     * is copied into a new HashMap after Class.cast, which throws ClassCastException on a
     * mismatched key or value and lets nulls through.
     */
    public static <T, V> List<Map<T, V>> safeCastMapList(Object origin, Class<T> keyClass, Class<V> valueClass) {
        if (!(origin instanceof List)) {
            return null;
        }
        List<Map<T, V>> result = new ArrayList<>();
        for (Object o : (List<?>) origin) {
            if (o instanceof Map) {
                Map<T, V> map = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                    map.put(keyClass.cast(entry.getKey()), valueClass.cast(entry.getValue()));
                }
                result.add(map);
            }
        }
        return result;
    }
}
