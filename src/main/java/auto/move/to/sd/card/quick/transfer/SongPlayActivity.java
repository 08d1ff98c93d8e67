/*
 * Plays the file named by the "openimagepath" extra with a MediaPlayer, showing its name, total
 * length, elapsed time and a seek bar, with share and delete actions. The player is prepared
 * synchronously in onCreate. A Handler then polls its position every 100 ms. onPause pauses and
 * onResume restarts playback, while onDestroy removes the polling and releases the player. A
 * banner ad is added only when the preference value is false and the AdMob flag is on.
 */
package auto.move.to.sd.card.quick.transfer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import auto.move.to.sd.card.quick.transfer.Common.AppCompany_const;
import auto.move.to.sd.card.quick.transfer.Common.PrefManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class SongPlayActivity extends AppCompatActivity {
    File file;
    String path;
    TextView txtname, txtmaxvideoduration, txtcurrentvideoduration, txtSongName;
    ImageView imgdelete, imgShare, imgPlayPause, imgBack;
    MediaPlayer mediaPlayer;
    Handler handler;
    SeekBar videoseekbar;
    RelativeLayout layout;
    PrefManager prefManager;

    /**
     * Converts the screen width from pixels to dp for an anchored adaptive banner. For example,
     * 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_play);
        prefManager = new PrefManager(SongPlayActivity.this);
        layout = findViewById(R.id.adView);
        if (!prefManager.getvalue() && AppCompany_const.isActive_adMob) {
            AdView mAdView = new AdView(SongPlayActivity.this);
            mAdView.setAdSize(getAdSize());
            mAdView.setAdUnitId(AppCompany_const.BANNER_AD_PUB_ID);
            layout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }
        path = getIntent().getStringExtra("openimagepath");
        file = new File(path);
        txtname = findViewById(R.id.txtname);
        txtSongName = findViewById(R.id.txtSongName);
        imgdelete = findViewById(R.id.imgdelete);
        imgShare = findViewById(R.id.imgShare);
        imgPlayPause = findViewById(R.id.img_play_pause);
        videoseekbar = findViewById(R.id.videoseekbar);
        txtmaxvideoduration = findViewById(R.id.txtmaxvideoduration);
        txtcurrentvideoduration = findViewById(R.id.txtcurrentvideoduration);
        imgBack = findViewById(R.id.imgBack);
        txtname.setText(file.getName());
        txtSongName.setText(file.getName());
        mediaPlayer = new MediaPlayer();
        // Prepares and starts playback before any listener is set. On failure the activity
        // finishes instead.
        ic_playvideo();
        imgdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                deleteDailog();
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                // The FileProvider authority used here is the package name, so it must match a
                // provider declared with that authority. A file outside that provider's paths
                // makes getUriForFile throw.
                Uri myFileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, myFileUri);
                startActivity(intent);
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback and shows the icon for the action the next tap will perform.
                if (mediaPlayer.isPlaying()) {
                    imgPlayPause.setImageResource(R.drawable.ic_play);
                    mediaPlayer.pause();
                } else {
                    imgPlayPause.setImageResource(R.drawable.ic_pause);
                    mediaPlayer.start();
                }
            }
        });
        videoseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is applied only on release. Progress is in milliseconds, because the
                // max is set to the duration.
                mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here also covers the share and delete flows, which pause first anyway.
        pause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // On first launch the player is already playing, so this does nothing. After a pause it
        // resumes playback, even if the user had paused it by hand.
        ic_play();
    }

    public void deleteDailog() {
        final Dialog dialog = new Dialog(SongPlayActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);
        TextView txtcancel = dialog.findViewById(R.id.txt_cancel);
        TextView txtdelete = dialog.findViewById(R.id.txt_delete);

        txtdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If the delete fails, the dialog closes with no message and playback stays
                // paused.
                if (file.delete()) {
                    Toasty.success(
                            getApplicationContext(),
                            "Delete Successfull ",
                            Toast.LENGTH_LONG, true).show();
                    onBackPressed();
                }
            }
        });
        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling the dialog restarts the playback that the delete button paused.
                ic_play();
            }
        });
        dialog.show();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            imgPlayPause.setImageResource(R.drawable.ic_play);
        }
    }

    public void ic_play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            imgPlayPause.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * Formats whole minutes and the leftover seconds, without wrapping into hours. For example,
     * 754000 ms gives 12 min and 754 − 720 = 34 s, shown as "12:34", and two hours shows as
     * "120:00".
     */
    public static String getDuration(long milliseconds) {
        return String.format(ZERO_LEADING_NUMBER_FORMAT + ":" + ZERO_LEADING_NUMBER_FORMAT,
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    public static final String ZERO_LEADING_NUMBER_FORMAT = "%02d";

    /**
     * Shows hours only when non-zero, and they wrap at 24. For example, 3725000 ms gives 3725 s,
     * which is 5 s, 62 min, then 2 min and 1 h, shown as "01:02:05". An input under an hour gives
     * "mm:ss".
     */
    public String converIntoTime(int durationMilli) {
        String time;

        int duration = durationMilli / 1000;
        int seconds = duration % 60;
        int tempMinute = duration / 60;
        int minutes = tempMinute % 60;
        int hour = tempMinute / 60 % 24;
        if (hour != 0) {
            time = String.format(ZERO_LEADING_NUMBER_FORMAT, hour) + ":" + String.format(ZERO_LEADING_NUMBER_FORMAT, minutes) + ":" + String.format(ZERO_LEADING_NUMBER_FORMAT, seconds);
        } else {
            time = String.format(ZERO_LEADING_NUMBER_FORMAT, minutes) + ":" + String.format(ZERO_LEADING_NUMBER_FORMAT, seconds);
        }
        return time;
    }

    public void ic_playvideo() {
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            // MediaPlayer reports −1 when no duration is available. The polling runnable's
            // duration > 0 check then skips its updates.
            final int duration = mediaPlayer.getDuration();
            final String stringTime = getDuration(duration);
            videoseekbar.setMax(duration);
            txtmaxvideoduration.setText(stringTime);
            setHandler(duration);
            mediaPlayer.start();

        } catch (Exception e) {
            Log.e("TAG", "ic_playvideo: " + e.getMessage());
            // A file that can't be opened or prepared is not played: the user is told and the
            // screen closes before onResume would start the unprepared player.
            Toasty.error(getApplicationContext(), "Can't Play This File", Toast.LENGTH_SHORT, true).show();
            finish();
        }
    }

    // Keeps the seek bar and elapsed time in sync with playback by reposting itself every 100 ms
    // until onDestroy removes it.
    public void setHandler(final int duration) {
        // Created on the thread calling onCreate, so the runnable runs on the main thread and can
        // touch the views.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (duration > 0) {
                    int cuurent = mediaPlayer.getCurrentPosition();
                    videoseekbar.setProgress(cuurent);
                    txtcurrentvideoduration.setText(" " + converIntoTime(cuurent));
                }
                // The runnable reposts itself even when duration is not positive, so polling
                // continues until onDestroy.
                handler.postDelayed(this, 100);
            }
        }, 100);
    }

    /**
     * Returns obj directly when it is already the requested type. Otherwise it converts with the
     * matching xxxValue call: Double 3.9 as Integer gives 3, and an out-of-range Long wraps
     * through intValue. A non-Number gives null, as does any target type not listed.
     */
    public static <T extends Number> T safeCastNumber(Object obj, Class<T> type) {
        if (!(obj instanceof Number)) {
            return null;
        }
        Number num = (Number) obj;
        if (type.isInstance(num)) {
            return type.cast(num);
        } else if (type == Integer.class) {
            return type.cast(num.intValue());
        } else if (type == Long.class) {
            return type.cast(num.longValue());
        } else if (type == Double.class) {
            return type.cast(num.doubleValue());
        } else if (type == Byte.class) {
            return type.cast(num.byteValue());
        } else if (type == Short.class) {
            return type.cast(num.shortValue());
        } else if (type == Float.class) {
            return type.cast(num.floatValue());
        } else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing directly closes the screen without the default back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending runnable is removed so it cannot read the player after release below.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        mediaPlayer.release();
    }


}
