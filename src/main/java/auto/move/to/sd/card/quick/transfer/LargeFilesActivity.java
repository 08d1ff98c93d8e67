/*
 * Shows the user's large files of one kind (image, video, audio or document), picked by the
 * "filetypes" intent extra, by observing the matching ActivityMainViewModel LiveData and feeding
 * each emitted path list to AdapterLargeFiles. Selection changes arrive as local broadcasts that
 * show or hide the bottom action bar and the details button. Copy and move open a destination
 * chooser and finish in onActivityResult under request code 102, which resolves a target folder
 * and starts a FileOperation task; delete starts its task directly. When FileOperation reports
 * back through refreshAfterData, the selection is cleared and the list is observed again after a
 * one second delay. On Android 10, writing to the SD card first needs a persisted tree URI,
 * obtained under request code 700 and saved in the "saved url" preferences.
 */
package auto.move.to.sd.card.quick.transfer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.Adapter.AdapterLargeFiles;
import auto.move.to.sd.card.quick.transfer.Common.AppCompany_const;
import auto.move.to.sd.card.quick.transfer.Common.PrefManager;
import auto.move.to.sd.card.quick.transfer.ModelFile.ActivityMainViewModel;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.FileOperation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements FileOperation.OperationDone so the copy, move and delete tasks can call
 * refreshAfterData on this activity when they finish.
 */
public class LargeFilesActivity extends AppCompatActivity implements FileOperation.OperationDone {
    /**
     * Paths of the currently selected files. It is static, so it is shared by every instance and
     * reachable by name from other classes. This activity only reads it, as the input for copy,
     * move, delete and details.
     */
    public static ArrayList<String> selectLargeFiles = new ArrayList<>();
    ActivityMainViewModel activityMainViewModel;
    AdapterLargeFiles adapterLargeFiles;
    /**
     * Taken from the "filetypes" extra. It picks both the first LiveData observed and the one
     * observed again after each operation.
     */
    String fileType;
    ImageView imgNoData;
    PrefManager prefManager;
    RecyclerView rvLargeData;
    AppCompatTextView txtTitle;
    RelativeLayout layout;

    /**
     * Editor for the "saved url" preferences, used only to store the Android 10 SD card tree URI.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;

    Toolbar toolbar;
    FileOperation fileOperation;
    ConstraintLayout bottomLargeMenu;
    LinearLayout largeBottomHolder;
    ImageView imgCopy, imgDetails, imgMove, imgDelete;
    Handler handler;

    TextView txtinfo;

    /**
     * True means copy and false means move. Each button sets it before opening the chooser, and
     * onActivityResult reads it when the destination comes back.
     */
    Boolean isCopy = false;
    /**
     * Holds a loaded interstitial. It is null before loading, after a failed load and after the ad
     * has been shown, and onBackPressed uses that null to decide whether to finish at once.
     */
    InterstitialAd mInterstitialAd;

    /**
     * The empty list handed to the adapter at creation. It keeps the no-data image visible until
     * the first LiveData emission replaces the contents.
     */
    ArrayList<String> largeDataList = new ArrayList<>();

    /**
     * Loads one interstitial asynchronously. The ad is only kept if the load succeeds, so a back
     * press before the load completes just finishes the activity.
     */
    void LoadAD() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AppCompany_const.INTRESTITIAL_AD_PUB_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        // The callbacks attach to the loaded ad, so every later show of it reports
                        // through them.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                // Closing the ad is what ends the activity after a back press that
                                // showed it.
                                finish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the ad as soon as it is displayed means each loaded ad
                                // is shown at most once.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_files);

        this.toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefManager = new PrefManager(this);
        layout = findViewById(R.id.adView);

