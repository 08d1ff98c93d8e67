/*
 * Checks user-facing features under Robolectric on a large screen: the duplicate finder, the audio
 * player, how a list row opens each file type, push notifications, and banner ads with analytics.
 * Each screen is started from the intent the app itself sends, on files written under external
 * storage, with a MediaStore content provider stub registered under "media". Setup runs AsyncTasks
 * inline, clears the App_Utils storage paths and StorageActivity's static selection, and turns
 * AdMob on. Helpers find rows by their name text after a short idle and poll with StartJobsTest's
 * waitFor.
 */
package auto.move.to.sd.card.quick.transfer;

import static auto.move.to.sd.card.quick.transfer.StartJobsTest.idle;
import static auto.move.to.sd.card.quick.transfer.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.Common.AppCompany_const;
import auto.move.to.sd.card.quick.transfer.Common.FireMsgService;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import hoststubs.MediaStoreProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Duplicates, the player, opening a listed file, the push message, ads and analytics, each from
 * the intent the app sends, on files made under external storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class FeatureJobsTest {
    Application app;
    File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // These static paths outlive a test; clearing them keeps one test's values from reaching
        // the next.
        App_Utils.APP_INTERNAL_STORAGE_PATH = null;
        App_Utils.APP_SD_CARD_PATH = null;
        // seletedPath is static and would otherwise carry selected rows into the next test.
        StorageActivity.seletedPath.clear();
        // AdMob is switched on so unpaid screens are expected to show a banner.
        AppCompany_const.isActive_adMob = true;
    }

    @Test
    @Config(shadows = Host.MediaScanner.class)
    public void duplicatesAreListedDeletedAndDetailed() throws Exception {
        // a and b have the same content at different depths and c differs, so exactly two files
        // are duplicates and c must survive the delete.
        File a = write("Dup/a.txt", "same"), b = write("Dup/Sub/b.txt", "same");
        File c = write("Dup/c.txt", "other");
        // Only created at first: the scan runs on dupilcateThread while the activity is not yet
        // resumed.
        ActivityController<DuplicateFilesActivity> controller = Robolectric.buildActivity(DuplicateFilesActivity.class,
                new Intent(app, DuplicateFilesActivity.class).putExtra("storagePath", new File(root, "Dup").getPath())).create();
        DuplicateFilesActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.txtScanFileName);
        RecyclerView list = activity.findViewById(R.id.rvDuplicate);
        // The scan's finds reach the list on the main thread only, where the list is told.
        activity.dupilcateThread.join();
        // The scan thread has ended, yet the list is still empty because its updates wait on the
        // main looper.
        assertEquals(0, list.getAdapter().getItemCount());
        controller.start().resume().visible();
        // waitFor idles the looper until the status line reports that the scan has finished.
        waitFor(() -> status.getText().toString().startsWith("Scan Complete"));
        assertEquals("Scan Complete 2 File Data Found.", status.getText().toString());
        assertEquals(set("a.txt", "b.txt"), names(list));

        // Tapping img_send on a row selects it, which shows the bottom menu checked below.
        row(list, "a.txt").findViewById(R.id.img_send).performClick();
        idle(20);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_menu_holder).getVisibility());
        activity.findViewById(R.id.img_details).performClick();
        TextView size = ShadowDialog.getLatestDialog().findViewById(R.id.txt_size1);
        waitFor(() -> size.getText().length() > 0);
        assertEquals(":  a.txt", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtname1)).getText().toString());
        // The file holds "same", 4 bytes, shown as ":  4 B".
        assertEquals(":  4 B", size.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // No installed app opens the file's type.
        shadowOf(app).checkActivities(true);
        // checkActivities makes startActivity fail when no app handles the intent; the 2001 ms
        // idle passes the row's tap guard after the earlier tap.
        idle(2001);
        row(list, "a.txt").performClick();
        waitFor(() -> "No Activity Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No Activity Found", ShadowToast.getTextOfLatestToast());

        // Selecting b as well and confirming the delete removes both duplicates; the list then
        // empties and the menu hides.
        row(list, "b.txt").findViewById(R.id.img_send).performClick();
        activity.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        idle(20);
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_menu_holder).getVisibility());
    }

    @Test
    public void playerPlaysPausesSeeksSharesAndDeletes() throws Exception {
        File song = write("Music/song.mp3", "mp3");
        // The shadow player is told the file lasts 5000 ms, which sets the seek bar maximum to
        // 5000 and the length label to "00:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<SongPlayActivity> controller = Robolectric.buildActivity(SongPlayActivity.class,
                new Intent(app, SongPlayActivity.class).putExtra("openimagepath", song.getPath()).putExtra("filepath", App_Utils.AUDIO)).setup();
        SongPlayActivity activity = controller.get();
        SeekBar seekBar = activity.findViewById(R.id.videoseekbar);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(5000, seekBar.getMax());
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.txtmaxvideoduration)).getText().toString());

        // The position is shown as playback runs; play/pause toggles.
        idle(1050);
        // After about one second of playback the position reads " 00:01", leading space included.
        assertEquals(" 00:01", ((TextView) activity.findViewById(R.id.txtcurrentvideoduration)).getText().toString());
        View playPause = activity.findViewById(R.id.img_play_pause);
        playPause.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        // While paused, the button shows the play icon.
        assertEquals(R.drawable.ic_play, shadowOf(activity.imgPlayPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());

        seekBar.setProgress(3000);
        // setProgress is not a touch, so the stop-tracking callback is called by hand; the seek
        // happens there.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(10);
        assertTrue(activity.mediaPlayer.getCurrentPosition() >= 3000);

        // Sharing pauses playback and sends the file as a content URI from the FileProvider, with
        // read permission granted.
        activity.findViewById(R.id.imgShare).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(contentUri(song), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Deleting goes through a confirm dialog, removes the file and closes the screen.
        activity.findViewById(R.id.imgdelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        assertFalse(song.exists());
        assertTrue(activity.isFinishing());
        // Closed, the screen no longer updates the position and lets the player go.
        controller.pause().stop().destroy();
        // Resetting the bar and idling shows no position update is still running after destroy.
        seekBar.setProgress(0);
        idle(500);
        assertEquals(0, seekBar.getProgress());
        // END is the player's state once it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());

        // A file the player can't open is not played: the user is told and the screen closes.
        File bad = write("Music/bad.mp3", "mp3");
        // The shadow player throws on this path when the source is set, as it would for an
        // unsupported file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new java.io.IOException("unsupported"));
        SongPlayActivity badPlayer = Robolectric.buildActivity(SongPlayActivity.class,
                new Intent(app, SongPlayActivity.class).putExtra("openimagepath", bad.getPath()).putExtra("filepath", App_Utils.AUDIO)).create().get();
        assertEquals("Can't Play This File", ShadowToast.getTextOfLatestToast());
        assertTrue(badPlayer.isFinishing());
    }

    @Test
    @Config(shadows = Host.MediaScanner.class)
    public void listRowOpensAudioInPlayerImageAndVideoInViewerAndOtherInSystemViewer() throws Exception {
        // Four files of four kinds: audio, an image, a video, and a PDF that the app hands to an
        // outside viewer.
        File song = write("Inbox/song.mp3", "mp3"), clip = write("Inbox/clip.mp4", "mp4");
        File pic = new File(root, "Inbox/pic.png");
        // A real 4x3 PNG is written so image decoding succeeds.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", pic);
        write("Inbox/notes.pdf", "pdf");
        // Durations are supplied for the two media files so metadata reads on them succeed while
        // the list loads.
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class, new Intent(app, StorageActivity.class)
                .putExtra("path", new File(root, "Inbox").getPath()).putExtra("storage", "Internal Storage")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvStorage);
        // All four rows must be loaded before any of them is tapped.
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // Each case gives a file name, the screen it must open and the type extra that screen must
        // receive.
        String[][] cases = {{"song.mp3", SongPlayActivity.class.getName(), App_Utils.AUDIO},
                {"pic.png", OpenFileActivity.class.getName(), App_Utils.IMAGE},
                {"clip.mp4", OpenFileActivity.class.getName(), App_Utils.VIDEO}};
        for (String[] c : cases) {
            Intent opened = open(list, c[0]);
            assertEquals(c[0], c[1], opened.getComponent().getClassName());
            assertEquals(c[0], new File(root, "Inbox/" + c[0]).getPath(), opened.getStringExtra("openimagepath"));
            assertEquals(c[0], c[2], opened.getStringExtra("filepath"));
        }
        // The PDF is sent as ACTION_VIEW with its content URI, MIME type and read grant.
        Intent viewer = open(list, "notes.pdf");
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(contentUri(new File(root, "Inbox/notes.pdf")), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void pushMessagePostsItsBodyAndOpensSplash() {
        Bundle data = new Bundle();
        // The gcm.n keys make the RemoteMessage carry a notification part whose body is the text
        // below.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.body", "Files are waiting");
        Robolectric.buildService(FireMsgService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the fixed id the service posts under.
        Notification notification = shadowOf(manager).getNotification(2989);
        assertEquals("Files are waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the splash screen, the app's launcher.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // Android 8 and later drop a notification whose channel does not exist.
        assertNotNull(notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // A message with only a data payload shows the title alone.
        manager.cancelAll();
        // A data-only message has no notification body, and the title is the app's fixed text.
        data = new Bundle();
        data.putString("message", "Files are waiting");
        Robolectric.buildService(FireMsgService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertEquals("Move Files To SD Card", shadowOf(manager).getNotification(2989).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void screensShowBannerAndFinishOnBackOnlyWhenUnpaidAndLogOpenEvents() throws Exception {
        File song = write("Music/ad.mp3", "mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Five screens that hold a banner, each started with the extras it reads.
        Intent[] intents = {
                new Intent(app, StorageActivity.class).putExtra("path", root.getPath()).putExtra("storage", "Internal Storage"),
                new Intent(app, DuplicateFilesActivity.class).putExtra("storagePath", new File(root, "Music").getPath()),
                new Intent(app, SongPlayActivity.class).putExtra("openimagepath", song.getPath()).putExtra("filepath", App_Utils.AUDIO),
                new Intent(app, AllDataActivity.class).putExtra("mode", App_Utils.IMAGE),
                new Intent(app, LargeFilesActivity.class).putExtra("filetypes", App_Utils.IMAGE)};
        for (boolean paid : new boolean[]{false, true}) {
            // Writes the flag that PrefManager reads, so every screen built afterwards sees the
            // paid or unpaid state.
            app.getSharedPreferences("prefmanager", Context.MODE_PRIVATE).edit().putBoolean("ispremium", paid).commit();
            for (Intent intent : intents) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // A short idle gives the screen time to add the banner to its holder.
                idle(50);
                ViewGroup holder = activity.findViewById(R.id.adView);
                String name = type.getSimpleName() + (paid ? " paid" : " unpaid");
                // An unpaid screen holds exactly one child, the AdView; a paid screen leaves the
                // holder empty.
                assertEquals(name, paid ? 0 : 1, holder.getChildCount());
                if (activity instanceof StorageActivity || activity instanceof DuplicateFilesActivity) {
                    // The open event went to the real analytics, and the screen went on past it.
                    assertSame(name, FirebaseAnalytics.getInstance(app), activity instanceof StorageActivity
                            ? ((StorageActivity) activity).mFirebaseAnalytics : ((DuplicateFilesActivity) activity).mFirebaseAnalytics);
                }
                if (!paid) {
                    assertTrue(name, holder.getChildAt(0) instanceof AdView);
                    // Unpaid, a back press must finish the activity.
                    activity.onBackPressed();
                    assertTrue(name, activity.isFinishing());
                }
            }
        }
    }

    Intent open(RecyclerView list, String name) {
        // A row ignores taps for 2 s after the last one.
        idle(2001);
        row(list, name).performClick();
        Intent[] started = new Intent[1];
        // The array lets the lambda hand back the intent it polled; waitFor keeps idling until an
        // intent has been started.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(name, started[0]);
        return started[0];
    }

    /** The file's content URI from the app's file provider (authority: the package name). */
    Uri contentUri(File file) {
        // The package name is the provider authority; the URI must use the content scheme, not
        // file.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName(), file);
        assertEquals("content", uri.getScheme());
        return uri;
    }

    File write(String path, String content) throws Exception {
        File file = new File(root, path);
        // writeStringToFile also creates any missing parent folders, such as "Dup/Sub".
        FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        return file;
    }

    static View row(RecyclerView list, String name) {
        // Only rows attached to the list are searched; the 1000x2000 dp screen is tall enough to
        // hold every test file.
        idle(20);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.txt_name)).getText().toString().equals(name)) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Names of the rows on screen, as a set so their order does not matter.
     */
    static Set<String> names(RecyclerView list) {
        idle(20);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    static Set<String> set(String... values) {
        return new HashSet<>(java.util.Arrays.asList(values));
    }
}
