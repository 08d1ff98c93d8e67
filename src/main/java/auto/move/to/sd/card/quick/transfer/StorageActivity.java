/*
 * Lists the contents of a storage folder and lets the user select entries to copy, move, delete or
 * inspect, or move a single entry to the other volume. onCreate reads the starting folder and
 * volume flags from the launching intent and records that folder in the view model as the root. It
 * then wires the bottom menu. Every listing goes through getStoragePath, which observes the view
 * model's data and passes it, sorted, to the adapter. Selection lives in the static seletedPath
 * list, which the menu buttons read and the broadcast receiver uses to show or hide the menu. Copy
 * and move first pick a destination with request code 102, and onActivityResult hands that folder
 * and the selection to FileOperation.
 */
package auto.move.to.sd.card.quick.transfer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.Adapter.AdapterStorageData;
import auto.move.to.sd.card.quick.transfer.Common.AppCompany_const;
import auto.move.to.sd.card.quick.transfer.Common.PrefManager;
import auto.move.to.sd.card.quick.transfer.Inter.AdapterItemClick;
import auto.move.to.sd.card.quick.transfer.ModelFile.ModelStorage;
import auto.move.to.sd.card.quick.transfer.ModelFile.StorageData;
import auto.move.to.sd.card.quick.transfer.ModelFile.StorageViewModel;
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
import com.google.firebase.analytics.FirebaseAnalytics;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class StorageActivity extends AppCompatActivity implements AdapterItemClick, FileOperation.OperationDone {

    /**
     * Absolute paths of the selected entries. Because the list is static, every instance of this
     * screen shares one list, and it outlives any single instance; each menu action and the
     * receiver decide what to do from its size.
     */
    public static ArrayList<String> seletedPath = new ArrayList<>();
    public String TAG = "ActivityStorage";
    TextView txtStorage, txtMovePath, txtStoragePath, txtAll, txtinfo;
    RecyclerView rvStorage;
    RelativeLayout layout;
    AdapterStorageData adapterStoageData;
    ArrayList<ModelStorage> modelStorages = new ArrayList<>();
    /**
     * Folder currently listed. It starts as the intent's "path" extra and is changed by itemClick
     * and by back navigation; getStoragePath turns it into storagePathFile, which onBackPressed
     * compares with the saved root.
     */
    String storagePath = null;
    File storagePathFile = null;
    ProgressBar loadData;
    ConstraintLayout bottomMenu;
    ImageView imgCopy, imgDetails, imgMove, imgDelete, imgNoData;
    ImageView imgBack, imgSelectAll;
    LinearLayout bottomMenuHolder;
    /**
     * isCopy is set by the copy and move buttons and read only when the destination comes back in
     * onActivityResult; isSdCard picks the destination label and the Movedata direction;
     * isFromQuickransfer is only handed to the adapter.
     */
    Boolean isCopy = false, isFromQuickransfer = false, isSdCard = false;
    StorageViewModel storageViewModel;
    FileOperation fileOperation;
    InterstitialAd mInterstitialAd;
    PrefManager prefManager;
    SharedPreferences sharedPreferences;
    String storageType;
    FirebaseAnalytics mFirebaseAnalytics;
    SharedPreferences.Editor editor;

    /**
     * Banner width in density-independent pixels: for example 1080 px at density 2.75 gives 392.7,
     * truncated to 392 dp, which the adaptive anchored size is then computed from.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Preloads one interstitial for leaving the screen. When the ad is dismissed the activity
     * finishes, so the ad shown by onBackPressed still ends the screen. The reference is cleared
     * once the ad is shown, and stays null if loading fails, in which case onBackPressed finishes
     * directly.
     */
    void LoadAD() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AppCompany_const.INTRESTITIAL_AD_PUB_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                mInterstitialAd = null;
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);

        // One analytics event is logged for each creation of this screen.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putInt("AutoMoveOpenStorageScreenId", 5);
        mFirebaseAnalytics.logEvent("AutoMoveOpenStorageScreen", bundle);

        prefManager = new PrefManager(this);

        layout = findViewById(R.id.adView);

        // Both the banner in the adView container and the preloaded interstitial are set up only
        // when prefManager.getvalue() is false and the ad switch in AppCompany_const is on;
        // otherwise mInterstitialAd stays null.
        if (!prefManager.getvalue() && AppCompany_const.isActive_adMob) {
            LoadAD();
            AdView adView = new AdView(this);
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            adView.setAdUnitId(AppCompany_const.BANNER_AD_PUB_ID);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


        // These preferences hold the granted folder-tree URIs under internal_tree_uri and
        // external_tree_uri; sendClick reads them and onActivityResult writes them through the
        // shared editor.
        sharedPreferences = getSharedPreferences("saved url", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        txtStorage = findViewById(R.id.txtStorage);
        txtMovePath = findViewById(R.id.txtMovePath);
        txtStoragePath = findViewById(R.id.txtStoragePath);
        rvStorage = findViewById(R.id.rvStorage);
        txtAll = findViewById(R.id.txtAll);
        imgSelectAll = findViewById(R.id.imgSelectAll);
        imgBack = findViewById(R.id.imgBack);
        loadData = findViewById(R.id.loadData);
        imgNoData = findViewById(R.id.imgNoData);
        bottomMenu = findViewById(R.id.bottom_menu);
        bottomMenuHolder = findViewById(R.id.bottom_menu_holder);
        imgCopy = bottomMenu.findViewById(R.id.img_copy);
        imgDetails = bottomMenu.findViewById(R.id.img_details);
        txtinfo = bottomMenu.findViewById(R.id.txtinfo);
        imgMove = bottomMenu.findViewById(R.id.img_move);
        imgDelete = bottomMenu.findViewById(R.id.img_delete);

        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as this activity instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SELECTED");
        intentFilter.addAction("DESELECTED");
        intentFilter.addAction("PATH_SELECT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        else registerReceiver(receiver, intentFilter);

        storageViewModel = ViewModelProviders.of(this).get(StorageViewModel.class);
        storagePath = getIntent().getStringExtra("path");
        isSdCard = getIntent().getBooleanExtra("issdcard", false);
        isFromQuickransfer = getIntent().getBooleanExtra("isFromQuickTransfer", false);
        fileOperation = new FileOperation(this, this);
        storageType = getIntent().getStringExtra("storage");
        txtStorage.setText(storageType);
        // The label names the other volume as the destination: browsing the SD card moves to
        // internal storage, and otherwise to the SD card.
        if (isSdCard)
            txtMovePath.setText("Destination Path : Internal Storage/Move to Sd Card");
        else
            txtMovePath.setText("Destination Path : Sd Card/Move to Sd Card");
        txtMovePath.setSelected(true);
        txtStoragePath.setSelected(true);

        // The starting folder is stored as the root; back navigation climbs parent folders until
        // the current path equals it, then leaves the screen.
        storageViewModel.saveStoragePath(storagePath);
        // The adapter starts with the empty modelStorages list, and this activity receives its
        // item callbacks; later listings replace its data through updateList.
        adapterStoageData = new AdapterStorageData(getApplicationContext(), modelStorages, this, isFromQuickransfer);
        rvStorage.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvStorage.setAdapter(adapterStoageData);

        imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy does nothing with an empty selection. isCopy must be set before the picker
                // opens because onActivityResult reads it when the destination returns.
                if (seletedPath.size() != 0) {
                    isCopy = true;
                    openStorageDailog();
                }
            }
        });
        imgMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as copy but with isCopy false, so copyMoveSelectedData moves the entries
                // instead.
                if (seletedPath.size() != 0) {
                    isCopy = false;
                    openStorageDailog();
                }
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation opens even with nothing selected; the delete button inside
                // checks the selection before doing anything.
                deleteDailog();
            }
        });

        imgDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details are shown only for exactly one selected entry, because openDetailsDailog
                // reads only the first path.
                if (seletedPath.size() != 0)
                    if (seletedPath.size() == 1)
                        openDetailsDailog();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow shares all the hardware back logic: clearing the
                // selection, going up a folder, or leaving.
                onBackPressed();
            }
        });

    }


    /**
     * Turns selection broadcasts into menu visibility. The details button and its label show only
     * for a single selection, and the bottom menu hides whenever seletedPath is empty.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "SELECTED":
                    bottomMenuHolder.setVisibility(View.VISIBLE);
                    txtAll.setVisibility(View.VISIBLE);
                    imgSelectAll.setVisibility(View.VISIBLE);
                    // For example, one selected path shows details, and three selected paths hide
                    // details but keep the copy, move and delete menu.
                    if (seletedPath.size() == 1) {
                        imgDetails.setVisibility(View.VISIBLE);
                        txtinfo.setVisibility(View.VISIBLE);
                    } else {
                        imgDetails.setVisibility(View.GONE);
                        txtinfo.setVisibility(View.GONE);
                    }
                    // This count check overrides the VISIBLE set at the start of the case, so a
                    // SELECTED broadcast with an empty list still hides the menu.
                    if (seletedPath.size() == 0) {
                        bottomMenuHolder.setVisibility(View.GONE);
                    } else {
                        bottomMenuHolder.setVisibility(View.VISIBLE);
                    }
                    break;
                // Deselection hides the menu and the select-all controls without looking at the
                // list.
                case "DESELECTED":
                    bottomMenuHolder.setVisibility(View.GONE);
                    txtAll.setVisibility(View.GONE);
                    imgSelectAll.setVisibility(View.GONE);
                    break;
                // Unlike SELECTED, this case leaves the select-all controls as they are and only
                // updates the details button and the menu.
                case "PATH_SELECT":
                    if (seletedPath.size() == 1) {
                        imgDetails.setVisibility(View.VISIBLE);
                        txtinfo.setVisibility(View.VISIBLE);
                    } else {
                        imgDetails.setVisibility(View.GONE);
                        txtinfo.setVisibility(View.GONE);
                    }
                    if (seletedPath.size() == 0) {
                        bottomMenuHolder.setVisibility(View.GONE);
                    } else {
                        bottomMenuHolder.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    };

    /**
     * Opening a folder shows the progress bar and sets the new path. The reload is posted 50 ms
     * later on a Handler bound to the calling thread's looper instead of running inline, so the
     * progress bar change can be drawn before the listing starts.
     */
    @Override
    public void itemClick(File file) {
        loadData.setVisibility(View.VISIBLE);
        storagePath = file.getAbsolutePath();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getStoragePath();
            }
        }, 50);
    }

    /**
     * Sending needs a stored tree URI for the other volume: external_tree_uri when browsing
     * internal storage (request 105), otherwise internal_tree_uri (request 700). If it is missing,
     * only the folder picker opens, starting at the SD card path; the entry is not sent on that
     * tap, and a later tap, once onActivityResult has saved the URI, reaches clickForSend.
     */
    @Override
    public void sendClick(File file) {
        if (storageType.equals("Internal Storage")) {
            String uri = sharedPreferences.getString("external_tree_uri", "");
            boolean isFirstTimeWithUri = TextUtils.isEmpty(uri) || uri.equals("");
            if (isFirstTimeWithUri) {
                permissionOpenDocumentTree(StorageActivity.this, App_Utils.getSdCardPathStorage(this), 105);
            } else {
                clickForSend(file);
            }
        } else {
            String uri = sharedPreferences.getString("internal_tree_uri", "");
            boolean isFirstTimeWithUri = TextUtils.isEmpty(uri) || uri.equals("");
            if (isFirstTimeWithUri) {
                permissionOpenDocumentTree(StorageActivity.this, App_Utils.getSdCardPathStorage(this), 700);
            } else {
                clickForSend(file);
            }
        }
    }

    /**
     * The selection is cleared before reloading so paths of entries just moved or deleted do not
     * stay selected against the new listing.
     */
    @Override
    public void refreshAfterData() {
        adapterStoageData.allClearSelect();
        getStoragePath();
    }

    /**
     * Shows name, path and modified time for the first selected path straight away. The size is
     * computed on a separate thread because dirSize walks the whole tree, then set on the UI
     * thread through runOnUiThread.
     */
    public void openDetailsDailog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_file_information);

        File file = new File(seletedPath.get(0));

        TextView txtPath = dialog.findViewById(R.id.txt_path1);
        TextView txtName = dialog.findViewById(R.id.txtname1);
        TextView txtSize1 = dialog.findViewById(R.id.txt_size1);
        TextView txtLastModified = dialog.findViewById(R.id.txt_last_modified1);
        TextView txtOk = dialog.findViewById(R.id.txt_ok);
        txtPath.setSelected(true);
        txtName.setText(":  " + file.getName());
        txtPath.setText(":  " + file.getAbsolutePath());
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Folders are summed recursively; plain files use their own length.
                long size = file.isDirectory() ? dirSize(file) : file.length();
                String formattedSize = App_Utils.formatSize(size);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtSize1.setText(":  " + formattedSize);
                    }
                });
            }
        });
        mThread.start();

        txtLastModified.setText(":  " + App_Utils.getDateTime(file.lastModified()));

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The listing reloads on every resume, including the return from the folder pickers and
     * SelectionPathActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        getStoragePath();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Explanation dialog shown once before the first send; it cannot be cancelled by back or
     * outside taps, so only the close icon dismisses it.
     */
    private void openPreviewDialog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_explanation);
        dialog.setCancelable(false);

        ImageView icClose = dialog.findViewById(R.id.icClose);

        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Lets the user pick the destination volume; the SD card option is hidden when no SD card path
     * is found. On API 25 and below both options open the system folder-tree picker; newer
     * versions open SelectionPathActivity at that volume's root. Both use request code 102, and
     * onActivityResult repeats the same API check to read the result, so the two branches must
     * stay in step.
     */
    public void openStorageDailog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
        bottomSheetDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(R.layout.dialog_user_select);

        LinearLayout linInStorage = bottomSheetDialog.findViewById(R.id.lin_in_storage);
        LinearLayout linSdStorage = bottomSheetDialog.findViewById(R.id.lin_sd_storage);

        if (TextUtils.isEmpty(App_Utils.getSdCardPathStorage(getApplicationContext())))
            linSdStorage.setVisibility(View.GONE);
        else
            linSdStorage.setVisibility(View.VISIBLE);

        linInStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    bottomSheetDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                    startActivityForResult(intent, 102);
                } else {
                    startActivityForResult(new Intent(getApplicationContext(), SelectionPathActivity.class)
                            .putExtra("pathforselection", App_Utils.getInternalStorage()), 102);
                    bottomSheetDialog.dismiss();
                }
            }
        });

        linSdStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    bottomSheetDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                    startActivityForResult(intent, 102);
                } else {
                    startActivityForResult(new Intent(getApplicationContext(), SelectionPathActivity.class)
                            .putExtra("pathforselection", App_Utils.getSdCardPathStorage(getApplicationContext())), 102);
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }


    /**
     * Confirms before deleting. The dialog is dismissed first, then deleteData runs only if
     * something is still selected.
     */
    public void deleteDailog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);


        TextView txtCancel = dialog.findViewById(R.id.txt_cancel);
        TextView txtDelete = dialog.findViewById(R.id.txt_delete);
        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (seletedPath.size() != 0) {
                    fileOperation.new deleteData(seletedPath).execute();
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Total bytes of all plain files under dir, recursing into subfolders; folders add nothing
     * themselves. A missing dir gives 0, and a folder whose listFiles returns null adds 0. For
     * example, a.txt of 100 bytes plus sub/b.txt of 50 bytes gives 150.
     */
    public long dirSize(File dir) {
        if (dir.exists()) {
            long result = 0;

            File[] fileList = dir.listFiles();

            if (fileList != null)
                for (int i = 0; i < fileList.length; i++) {
                    // Recursive call if it's a directory
                    if (fileList[i].isDirectory()) {
                        result += dirSize(fileList[i]);
                    } else {
                        // Sum the file size in bytes
                        result += fileList[i].length();
                    }
                }
            return result; // return the file size
        }
        return 0;
    }

    /**
     * The first call ever only shows the explanation dialog and clears the flag, so nothing is
     * moved on that tap. Later calls check free space on the other volume (!isSdCard) before
     * starting Movedata, or show a warning.
     */
    public void clickForSend(File file) {
        boolean isFirstTime = storageViewModel.getSp_help().getBooleanFromSp(storageViewModel.getSp_help().isAppFirstTimeQuickTranfer, true);
        if (isFirstTime) {
            openPreviewDialog();
            storageViewModel.getSp_help().saveBooleanInSp(storageViewModel.getSp_help().isAppFirstTimeQuickTranfer, false);
        } else {

            if (file.isDirectory()) {
                // Free space on the other volume is checked before moving. A folder is measured with
                // getFolderSize, a single file with its length, and a failed check only shows a warning.
                if (App_Utils.isSend(App_Utils.getFolderSize(file), !isSdCard, getApplicationContext())) {
                    // isSdCard tells Movedata which volume the entry is leaving.
                    fileOperation.new Movedata(file, isSdCard).execute();
                } else {
                    Toasty.warning(getApplicationContext(), "No Space Available", Toast.LENGTH_SHORT, true).show();
                }
            } else {
                if (App_Utils.isSend(file.length(), !isSdCard, getApplicationContext())) {
                    fileOperation.new Movedata(file, isSdCard).execute();
                } else {
                    Toasty.warning(getApplicationContext(), "No Space Available", Toast.LENGTH_SHORT, true).show();
                }
            }
        }
    }

    /**
     * Rebuilds storagePathFile from storagePath, updates the path label, and observes the view
     * model's listing. Each update hides the progress bar, passes the data to the adapter and
     * shows the empty-folder image when the list is empty. If the folder does not exist, nothing
     * is loaded and the list keeps its earlier contents.
     */
    public void getStoragePath() {

        storagePathFile = new File(storagePath);

        txtStoragePath.setText("Current Path : " + storagePathFile.getAbsolutePath());

        if (storagePathFile != null && storagePathFile.exists()) {
            storageViewModel.loadStorageData(storagePathFile).observe(StorageActivity.this, new Observer<StorageData>() {
                @Override
                public void onChanged(StorageData storageData) {
                    loadData.setVisibility(View.GONE);
                    if (storageData.getData() != null) {
                        updateAdapterData(storageData.getData());
                    }
                    if (storageData.getData().isEmpty()) {
                        imgNoData.setVisibility(View.VISIBLE);
                    } else {
                        imgNoData.setVisibility(View.GONE);
                    }
                }
            }
            );

        }

    }

    /**
     * The list is sorted in place with ModelStorage.AtoZ before it reaches the adapter; if sorting
     * throws, the trace is printed and the list is passed on in its earlier order.
     */
    public void updateAdapterData(ArrayList<ModelStorage> list) {
        try {
            Collections.sort(list, ModelStorage.AtoZ);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adapterStoageData != null)
            adapterStoageData.updateList(list);
    }

    /**
     * Three results arrive here: 700 and 105 return a granted folder tree, saved under
     * internal_tree_uri and external_tree_uri; 102 returns the copy or move destination.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 700 && data != null) {
            Uri treeUri = data.getData();
            if (treeUri != null) {
                DocumentFile mDocFile = DocumentFile.fromTreeUri(StorageActivity.this, treeUri);
                grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Taking the persistable grant keeps access to the tree after the app restarts, so
                // sendClick finds the saved URI and skips the picker.
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mDocFile.getUri();
                editor.putString("internal_tree_uri", treeUri.toString());
                editor.apply();
            }
        }

        if (requestCode == 105 && data != null) {
            Uri treeUri = data.getData();
            if (treeUri != null) {
                DocumentFile mDocFile = DocumentFile.fromTreeUri(StorageActivity.this, treeUri);
                grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mDocFile.getUri();
                editor.putString("external_tree_uri", treeUri.toString());
                editor.apply();
            }
        }

        // Any result other than RESULT_OK, such as a cancelled picker, clears the selection
        // instead of copying.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                File targetFile;
                // The picker returns a tree URI whose path is split on ':'. For example
                // "/tree/primary:DCIM/Camera" gives ["/tree/primary", "DCIM/Camera"] and resolves
                // under internal storage to "…/DCIM/Camera". "/tree/primary:" splits to one
                // element because Java drops the trailing empty string, so it resolves to the
                // volume root. Any path without "/primary:" is resolved under the SD card root.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Uri uri = data.getData();
                    String[] list = uri.getPath().split(":");
                    for (int i = 0; i < list.length; i++) {
                        Log.e("TAG", "onActivityResult: " + list[i] + " <==>  path:=  " + uri.getPath());
                    }

                    String despath;
                    if (uri.getPath().contains("/primary:")) {
                        despath = App_Utils.getInternalStorage() + (list.length > 1 ? File.separator + list[1] : "");
                    } else {
                        despath = App_Utils.getSdCardPathStorage(getApplicationContext()) + (list.length > 1 ? File.separator + list[1] : "");
                    }
                    targetFile = new File(despath);
                } else {
                    // SelectionPathActivity returns the chosen folder as the "despath" extra.
                    targetFile = new File(data.getExtras().getString("despath"));
                }
                // The whole current selection is copied or moved into targetFile, depending on
                // which menu button set isCopy.
                fileOperation.new copyMoveSelectedData(targetFile, isCopy, seletedPath).execute();
            } else {
                adapterStoageData.allClearSelect();
            }
        }
    }

    /**
     * Selects every entry through the adapter and switches the select-all icon to its selected
     * image.
     */
    public void allClick(View view) {
        if (adapterStoageData != null) {
            adapterStoageData.allSelcted();
        }
        imgSelectAll.setImageResource(R.drawable.select);
    }

    public final void permissionOpenDocumentTree(Context context, String path, int request) {
        try {
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            if (path != null && path.length() != 0)
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, getUri(context, path));
            try {
                startActivityForResult(intent, request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            //not able open above normal to open sd card
            e.printStackTrace();
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.setType("*/*");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, getUri(context, path));
            startActivityForResult(intent, request);

        }
    }

    public static Uri getUri(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!path.contains("content://")) {
                return getFileProviderUri(context, path);
            } else {
                return Uri.parse(path);
            }
        } else {
            if (!path.contains("file://")) {
                return Uri.fromFile(new File(path));
            } else {
                return Uri.parse(path);
            }
        }
    }

    /**
     * Null gives null. If FileProvider cannot map the path, for example one outside its configured
     * roots, which makes getUriForFile throw IllegalArgumentException, a plain file URI is
     * returned instead.
     */
    public static Uri getFileProviderUri(final Context context, final String path) {
        if(path==null) return null;
        try {
            return FileProvider.getUriForFile(context, "auto.move.to.sd.card.quick.transfer.provider", new File(path));
        }
        catch (Exception e) {
            e.printStackTrace();
            return Uri.fromFile(new File(path));
        }
    }


    /**
     * Back first clears any selection. With nothing selected, it goes up one folder until the
     * saved root is reached, and at the root it leaves the screen, showing the interstitial when
     * one is loaded.
     */
    @Override
    public void onBackPressed() {
        if (seletedPath.size() > 0)
            adapterStoageData.allClearSelect();
        else {
            if (storagePathFile.getAbsolutePath().equals(storageViewModel.getStoragePath())) {
                super.onBackPressed();
                if (mInterstitialAd != null) {
                    // The ad is shown only while the app process is at least STARTED, meaning
                    // visible; its dismiss callback then calls finish.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        mInterstitialAd.show(this);
                    }
                } else {
                    finish();
                }
            } else {
                // Going up one level, for example from /storage/emulated/0/DCIM/Camera to
                // /storage/emulated/0/DCIM, and listing it.
                storagePath = storagePathFile.getParentFile().getAbsolutePath();
                getStoragePath();
            }
        }
    }

    /**
     * Joins the arrays in order into one new array. At least one array is required, since
     * arrays[0] supplies the runtime type through Arrays.copyOf. For example, {a, b} and {c} give
     * length 3, copyOf yields [a, b, null], and c is copied in at offset 2.
     */
    @SafeVarargs
    public static <T> T[] combine(T[]... arrays) {
        int length = 0;
        for (T[] array : arrays)
            length += array.length;

        T[] result = Arrays.copyOf(arrays[0], length);
        int offset = arrays[0].length;

        for (int i = 1, len = arrays.length; i < len; ++i) {
            T[] array = arrays[i];
            // The result's element type is that of the first array, so copying in an element of an
            // incompatible type throws ArrayStoreException.
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }

        return result;
    }
}
