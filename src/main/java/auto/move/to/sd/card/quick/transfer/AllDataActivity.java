/*
 * Shows device media grouped into folders for one kind of content, chosen by the intent's "mode"
 * extra: images, videos, audio, APKs or documents. onCreate sets up the toolbar and, when ads are
 * enabled, a banner and an interstitial, then getData picks the loader for the mode. Each loader
 * queries MediaStore on an RxJava IO thread and collapses the rows into one ModelFolder per
 * folder, after a leading "All" entry. On the main thread each folder is appended to the
 * horizontal folder strip (AdapterFolder over the shared modelFolders list) and, as a
 * FragmentGallary page, to the pager adapter. The pager gets its adapter only when the stream
 * ends, and folderclick and onPageSelected keep the strip and pager on the same index. Going back
 * clears FragmentGallary's shared selection and may show the interstitial, whose dismissal
 * finishes the screen.
 */
package auto.move.to.sd.card.quick.transfer;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import auto.move.to.sd.card.quick.transfer.Adapter.AdapterFolder;
import auto.move.to.sd.card.quick.transfer.Common.AppCompany_const;
import auto.move.to.sd.card.quick.transfer.Common.PrefManager;
import auto.move.to.sd.card.quick.transfer.Fragments.FragmentGallary;
import auto.move.to.sd.card.quick.transfer.ModelFile.ModelFolder;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements AdapterFolder.ChangeFolder so that a tap in the folder strip can move the pager
 * through folderclick.
 */
public class AllDataActivity extends AppCompatActivity implements AdapterFolder.ChangeFolder {

    /**
     * Holds the loaded interstitial. It is null until a load succeeds, after a failed load, and
     * once the ad has been shown, so onBackPressed only shows an ad that is ready, and each ad at
     * most once.
     */
    InterstitialAd mInterstitialAd;

    Toolbar toolbar;

    RecyclerView rvFolder;
    AppCompatTextView toolbar_text;
    AdapterFolder adapterFolder;
    /**
     * Shared by reference with AdapterFolder, so the strip grows by appending here and calling
     * notifyItemInserted. Its indexes match the pager pages because onNext appends a folder and
     * its page together.
     */
    ArrayList<ModelFolder> modelFolders;
    List<Fragment> childFragments = new ArrayList<>();

    PrefManager prefManager;
    RelativeLayout layout;
    /**
     * One of the App_Utils mode constants taken from the intent. It chooses the MediaStore query
     * in getData and is passed to every FragmentGallary page.
     */
    String mode;
    SP_Help sp_help;
    /**
     * Rebuilt by every setAdapter call, so each load fills a fresh, empty pager adapter that is
     * attached in that load's onComplete.
     */
    ViewPagerAdapterr adapter;
    ViewPager viewpagerData;
    TextView txtLoadingFolder;
    /**
     * Subscription of the most recent folder load, kept so onDestroy can dispose it. Each new load
     * overwrites it.
     */
    Disposable disposable;