        // Ads are loaded only when the PrefManager flag is false and the AdMob switch is on.
        // Otherwise the ad container stays empty and back presses finish directly.
        if (!prefManager.getvalue()) {
            if (AppCompany_const.isActive_adMob) {
                LoadAD();
                // A medium-rectangle banner is built in code and added to the RelativeLayout with
                // id adView, then its request is started.
                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(AppCompany_const.RECTANGLE_BANNER_AD_PUB_ID);
                layout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }

        // Private preferences file whose "external_tree_uri" key records the SD card tree granted
        // on Android 10.
        sharedPreferences = getSharedPreferences("saved url", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        txtTitle = findViewById(R.id.txtTitle);
        rvLargeData = findViewById(R.id.rvLargeData);
        imgNoData = findViewById(R.id.imgNoData);

        bottomLargeMenu = findViewById(R.id.bottomLargeMenu);
        largeBottomHolder = findViewById(R.id.largeBottomHolder);

        imgCopy = bottomLargeMenu.findViewById(R.id.img_copy);
        imgDetails = bottomLargeMenu.findViewById(R.id.img_details);
        txtinfo = bottomLargeMenu.findViewById(R.id.txtinfo);
        imgMove = bottomLargeMenu.findViewById(R.id.img_move);
        imgDelete = bottomLargeMenu.findViewById(R.id.img_delete);

        // The ViewModel is scoped to this activity, so its LiveData outlives configuration
        // changes.
        activityMainViewModel = ViewModelProviders.of(this).get(ActivityMainViewModel.class);

        // These three actions are the only selection signals this screen reacts to. See the
        // receiver for what each one toggles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SELECTED_LARGE_DATA");
        filter.addAction("DESELECTED_LARGE_DATA");
        filter.addAction("UNSELECTED");

        // From Android O onward, registerReceiver takes an explicit export flag. Older releases
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // The activity is passed both as the Context and as the OperationDone callback.
        fileOperation = new FileOperation(this, this);

        // The extra must be present, because a null here fails at toUpperCase and at the equals
        // checks below.
        fileType = getIntent().getStringExtra("filetypes");

        adapterLargeFiles = new AdapterLargeFiles(largeDataList, getApplicationContext());
        // This starting type is only a default. Each observer sets its own type before pushing a
        // new list.
        adapterLargeFiles.setFiletype(App_Utils.IMAGE);

        txtTitle.setText(fileType.toUpperCase());
        rvLargeData.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvLargeData.setAdapter(adapterLargeFiles);
        // Runs on the still-empty list, so the placeholder is visible while the first scan is
        // pending.
        setImage(largeDataList);
        // A value matching none of the four constants observes nothing, and the screen stays on
        // the placeholder.
        if (fileType.equals(App_Utils.IMAGE)) {
            getLargeImage();
        } else if (fileType.equals(App_Utils.VIDEO)) {
            getLargeVideo();
        } else if (fileType.equals(App_Utils.AUDIO)) {
            getLargeAudio();
        } else if (fileType.equals(App_Utils.DOCUMENT)) {
            getOtherFiles();
        }

        imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click with nothing selected does nothing. Otherwise it marks the operation as
                // a copy and asks for a destination.
                if (selectLargeFiles.size() != 0) {
                    isCopy = true;
                    openDailog();
                }
            }
        });

        imgMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectLargeFiles.size() != 0) {
                    isCopy = false;
                    openDailog();
                }
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectLargeFiles.size() != 0) {
                    // Delete needs no destination, so the task starts straight away on the shared
                    // selection.
                    fileOperation.new deleteData(selectLargeFiles).execute();
                }
            }
        });

        imgDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details are only shown for exactly one selected file. With two or more, the
                // click is ignored.
                if (selectLargeFiles.size() != 0) {
                    if (selectLargeFiles.size() == 1) {
                        openDetailsDailog();
                    }
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(this.receiver);
    }

    /**
     * Each call adds a new observer bound to this activity's lifecycle. LiveData delivers its
     * current value right away if it already has one, and then every later emission.
     */
    public void getLargeImage() {
        activityMainViewModel.getLargeImage().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> list) {
                // The file type is set before the list so the adapter binds the new rows with the
                // matching kind.
                adapterLargeFiles.setFiletype(App_Utils.IMAGE);
                adapterLargeFiles.updateImageList(list);
                setImage(list);
            }
        });
    }

    public void getLargeAudio() {
        activityMainViewModel.getLargeAudio().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> list) {
                adapterLargeFiles.setFiletype(App_Utils.AUDIO);
                adapterLargeFiles.updateImageList(list);
                setImage(list);
            }
        });
    }

    public void getLargeVideo() {
        activityMainViewModel.getLargeVideo().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> list) {
                // Logs only the number of paths received.
                Log.e("TAG", "onScanCompleted: " + list.size());
                adapterLargeFiles.setFiletype(App_Utils.VIDEO);
                adapterLargeFiles.updateImageList(list);
                setImage(list);
            }
        });
    }

    public void getOtherFiles() {
        activityMainViewModel.getOtherFile().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> list) {
                Log.e("TAG", "onScanCompleted: " + list.size());
                adapterLargeFiles.setFiletype(App_Utils.DOCUMENT);
                adapterLargeFiles.updateImageList(list);
                setImage(list);
            }
        });
    }


    /**
     * Builds and shows a dialog for the first, and by the caller's check only, selected path.
     */
    public void openDetailsDailog() {

        final Dialog dialog = new Dialog(LargeFilesActivity.this);
        // FEATURE_NO_TITLE must be requested before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_file_information);

        final File file = new File(selectLargeFiles.get(0));

        TextView txtPath = dialog.findViewById(R.id.txt_path1);
        TextView txtName = dialog.findViewById(R.id.txtname1);
        TextView txtSize = dialog.findViewById(R.id.txt_size1);
        TextView txtLastModified = dialog.findViewById(R.id.txt_last_modified1);
        TextView txtOk = dialog.findViewById(R.id.txt_ok);


        // Selecting the view is what lets a marquee ellipsize, if the layout sets one, scroll the
        // long path.
        txtPath.setSelected(true);

        txtName.setText(":  " + file.getName());
        txtPath.setText(":  " + file.getAbsolutePath());

        // The file length is read off the UI thread and posted back with runOnUiThread, so the
        // size field is filled in a moment after the dialog appears.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String size = App_Utils.formatSize(file.length());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtSize.setText(":  " + size);
                    }
                });
            }
        });
        thread.start();

        // The last-modified time is read on the UI thread, unlike the size.
        txtLastModified.setText(":  " + App_Utils.getDateTime(file.lastModified()));

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Toggles only the empty-state image, VISIBLE for a zero-size list and GONE otherwise. The
     * adapter contents are handled by the callers.
     */
    public void setImage(ArrayList<String> list) {
        if (list.size() == 0) {
            imgNoData.setVisibility(View.VISIBLE);
        } else {
            imgNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Bottom sheet that lets the user choose internal storage or the SD card as the copy or move
     * destination.
     */
    public void openDailog() {

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
        bottomSheetDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(R.layout.dialog_user_select);
        LinearLayout lin_in_storage = bottomSheetDialog.findViewById(R.id.lin_in_storage);
        LinearLayout lin_sd_storage = bottomSheetDialog.findViewById(R.id.lin_sd_storage);

        // The SD card row is hidden when App_Utils reports no SD card path (null or empty).
        if (TextUtils.isEmpty(App_Utils.getSdCardPathStorage(getApplicationContext()))) {
            lin_sd_storage.setVisibility(View.GONE);
        } else {
            lin_sd_storage.setVisibility(View.VISIBLE);
        }

        lin_in_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 25 and below, the system tree picker is used. On newer releases,
                // SelectionPathActivity opens rooted at internal storage. Both report under
                // request code 102.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    bottomSheetDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                    startActivityForResult(intent, 102);
                } else {
                    startActivityForResult(new Intent(getApplicationContext(), SelectionPathActivity.class).putExtra("pathforselection", App_Utils.getInternalStorage()), 102);
                    bottomSheetDialog.dismiss();
                }
            }
        });

        lin_sd_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    bottomSheetDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                    startActivityForResult(intent, 102);
                } else {
                    // Only on API 29, a missing saved tree URI first sends the user to the folder
                    // picker under code 700. That result reopens SelectionPathActivity for the SD
                    // card once a valid root is granted.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        if (sharedPreferences.getString("external_tree_uri", "").equals("")) {
                            bottomSheetDialog.dismiss();
                            permissionOpenDocumentTree(LargeFilesActivity.this, App_Utils.getInternalStorage(), 700);
                            return;
                        }
                    }
                    startActivityForResult(new Intent(getApplicationContext(), SelectionPathActivity.class).putExtra("pathforselection", App_Utils.getSdCardPathStorage(getApplicationContext())), 102);
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Reacts to selection broadcasts. SELECTED and DESELECTED show or hide the whole bottom bar,
     * and UNSELECTED re-checks whether the details action applies.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "SELECTED_LARGE_DATA":
                    largeBottomHolder.setVisibility(View.VISIBLE);
                    break;
                case "DESELECTED_LARGE_DATA":
                    largeBottomHolder.setVisibility(View.GONE);
                    break;
                // The details icon and its label are shown only when exactly one file remains
                // selected, matching the click check in onCreate.
                case "UNSELECTED":
                    if (selectLargeFiles.size() == 1) {
                        imgDetails.setVisibility(View.VISIBLE);
                        txtinfo.setVisibility(View.VISIBLE);
                    } else {
                        imgDetails.setVisibility(View.GONE);
                        txtinfo.setVisibility(View.GONE);
                    }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 102 carries the chosen destination for a pending copy or move.
        if (requestCode == 102) {
            // Any result but RESULT_OK, such as a cancelled picker, drops the current
            // selection instead of copying or moving.
            if (resultCode == RESULT_OK) {
                File targetFile;
                // On API 25 and below, the tree URI path is mapped back to a file path. For
                // example, "/tree/primary:Music" splits into ["/tree/primary", "Music"] and
                // becomes internal storage plus "/Music".
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Uri uri = data.getData();

                    // String.split drops trailing empty strings, so a root path ending in ":"
                    // yields one element and maps to the storage root itself.
                    String[] lastPath = Objects.requireNonNull(uri.getPath()).split(":");

                    for (int i = 0; i < lastPath.length; i++) {
                        Log.e("TAG", "onActivityResult: " + lastPath[i] + " <==>  path:=  " + uri.getPath());
                    }
                    String localpath = "";
                    // Any tree URI path without "/primary:" is treated as lying on the SD card.
                    if (uri.getPath().contains("/primary:")) {
                        localpath = App_Utils.getInternalStorage() + (lastPath.length > 1 ? File.separator + lastPath[1] : localpath);
                    } else {
                        localpath = App_Utils.getSdCardPathStorage(getApplicationContext()) + (lastPath.length > 1 ? File.separator + lastPath[1] : localpath);
                    }
                    targetFile = new File(localpath);
                } else {
                    // Newer releases get the destination as the "despath" extra from
                    // SelectionPathActivity.
                    Bundle extras = data.getExtras();
                    targetFile = new File(extras.getString("despath"));
                }
                Log.e("TAG", "onActivityResult: " + targetFile);
                // The same shared selection goes to the task, with isCopy deciding between copy
                // and move.
                fileOperation.new copyMoveSelectedData(targetFile, isCopy, selectLargeFiles).execute();
            } else {
                adapterLargeFiles.allClearSelect();
            }
        }
        // Request code 700 returns the tree the user granted for SD card access, and it is acted
        // on only on API 29.
        if (requestCode == 700 && data != null) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                Uri treeUri = data.getData();
                // The tree must be the root of a non-primary external storage volume. Any other
                // folder is refused with a toast and nothing is saved.
                if (checkIfSDCardRoot(treeUri)) {
                    grantUriPermission(getPackageName(), treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Taking a persistable grant keeps write access after the process restarts.
                    // Without it, the saved URI string would not be usable later.
                    getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // The stored string is what openDailog and isExternalSDCardRootSelected test
                    // for emptiness, so they skip the picker from then on.
                    editor.putString("external_tree_uri", treeUri.toString());
                    editor.apply();
                    // The pending copy or move continues straight into SD card path selection
                    // under code 102.
                    startActivityForResult(new Intent(getApplicationContext(), SelectionPathActivity.class).putExtra("pathforselection", App_Utils.getSdCardPathStorage(getApplicationContext())), 102);
                } else {
                    Toasty.error(getApplicationContext(), "Please select Root of SD Card", Toast.LENGTH_SHORT, true).show();
                }
            }
        }
    }

    /**
     * Called when a FileOperation task completes. It clears the selection and resets the copy
     * flag, then re-observes the current file type's LiveData after 1000 ms.
     */
    @Override
    public void refreshAfterData() {
        adapterLargeFiles.allClearSelect();
        isCopy = null;
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fileType.equals(App_Utils.IMAGE)) {
                    getLargeImage();
                } else if (fileType.equals(App_Utils.VIDEO)) {
                    getLargeVideo();
                } else if (fileType.equals(App_Utils.AUDIO)) {
                    getLargeAudio();
                } else if (fileType.equals(App_Utils.DOCUMENT)) {
                    getOtherFiles();
                }
            }
        }, 1000);
    }

    public final void permissionOpenDocumentTree(Context context, String filePath, int requestCode) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // The initial-location hint is skipped for a null or empty path, and the picker then
            // opens at its default location.
            if (filePath != null && filePath.length() != 0) {
                Uri uri = getInitialUri(context, filePath);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            }
            try {
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.setType("*/*");
            // In this fallback, getInitialUri runs with no guard on filePath, so it needs a
            // non-null path.
            Uri uri = getInitialUri(context, filePath);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Builds a URI for the picker's initial location. From Android N, a plain path becomes a
     * FileProvider content URI; below N, it becomes a file URI. Text already containing the
     * matching scheme is parsed as is, and path must not be null.
     */
    public static Uri getInitialUri(Context context, String path) {
        Uri folderUri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!path.contains("content://")) {
                folderUri = getProviderUri(context, path);
            } else {
                folderUri = Uri.parse(path);
            }
        } else {
            if (!path.contains("file://")) {
                folderUri = Uri.fromFile(new File(path));
            } else {
                folderUri = Uri.parse(path);
            }
        }
        return folderUri;
    }

    public static Uri getProviderUri(Context mContext, String path) {
        if (path != null) {
            try {
                // FileProvider throws for files outside its configured roots. That case falls back
                // to a plain file URI, and a null path returns null.
                return FileProvider.getUriForFile(mContext, "auto.move.to.sd.card.quick.transfer.provider", new File(path));
            } catch (Exception e) {
                e.printStackTrace();
                return Uri.fromFile(new File(path));
            }
        } else {
            return null;
        }
    }

    /**
     * True only for a tree from the external storage provider whose document id is a bare volume
     * root and is not the primary volume.
     */
    private static boolean checkIfSDCardRoot(Uri treeUri) {
        return isExternalStorageDocument(treeUri) //The root of SDCard is an Document provided by ExternalStorageProvider
                && isRootUri(treeUri) && !isInternalStorage(treeUri);
    }

    /**
     * Tree document ids have the form volume, colon, relative path. A root like "primary:" ends
     * with ":", while "primary:Download" does not.
     */
    private static boolean isRootUri(Uri treeUri) {
        String lastPathSegment = DocumentsContract.getTreeDocumentId(treeUri);
        return lastPathSegment.endsWith(":");
    }

    /**
     * The primary volume's ids contain "primary", which separates internal storage from removable
     * volumes.
     */
    public static boolean isInternalStorage(Uri uri) {
        return isExternalStorageDocument(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    /**
     * Compares the authority with the Android external storage documents provider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Returns true on every release except API 29 with no saved tree URI. In that case it launches
     * the folder picker under code 700 and returns false.
     */
    public boolean isExternalSDCardRootSelected() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (sharedPreferences.getString("external_tree_uri", "").equals("")) {
                permissionOpenDocumentTree(LargeFilesActivity.this, App_Utils.getInternalStorage(), 700);
                return false;
            }
        }
        return true;
    }


    /**
     * Paints an opaque rounded rectangle the size of the bitmap, then draws the bitmap with SRC_IN
     * so only pixels inside that shape keep their color. roundPx is the corner radius in pixels,
     * and only the fill color's full alpha matters to the result.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Up navigation goes through onBackPressed so the interstitial logic also applies to the
     * toolbar arrow.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * When an ad is loaded and the app process is at least STARTED, the ad is shown and its
     * dismiss callback finishes the activity. With no ad loaded, the activity finishes directly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mInterstitialAd != null) {
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                mInterstitialAd.show(this);
            }
        } else {
            finish();
        }
    }

}
