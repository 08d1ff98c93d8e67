/*
 * Scans the folder named by the intent's "storagePath" extra on a background thread and lists
 * every file whose content matches another file's. Each readable file is hashed with MD5 and
 * grouped by hash, and only groups of two or more reach the list. Selection is held in the static
 * seletedDuplicatePath list. Broadcast actions show or hide the bottom menu and the details icon.
 * Delete passes the selection to FileOperation, and refreshAfterData, the OperationDone callback,
 * removes those paths from the list. Ads load unless prefManager.getvalue() is true, and back
 * navigation shows a loaded interstitial whose dismissal finishes the activity.
 */
package auto.move.to.sd.card.quick.transfer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.Adapter.AdapterDuplicateFiles;
import auto.move.to.sd.card.quick.transfer.Common.AppCompany_const;
import auto.move.to.sd.card.quick.transfer.Common.PrefManager;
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
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DuplicateFilesActivity extends AppCompatActivity implements FileOperation.OperationDone {
    /**
     * Worker created by startScan, which onCreate always calls, so onDestroy can interrupt it.
     */
    Thread dupilcateThread;
    TextView txtScanFileName;
    ProgressBar loadData;
    TextView txtScan;
    RecyclerView rvDuplicate;
    /**
     * Paths of every file in a shared-hash group, in group order. The scan adds to it only through
     * runOnUiThread, and the adapter reads the same list.
     */
    ArrayList<String> duplicatePaths = new ArrayList<>();
    AdapterDuplicateFiles adapterDuplicateFiles;
    Toolbar toolbar;
    /**
     * Static, so every instance and any other class sees the same selection. startScan and
     * refreshAfterData empty it.
     */
    public static ArrayList<String> seletedDuplicatePath = new ArrayList<String>();
    FileOperation fileOperation;
    ConstraintLayout bottomMenu;
    ImageView imgCopy, imgDelete, imgDetails, imgMove;
    TextView txtcopy, txtmove, txtinfo;
    LinearLayout bottomMenuHolder;
    FirebaseAnalytics mFirebaseAnalytics;
    PrefManager prefManager;
    InterstitialAd mInterstitialAd;
    RelativeLayout layout;

    /**
     * Creates the one MD5 digest that the scan reuses for every file.
     */
    public DuplicateFilesActivity() {
        try {
            this.mdigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all files of a scan. digest() resets it after each file, and the catch in
     * findDuplicateFiles resets it after a failed read, so each hash covers one file only.
     */
    public MessageDigest mdigest;

    /**
     * Turns the screen width from pixels into dp, the unit the adaptive banner size expects. For
     * example, 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Loads the interstitial that onBackPressed may show. mInterstitialAd stays null until a load
     * succeeds.
     */
    void LoadAD() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AppCompany_const.INTRESTITIAL_AD_PUB_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "The ad was dismissed.");
                        // The activity closes only after the user dismisses the ad, so the back
                        // press completes after the ad.
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared once shown, so the same ad object is never shown twice.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves null, and onBackPressed then finishes without an ad.
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Sets up analytics, toolbar, ads, views and the receiver, then starts the scan. The receiver
     * is registered before startScan so that the DESELECTED broadcast startScan sends can reach
     * it.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_files);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putInt("AutoMoveOpenDuplicateFileScreenId", 7);
        mFirebaseAnalytics.logEvent("AutoMoveOpenDuplicateFileScreen", bundle);

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefManager = new PrefManager(this);
        layout = findViewById(R.id.adView);
        // Both banner and interstitial are skipped when getvalue() is true or AdMob is switched
        // off.
        if (!prefManager.getvalue()) {
            if (AppCompany_const.isActive_adMob) {
                LoadAD();

                AdView adView = new AdView(this);
                adView.setAdSize(getAdSize());
                adView.setAdUnitId(AppCompany_const.BANNER_AD_PUB_ID);
                layout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

        }

        rvDuplicate = findViewById(R.id.rvDuplicate);
        txtScanFileName = findViewById(R.id.txtScanFileName);
        loadData = findViewById(R.id.loadData);
        txtScan = findViewById(R.id.txtScan);
        bottomMenu = findViewById(R.id.bottom_menu);
        bottomMenuHolder = findViewById(R.id.bottom_menu_holder);
        imgCopy = bottomMenu.findViewById(R.id.img_copy);
        imgDetails = bottomMenu.findViewById(R.id.img_details);
        txtinfo = bottomMenu.findViewById(R.id.txtinfo);
        imgMove = bottomMenu.findViewById(R.id.img_move);
        imgDelete = bottomMenu.findViewById(R.id.img_delete);
        txtcopy = bottomMenu.findViewById(R.id.txtcopy);
        txtmove = bottomMenu.findViewById(R.id.txtmove);
        fileOperation = new FileOperation(this, this);

        // Three actions drive the bottom menu: SELECTED shows it, DESELECTED hides it, and
        // UNSELECTED_DUPLICATE toggles the details icon by selection size.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SELECTED_DUPLICATE_DATA");
        intentFilter.addAction("DESELECTED_DUPLICATE_DATA");
        intentFilter.addAction("UNSELECTED_DUPLICATE");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(duplicateReciver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(duplicateReciver, intentFilter);
        }
        // The adapter is built on duplicatePaths itself, so later additions and removals only need
        // notifyDataSetChanged.
        adapterDuplicateFiles = new AdapterDuplicateFiles(getApplicationContext(), duplicatePaths);
        rvDuplicate.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvDuplicate.setAdapter(adapterDuplicateFiles);

        startScan();
        // Copy and move are hidden, so delete and details are the only actions this screen offers.
        imgCopy.setVisibility(View.GONE);
        imgMove.setVisibility(View.GONE);
        txtcopy.setVisibility(View.GONE);
        txtmove.setVisibility(View.GONE);
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // An empty selection does nothing, so no dialog opens with nothing to delete.
                if (seletedDuplicatePath.size() != 0) {
                    deleteDailog();
                }
            }
        });

        imgDetails.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Details open only when exactly one file is selected, because the dialog reads
                // index 0 alone.
                if (seletedDuplicatePath.size() != 0) {
                    if (seletedDuplicatePath.size() == 1) {
                        openDetailsDailog();
                    }
                }
            }
        });
    }

    /**
     * Reacts to selection broadcasts by changing view visibility only, never the selection list
     * itself.
     */
    private final BroadcastReceiver duplicateReciver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.e("TAG", "onReceive: " + seletedDuplicatePath.size());
            switch (action) {
                case "SELECTED_DUPLICATE_DATA":
                    bottomMenuHolder.setVisibility(View.VISIBLE);
                    break;
                case "DESELECTED_DUPLICATE_DATA":
                    bottomMenuHolder.setVisibility(View.GONE);
                    break;
                case "UNSELECTED_DUPLICATE":
                    // The details icon and its label show only for a selection of exactly one, the
                    // same condition the details click handler checks.
                    if (seletedDuplicatePath.size() == 1) {
                        imgDetails.setVisibility(View.VISIBLE);
                        txtinfo.setVisibility(View.VISIBLE);
                    } else {
                        imgDetails.setVisibility(View.GONE);
                        txtinfo.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Unregisters the receiver that onCreate registered, so no broadcast reaches views of a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(duplicateReciver);
        // A scan still running stops at its next file.
        dupilcateThread.interrupt();
    }

    /**
     * Shows name, path, size and last-modified time for the single selected file.
     */
    public void openDetailsDailog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_file_information);
        File file = new File(seletedDuplicatePath.get(0));

        TextView txtPath = dialog.findViewById(R.id.txt_path1);
        TextView txtName = dialog.findViewById(R.id.txtname1);
        TextView txtSize = dialog.findViewById(R.id.txt_size1);
        TextView txtlastMod = dialog.findViewById(R.id.txt_last_modified1);
        TextView txtOk = dialog.findViewById(R.id.txt_ok);
        txtPath.setSelected(true);
        txtName.setText(":  " + file.getName());

        txtPath.setText(":  " + file.getAbsolutePath());


        // The size is formatted off the main thread and posted back. The other fields are set
        // directly, so the size may appear a moment later.
        new Thread(new Runnable() {

            public void run() {

                final String formatSize = App_Utils.formatSize(file.length());

                runOnUiThread(new Runnable() {

                    public void run() {
                        txtSize.setText(":  " + formatSize);
                    }
                });
            }
        }).start();
        txtlastMod.setText(":  " + App_Utils.getDateTime(file.lastModified()));

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Groups files under the folder by their MD5 hash, recursing into visible subfolders
    public void findDuplicateFiles(Map<String, List<String>> duplicates, File folder) {
        // The filter drops any entry named "Android" at every depth, every hidden entry, and every
        // entry whose length is zero, so empty files never form a duplicate group.
        File[] files = folder.listFiles(new FileFilter() {


            public boolean accept(File pathname) {
                return !pathname.getName().equals("Android") && pathname.length() > 0 && !pathname.isHidden();
            }
        });
        // listFiles returns null when a folder can't be listed; that folder is skipped.
        if (files == null) {
            return;
        }
        for (final File file : files) {
            // The interrupt check runs before each entry, so a cancelled scan stops within one
            // file.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if (file.isDirectory() && !file.isHidden()) {
                findDuplicateFiles(duplicates, file);
            } else {
                try {
                    // Each file name is posted to the main thread because views may only be
                    // touched there.
                    runOnUiThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.N)

                        public void run() {
                            txtScanFileName.setText("Scan Files : = " + file.getName());
                        }
                    });

                    // Reads in 1024-byte chunks and feeds only the nread bytes each read returns,
                    // so a short last chunk adds no stale bytes to the hash.
                    try (FileInputStream fis = new FileInputStream(file)) {
                        byte[] dataBytes = new byte[1024];

                        int nread = 0;
                        while ((nread = fis.read(dataBytes)) != -1) {
                            mdigest.update(dataBytes, 0, nread);
                        }
                    }
                    // digest() finishes the hash and resets the shared digest, ready for the next
                    // file.
                    byte[] mbytes = mdigest.digest();
                    StringBuilder sb = new StringBuilder();
                    for (byte mbyte : mbytes) {
                        // Adding 0x100 forces three hex digits and substring(1) drops the leading
                        // 1, giving two zero-padded digits per byte. Byte 0x0a gives 266, "10a",
                        // then "0a". Byte 0xff gives 511, "1ff", then "ff".
                        sb.append(Integer.toString((mbyte & 0xff) + 0x100, 16).substring(1));
                    }
                    Log.e("TAG", "run: " + sb.toString());
                    // The hex string keys the map, and each file's path is appended to the list
                    // for its hash, so equal contents collect under one key.
                    List<String> found = duplicates.get(sb.toString());
                    if (found == null) {
                        found = new LinkedList<String>();
                    }
                    found.add(file.getAbsolutePath());
                    duplicates.put(sb.toString(), found);
                } catch (Exception e) {
                    // A file that can't be read is skipped. The digest is reset so that what was
                    // read of it does not count towards the next file.
                    mdigest.reset();
                    Log.e("TAG", "cannot read file " + file.getAbsolutePath(), e);
                }
            }
        }

    }


    /**
     * Resets the selection and hides the bottom menu, shows the progress bar, then runs the
     * hashing on dupilcateThread.
     */
    public void startScan() {
        seletedDuplicatePath.clear();
        sendBroadcast(new Intent("DESELECTED_DUPLICATE_DATA"));
        loadData.setVisibility(View.VISIBLE);
        txtScan.setVisibility(View.GONE);
        txtScanFileName.setText("Scanning.....");
        dupilcateThread = new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.N)

            public void run() {
                // Expects the launching intent to carry a "storagePath" extra naming the folder to
                // scan.
                File dir = new File(getIntent().getStringExtra("storagePath"));
                Map<String, List<String>> duplicates = new HashMap<>();

                // A missing path or a path that is not a directory is scanned as empty, so the
                // scan completes with nothing found.
                if (!dir.isDirectory()) {
                    System.out.println("Supplied directory does not exist.");
                } else {
                    findDuplicateFiles(duplicates, dir);
                }

                // Map order comes from HashMap, so groups appear in no set order, though each
                // group's paths stay together.
                for (List<String> list : duplicates.values()) {
                    // Only hashes shared by two or more files count. Every path in the group, the
                    // first copy included, goes into duplicatePaths, on the main thread, where the
                    // adapter reads it.
                    if (list.size() > 1) {
                        for (String location : list) {
                            Log.e("TAG", "onCreate: " + location);


                        }
                        runOnUiThread(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.N)

                            public void run() {
                                duplicatePaths.addAll(list);
                                loadData.setVisibility(View.GONE);
                                txtScanFileName.setText("Scan Complete " + duplicatePaths.size() + " Data Found.");
                                adapterDuplicateFiles.notifyDataSetChanged();
                            }
                        });
                    }

                }
                // Posted once after every group, so it shows the final count, also when no file
                // was hashed.
                runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.N)

                    public void run() {
                        loadData.setVisibility(View.GONE);
                        txtScanFileName.setText("Scan Complete " + duplicatePaths.size() + " File Data Found.");
                        dupilcateThread.interrupt();
                    }
                });

            }
        });
        dupilcateThread.start();

    }


    /**
     * Asks for confirmation, then deletes every selected path in one FileOperation task.
     */
    public void deleteDailog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);
        TextView cancelBtn = dialog.findViewById(R.id.txt_cancel);
        TextView txtdelete = dialog.findViewById(R.id.txt_delete);


        txtdelete.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the task starts. The static selection list itself
                // is passed, so it must stay unchanged until refreshAfterData clears it.
                fileOperation.new deleteData(seletedDuplicatePath).execute();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Called when a FileOperation task reports completion. It hides the menu, drops the selected
     * paths from the displayed list, empties the selection and redraws.
     */
    @Override
    public void refreshAfterData() {
        sendBroadcast(new Intent("DESELECTED_DUPLICATE_DATA"));
        // Each path appears at most once in duplicatePaths, since a file lands in only one hash
        // group. Removing the first match is enough.
        for (int i = 0; i < seletedDuplicatePath.size(); i++) {
            if (duplicatePaths.contains(seletedDuplicatePath.get(i))) {
                duplicatePaths.remove(seletedDuplicatePath.get(i));
            }
        }
        seletedDuplicatePath.clear();
        adapterDuplicateFiles.notifyDataSetChanged();
    }

    /**
     * Scales both axes by one factor with a filtered matrix. For example, a 200×100 bitmap at
     * scale 0.5 becomes 100×50.
     */
    public static Bitmap zoom(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scale (zoom--> magnify, reduce) images
     *
     * @param bitmap The original Bitmap
     * @param x      Zoom coefficient in the X dimension, x <1: Reduce, x> 1: Magnify
     * @param y      Zoom in the Y dimension
     * @return new Bitmap
     */
    public static Bitmap zoom(Bitmap bitmap, float x, float y) {
        Matrix matrix = new Matrix();
        matrix.postScale(x, y);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Sends the toolbar's up arrow through onBackPressed, so it follows the same ad and finish
     * path as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * After the default back handling, a loaded interstitial is shown only when the process is at
     * least STARTED, and its dismiss callback then calls finish. Without a loaded ad the activity
     * finishes directly.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)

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