    /**
     * Requests an interstitial asynchronously. The field stays null until onAdLoaded runs, so the
     * ad becomes ready some time after onCreate, not during it.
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
                        // Finishing here completes the back navigation that onBackPressed handed
                        // over to the ad.
                        finish();

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    // Clearing the reference once the ad is shown stops a second back press from
                    // showing the same ad again.
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });


            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // With no loaded ad, onBackPressed takes the plain finish path.
                mInterstitialAd = null;
            }
        });
    }




    /**
     * Converts the display width from pixels to density-independent pixels for the adaptive
     * banner. For example, 1080 px at density 2.75 gives 392.7, which the int cast truncates to
     * 392 dp.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_data);

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if the theme supplies no action bar, before the up arrow is
        // enabled.
        ActionBar ab = Objects.requireNonNull(getSupportActionBar());
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        prefManager = new PrefManager(this);
        layout = findViewById(R.id.adView);

        // Ads load only when the stored preference value is false and AdMob is switched on in
        // AppCompany_const. Otherwise neither ad is requested, and mInterstitialAd stays null for
        // the life of the screen.
        if (!(prefManager.getvalue())) {
            if (AppCompany_const.isActive_adMob) {
                LoadAD();

                // The banner is built in code and added to the adView container, with its width
                // taken from getAdSize.
                AdView adView = new AdView(this);
                adView.setAdSize(getAdSize());
                adView.setAdUnitId(AppCompany_const.BANNER_AD_PUB_ID);
                layout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);
            }

        }
        modelFolders = new ArrayList<>();

        sp_help = SP_Help.getInstance(getApplicationContext());

        // The extra must be present: the next uses call toUpperCase and equals on it with no null
        // check.
        mode = getIntent().getStringExtra("mode");

        toolbar_text = findViewById(R.id.toolbar_text);
        viewpagerData = findViewById(R.id.viewpagerData);
        rvFolder = findViewById(R.id.rvFolder);
        txtLoadingFolder = findViewById(R.id.txtLoadingFolder);

        toolbar_text.setText(mode.toUpperCase());

        // setAdapter runs here and again at the start of whichever loader getData picks. The
        // loader's call creates the adapters that receive the results.
        setAdapter();
        // Starts the asynchronous load. Results are posted to the main thread, so they are handled
        // only after onCreate returns.
        getData();
        viewpagerData.setClipToPadding(false);
        viewpagerData.setPadding(0, 0, 0, 0);


        // Page scaling comes from the transformer field below; false keeps the default child
        // drawing order.
        viewpagerData.setPageTransformer(false, transformer);

        viewpagerData.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("TAG", "onPageSelected: " + childFragments.size());
                // Keeps the pager on the selected page. The next two calls move the strip's
                // highlight to the same index and scroll the strip so that item is visible.
                viewpagerData.setCurrentItem(position);
                adapterFolder.setSelected(position);
                rvFolder.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // Scales pages down toward MIN_SCALE as they move away from the center.
    ViewPager.PageTransformer transformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(@NonNull View page, float position) {
            // maxTranslate works out to 0.5 for any nonzero width. At position 0 the else branch
            // gives fraction 1 and scale 1.0. At 0.25 it gives (0.5-0.25)/0.5 = 0.5 and scale 0.9.
            // At -0.25 the first branch gives (-0.25+1-0.5)/0.5 = 0.5, also scale 0.9. At -0.5 or
            // 0.5 the fraction is 0 and the scale is 0.8.
            ViewPager vp = (ViewPager) page.getParent();
            float w = vp.getWidth();
            float MAX_SCALE = 1.0f;
            float MIN_SCALE = 0.8f;
            float scale = MIN_SCALE;
            float maxTranslate = w / w / 2;
            // The test is true only for positions from maxTranslate - 1 to maxTranslate, here -0.5
            // to 0.5. Pages outside that range keep MIN_SCALE.
            if (position + 0.5f >= maxTranslate - 0.5f && position <= maxTranslate) {
                float fraction;
                if (position + 0.5f < maxTranslate) {
                    fraction = (position + 1f - maxTranslate) / 0.5f;
                } else {
                    fraction = (maxTranslate - position) / 0.5f;
                }
                scale = MIN_SCALE + fraction * (MAX_SCALE - MIN_SCALE);
            }
            page.setScaleX(scale);
            page.setScaleY(scale);

        }
    };

    public void setAdapter() {


        // Creates a new strip adapter over the existing modelFolders list and a new, empty pager
        // adapter. The pager adapter is not attached here; each loader's onComplete attaches it.
        adapterFolder = new AdapterFolder(getApplicationContext(), modelFolders, AllDataActivity.this);
        rvFolder.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        rvFolder.setAdapter(adapterFolder);
        adapter = new ViewPagerAdapterr(getSupportFragmentManager());

    }

    /**
     * Shows the loading text, then dispatches on mode to one loader, whose onComplete hides the
     * text again. A mode matching none of the five constants starts no load, so the text stays
     * visible.
     */
    public void getData() {
        txtLoadingFolder.setVisibility(View.VISIBLE);
        if (mode.equals(App_Utils.IMAGE)) {
            getImageFolder();
        } else if (mode.equals(App_Utils.VIDEO)) {
            getVideoFolders();
        } else if (mode.equals(App_Utils.AUDIO)) {
            getAudioFolders();
        } else if (mode.equals(App_Utils.APK)) {
            getApkFolders();
        } else if (mode.equals(App_Utils.DOCUMENT)) {
            getDocumentFolders();
        }
    }

