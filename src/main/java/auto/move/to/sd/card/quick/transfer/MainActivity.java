/*
 * Builds the home screen and sends the user on to each feature. In onCreate it asks for storage
 * access, shows the SD card row only when a removable volume is found, and gives each row a click
 * that opens a screen with the extras that screen reads. The three storage rows all open
 * StorageActivity with a root path and a title. The SD row adds the SD flag, and the quick row
 * adds the quick-transfer flag on the internal root. Category rows open AllDataActivity by mode,
 * and large-file rows open LargeFilesActivity by file type. The SD path is read only once, in
 * onCreate, so a card inserted later appears only after the activity is created again.
 */
package auto.move.to.sd.card.quick.transfer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.Sd_Card_Path;

/**
 * The home screen. Each row opens one feature with the extras its screen reads.
 */
public class MainActivity extends AppCompatActivity {
    LinearLayout linInternal, linExternal, linQuick;
    LinearLayout linImages, linVideos, linAudios, linDoc, linApk;
    LinearLayout linLargeImage, linLargeVideo, linLargeAudio, linLargeOther;
    LinearLayout linDuplicateFiles, linAutoTransfer;
    /**
     * Root of the removable volume, such as "/storage/XXXX-XXXX", or empty when there is none; the
     * SD row's click reads this field.
     */
    String sdCardPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        linInternal = findViewById(R.id.lin_internal);
        linExternal = findViewById(R.id.lin_external);
        linQuick = findViewById(R.id.lin_quick);
        linImages = findViewById(R.id.lin_image);
        linVideos = findViewById(R.id.lin_video);
        linAudios = findViewById(R.id.lin_audio);
        linDoc = findViewById(R.id.lin_doc);
        linApk = findViewById(R.id.lin_apk);
        linLargeImage = findViewById(R.id.linImage);
        linLargeVideo = findViewById(R.id.linVideo);
        linLargeAudio = findViewById(R.id.linAudio);
        linLargeOther = findViewById(R.id.linOther);
        linDuplicateFiles = findViewById(R.id.lin_duplicate_files);
        linAutoTransfer = findViewById(R.id.lin_auto_transfer);

        // The request is sent but not awaited, so the rest of onCreate runs at once, whatever the
        // user later answers.
        askStoragePermission();

        // The SD card row shows only when a removable volume is mounted.
        sdCardPath = Sd_Card_Path.getSDdir(this);
        // A hidden row takes no clicks, so the SD listener below never runs with an empty path.
        if (TextUtils.isEmpty(sdCardPath))
            linExternal.setVisibility(View.GONE);
        else
            linExternal.setVisibility(View.VISIBLE);

        // Internal storage and quick transfer open the same root with the same title; only the
        // isFromQuickTransfer flag tells them apart.
        linInternal.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, StorageActivity.class)
                .putExtra("path", App_Utils.getInternalStorage())
                .putExtra("storage", "Internal Storage")));
        // The SD row reuses the path found above and adds issdcard=true so the storage screen
        // knows it is browsing the removable volume.
        linExternal.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, StorageActivity.class)
                .putExtra("path", sdCardPath)
                .putExtra("storage", "SD Card")
                .putExtra("issdcard", true)));
        linQuick.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, StorageActivity.class)
                .putExtra("path", App_Utils.getInternalStorage())
                .putExtra("storage", "Internal Storage")
                .putExtra("isFromQuickTransfer", true)));

        // Each category row passes one App_Utils type constant under the "mode" extra.
        linImages.setOnClickListener(v -> openAllData(App_Utils.IMAGE));
        linVideos.setOnClickListener(v -> openAllData(App_Utils.VIDEO));
        linAudios.setOnClickListener(v -> openAllData(App_Utils.AUDIO));
        linDoc.setOnClickListener(v -> openAllData(App_Utils.DOCUMENT));
        linApk.setOnClickListener(v -> openAllData(App_Utils.APK));

        // The large-file rows pass the same constants under "filetypes"; the "other" row uses
        // App_Utils.DOCUMENT, the constant the documents category also uses.
        linLargeImage.setOnClickListener(v -> openLargeFiles(App_Utils.IMAGE));
        linLargeVideo.setOnClickListener(v -> openLargeFiles(App_Utils.VIDEO));
        linLargeAudio.setOnClickListener(v -> openLargeFiles(App_Utils.AUDIO));
        linLargeOther.setOnClickListener(v -> openLargeFiles(App_Utils.DOCUMENT));

        // The duplicate search always starts at the internal storage root, passed as
        // "storagePath".
        linDuplicateFiles.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, DuplicateFilesActivity.class)
                .putExtra("storagePath", App_Utils.getInternalStorage())));
        // The transfer screen is opened with no extras.
        linAutoTransfer.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, AutoTransferActivity.class)));
    }

    /**
     * AllDataActivity reads the type from "mode", while LargeFilesActivity reads the same kind of
     * value from "filetypes"; the keys must stay matched with those screens.
     */
    private void openAllData(String mode) {
        startActivity(new Intent(MainActivity.this, AllDataActivity.class).putExtra("mode", mode));
    }

    private void openLargeFiles(String fileType) {
        startActivity(new Intent(MainActivity.this, LargeFilesActivity.class).putExtra("filetypes", fileType));
    }

    /**
     * Below Android 11 the storage permissions are requested; from Android 11 the all-files access
     * settings screen opens for this package unless access is already granted.
     */
    private void askStoragePermission() {
        // R is Android 11. From there, broad file access comes from the all-files access grant, so
        // that grant is checked instead of the legacy write permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // The settings screen is opened for a result under MANAGE_EXTERNAl_REQUEST_CODE;
                // whether access was granted can be read again with isExternalStorageManager.
                startActivityForResult(intent, App_Utils.MANAGE_EXTERNAl_REQUEST_CODE);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only the write permission is checked, but read and write are asked for together
            // under STORAGE_REQUEST_CODE. A user who already granted write is not asked again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, App_Utils.STORAGE_REQUEST_CODE);
        }
    }
}