    @Override
    public void folderclick(int position) {
        viewpagerData.setCurrentItem(position);
    }

    // ------------------------- Start Image -----------------------------

    public void getImageFolder() {

        // Both lists and both adapters are reset before the query, so a repeated call replaces the
        // previous folders instead of adding to them.
        modelFolders.clear();
        childFragments.clear();
        setAdapter();
        // Only DATA, BUCKET_ID and BUCKET_DISPLAY_NAME are read from each row. DATE_ADDED is the
        // column the query sorts on.
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_ADDED,
        };

        // Observable.just with flatMap puts the whole query inside apply, which runs on the IO
        // scheduler set by subscribeOn. fromIterable then replays the built folders one by one,
        // and observeOn delivers them on the main thread.
        Observable.just("").flatMap(new Function<String, ObservableSource<ModelFolder>>() {
            @Override
            public ObservableSource<ModelFolder> apply(String s) throws Exception {
                ArrayList<ModelFolder> modelFoldersList = new ArrayList<>();
                ArrayList<String> folderLists = new ArrayList<>();
                // Selects images with SIZE > 0, newest first. The first row seen for each bucket
                // is therefore its most recently added file, and that file's path is what the
                // bucket's ModelFolder carries.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.SIZE + " >? ", new String[]{"0"}, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    Log.e("TAG", "apply: " + cursor.getCount());
                    do {
                        String folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        String album_id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));

                        // The "All" entry is added while the first row is processed, so it is
                        // always at index 0. It appears only if the query returned at least one
                        // row.
                        if (modelFoldersList.size() == 0) {
                            modelFoldersList.add(new ModelFolder("All", "", "All"));
                        }
                        {
                            // The first, newest row of a bucket decides it. If that file no longer
                            // exists on disk, the bucket ID is still recorded, so its later rows
                            // are skipped and the bucket gets no entry. For example, rows
                            // A(missing), A(present), B(present) yield All, B.
                            if (!(folderLists.contains(album_id))) {
                                if (new File(filePath).exists()) {
                                    modelFoldersList.add(new ModelFolder(album_id, filePath, folderName));
                                }
                                folderLists.add(album_id);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }


                return Observable.fromIterable(modelFoldersList);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ModelFolder>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept in the field so onDestroy can cancel this load.
                        disposable = d;
                    }

                    @Override
                    public void onNext(ModelFolder modelFolder) {
                        // The strip index and the page index of a folder stay equal because both
                        // lists are appended in the same callback. folderclick and onPageSelected
                        // rely on that.
                        modelFolders.add(modelFolder);
                        Log.e("TAG", "onNext: " + modelFolder.getBucketID());
                        // Each page is a FragmentGallary for the current mode and for the bucket
                        // ID the ModelFolder carries. The page title is the folder's bucket name.
                        adapter.addFragment(FragmentGallary.newInstance(mode,
                                modelFolder.getBucketID()), modelFolder.getBucketName());
                        // Only the strip is notified for each item. The pager sees its pages when
                        // onComplete attaches the adapter.
                        rvFolder.getAdapter().notifyItemInserted(modelFolders.size() - 1);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed query ends through the same completion path. The loading text
                        // is hidden, and any folders emitted before the failure still get their
                        // pages.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {


                        // Empty only when there was no cursor, it had no rows or the query failed
                        // (onError ends here too); otherwise "All" is present.
                        if (modelFolders.size() == 0) {
                            Toasty.warning(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT, true).show();
                        }

                        txtLoadingFolder.setVisibility(View.GONE);
                        // Attaching only now builds the pager once, from the complete page list.
                        viewpagerData.setAdapter(adapter);
                    }
                });
    }

    // ------------------------- End Image -----------------------------


    // ------------------------- Start Video -----------------------------

    public void getVideoFolders() {

        // Same flow as getImageFolder but over the video table: SIZE > 0, newest first, and one
        // entry per BUCKET_ID after the leading "All".
        modelFolders.clear();
        childFragments.clear();
        setAdapter();
        String[] projection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATE_ADDED,
        };
        Observable.just("").flatMap(new Function<String, ObservableSource<ModelFolder>>() {
            @Override
            public ObservableSource<ModelFolder> apply(String s) throws Exception {
                ArrayList<ModelFolder> modelFoldersList = new ArrayList<>();
                ArrayList<String> folderList = new ArrayList<>();
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.SIZE + " >? ", new String[]{"0"}, MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        String album_id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));

                        if (modelFoldersList.size() == 0) {
                            modelFoldersList.add(new ModelFolder("All", "", "All"));
                        }
                        {
                            // As with images, a bucket whose newest file is missing is recorded
                            // but gets no entry.
                            if (!(folderList.contains(album_id))) {
                                if (new File(filePath).exists()) {
                                    modelFoldersList.add(new ModelFolder(album_id, filePath, folderName));
                                }
                                folderList.add(album_id);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                return Observable.fromIterable(modelFoldersList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ModelFolder>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ModelFolder modelFolder) {
                        // Folder and page are appended together, keeping strip and pager indexes
                        // aligned.
                        modelFolders.add(modelFolder);
                        adapter.addFragment(FragmentGallary.newInstance(mode,
                                modelFolder.getBucketID()), modelFolder.getBucketName());
                        rvFolder.getAdapter().notifyItemInserted(modelFolders.size() - 1);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors fall through to the shared completion path, so the screen still
                        // leaves its loading state.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {

                        if (modelFolders.size() == 0) {
                            Toasty.warning(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT, true).show();
                        }

                        txtLoadingFolder.setVisibility(View.GONE);
                        viewpagerData.setAdapter(adapter);
                    }
                });
    }
    // ------------------------- End Video -----------------------------


    // ------------------------- Start Audio -----------------------------

    public void getAudioFolders() {
        // Unlike the other loaders, audio folders are keyed by each file's parent directory rather
        // than BUCKET_ID, and the query has no size filter.
        modelFolders.clear();
        childFragments.clear();
        setAdapter();
        String[] projection;
        // From Android Q the projection includes BUCKET_DISPLAY_NAME. Below Q, DISPLAY_NAME is
        // read instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = new String[]{
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.DATE_ADDED,
            };
        } else {
            projection = new String[]{
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.DATE_ADDED,
            };
        }

        Observable.just("").flatMap(new Function<String, ObservableSource<ModelFolder>>() {
            @Override
            public ObservableSource<ModelFolder> apply(String s) throws Exception {
                ArrayList<ModelFolder> modelFoldersList = new ArrayList<>();
                ArrayList<String> folderList = new ArrayList<>();
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {

                        String folderName = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.BUCKET_DISPLAY_NAME));
                        } else {
                            folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        }
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));


                        if (modelFoldersList.size() == 0) {
                            modelFoldersList.add(new ModelFolder("All", "", "All"));
                        }
                        {
                            // The parent directory's absolute path is both the dedup key and the
                            // folder's ID. For example, /storage/emulated/0/Music/song.mp3 gives
                            // /storage/emulated/0/Music.
                            File parentDir = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))).getParentFile();
                            Log.e("TAG", "apply: " + parentDir);
                            if (!(folderList.contains(parentDir.getAbsolutePath()))) {
                                if (new File(filePath).exists()) {
                                    // On Q and later, the shown name is the directory's own name,
                                    // Music in that example. Below Q it is the DISPLAY_NAME of the
                                    // first file seen in that directory.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        modelFoldersList.add(new ModelFolder(parentDir.getAbsolutePath(), filePath, parentDir.getName()));
                                    } else {
                                        modelFoldersList.add(new ModelFolder(parentDir.getAbsolutePath(), filePath, folderName));
                                    }
                                }

                                // The directory is recorded even when the file is missing, so
                                // later rows from it are skipped.
                                folderList.add(parentDir.getAbsolutePath());
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }


                return Observable.fromIterable(modelFoldersList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ModelFolder>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ModelFolder modelFolder) {
                        // Same append-and-notify step as the other loaders, keeping the indexes
                        // aligned.
                        modelFolders.add(modelFolder);
                        adapter.addFragment(FragmentGallary.newInstance(mode,
                                modelFolder.getBucketID()), modelFolder.getBucketName());
                        rvFolder.getAdapter().notifyItemInserted(modelFolders.size() - 1);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Completion also runs on error, hiding the loading text and attaching
                        // whatever pages exist.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {

                        if (modelFolders.size() == 0) {
                            Toasty.warning(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT, true).show();
                        }

                        txtLoadingFolder.setVisibility(View.GONE);
                        viewpagerData.setAdapter(adapter);
                    }
                });
    }

    // ------------------------- End Audio -----------------------------


    // ------------------------- Start Apk -----------------------------

    public void getApkFolders() {
        // Queries the general Files table instead of a media table, with folders grouped by
        // BUCKET_ID as for images.
        modelFolders.clear();
        childFragments.clear();
        setAdapter();

        // Bound in order to SIZE > ? and DATA like ?. The pattern has no trailing %, so only
        // non-empty files whose path ends in .apk match. SQLite's LIKE ignores ASCII case, so .APK
        // matches too.
        String[] selectionArgs = {"0", "%.apk"};
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED,
        };
        Observable.just("").flatMap(new Function<String, ObservableSource<ModelFolder>>() {
            @Override
            public ObservableSource<ModelFolder> apply(String s) throws Exception {
                ArrayList<ModelFolder> modelFoldersList = new ArrayList<>();
                ArrayList<String> folderList = new ArrayList<>();
                Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, MediaStore.Files.FileColumns.SIZE + " >? AND " + MediaStore.Files.FileColumns.DATA + " like ? ", selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        String album_id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_ID));

                        // The leading "All" entry is added once, on the first row.
                        if (modelFoldersList.size() == 0) {
                            modelFoldersList.add(new ModelFolder("All", "", "All"));
                        }
                        {
                            // One entry per bucket, taken from its newest row, and only if that
                            // file still exists.
                            if (!(folderList.contains(album_id))) {
                                if (new File(filePath).exists()) {
                                    modelFoldersList.add(new ModelFolder(album_id, filePath, folderName));
                                }
                                folderList.add(album_id);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                return Observable.fromIterable(modelFoldersList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ModelFolder>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ModelFolder modelFolder) {
                        // Appending here and to the pager adapter together keeps folderclick's
                        // index valid for pages.
                        modelFolders.add(modelFolder);
                        Log.e("TAG", "onNext: " + modelFolder.getBucketID());
                        adapter.addFragment(FragmentGallary.newInstance(mode,
                                modelFolder.getBucketID()), modelFolder.getBucketName());
                        rvFolder.getAdapter().notifyItemInserted(modelFolders.size() - 1);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        // The message is logged before falling through to the shared completion
                        // path.
                        Log.e("TAG", "onError: " + e.getMessage());
                        onComplete();
                    }

                    @Override
                    public void onComplete() {

                        if (modelFolders.size() == 0) {
                            Toasty.warning(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT, true).show();
                        }

                        txtLoadingFolder.setVisibility(View.GONE);
                        viewpagerData.setAdapter(adapter);
                    }
                });
    }

    // ------------------------- End Apk -----------------------------

    // ------------------------- Start Document -----------------------------

    public void getDocumentFolders() {
        // Same grouping by BUCKET_ID over the Files table, selecting rows by extension patterns in
        // their path.
        modelFolders.clear();
        childFragments.clear();
        setAdapter();

        String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED,
        };
        Observable.just("").flatMap(new Function<String, ObservableSource<ModelFolder>>() {
            @Override
            public ObservableSource<ModelFolder> apply(String s) throws Exception {
                ArrayList<ModelFolder> modelFoldersList = new ArrayList<>();
                ArrayList<String> folderList = new ArrayList<>();
                // Nine patterns, bound in order to the nine LIKE clauses below. With % on both
                // sides, each matches its extension anywhere in the path, so "%.doc%" also matches
                // a .docx path; such a row is still returned only once.
                String[] selectionArgs = {
                        "%.pdf%",
                        "%.zip%",
                        "%.xls%",
                        "%.xlsx%",
                        "%.doc%",
                        "%" +
                                ".docx%",
                        "%.ppt%",
                        "%.pptx%",
                        "%.txt%"
                };
                // The LIKE clauses are OR'd inside parentheses. Unlike the image and APK queries
                // there is no SIZE condition, so empty files are included.
                Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                        "(" + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + ")",
                        selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));


                        String album_id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_ID));

                        if (modelFoldersList.size() == 0) {
                            modelFoldersList.add(new ModelFolder("All", "", "All"));
                        }
                        {
                            // As in the other loaders, the newest row of each bucket decides
                            // whether the bucket appears at all.
                            if (!(folderList.contains(album_id))) {
                                if (new File(filePath).exists()) {
                                    modelFoldersList.add(new ModelFolder(album_id, filePath, folderName));
                                }
                                folderList.add(album_id);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                return Observable.fromIterable(modelFoldersList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ModelFolder>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ModelFolder modelFolder) {
                        // Strip and pager are filled in the same order, so a folder's index is
                        // also its page index.
                        modelFolders.add(modelFolder);
                        adapter.addFragment(FragmentGallary.newInstance(mode,
                                modelFolder.getBucketID()), modelFolder.getBucketName());
                        rvFolder.getAdapter().notifyItemInserted(modelFolders.size() - 1);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("TAG", "onError: " + e.getMessage());
                        // After logging, the shared completion still hides the loading text and
                        // attaches the pager.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {

                        if (modelFolders.size() == 0) {
                            Toasty.warning(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT, true).show();
                        }

                        txtLoadingFolder.setVisibility(View.GONE);
                        viewpagerData.setAdapter(adapter);
                    }
                });
    }

    // ------------------------- End Document -----------------------------


    public static byte[] readInputStream(InputStream inputStream) throws Exception {
        // Reads the stream to its end in 1024-byte chunks and returns every byte read; an empty
        // stream gives an empty array. It closes the caller's stream when done, so the caller must
        // not reuse it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        inputStream.close();
        return bos.toByteArray();
    }


    @Override
    public void onBackPressed() {
        // Clears FragmentGallary's static seletedDataPath, so selections made on this screen do
        // not remain for the next one.
        FragmentGallary.seletedDataPath.clear();
        super.onBackPressed();
        // super.onBackPressed runs first. If an interstitial is ready and the app process is at
        // least STARTED, the ad is shown, and its dismiss callback calls finish. With no ready ad,
        // finish is called here.
        if (mInterstitialAd != null) {

            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                mInterstitialAd.show(AllDataActivity.this);


            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through the same back handling. Returning true marks the
        // event as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A folder load still running is dropped, so it no longer reaches this screen's views.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Pager adapter backed by two index-aligned lists, pages and titles, filled through
     * addFragment before it is attached. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the
     * visible page resumed.
     */
    public class ViewPagerAdapterr extends FragmentStatePagerAdapter {
        /**
         * The page most recently made primary. It stays null until setPrimaryItem first runs.
         */
        private Fragment mCurrentFragment;

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapterr(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance built in onNext rather than creating a new fragment.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together, so getPageTitle(i) always names the page returned by
         * getItem(i).
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        // Returns the current fragment.
        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, @NonNull Object object) {
            // Updates the field only when a different page becomes primary, then lets the
            // superclass do its own primary-item handling.
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }
}
