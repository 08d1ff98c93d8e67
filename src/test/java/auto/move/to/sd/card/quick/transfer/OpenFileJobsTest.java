/*
 * Writes a decoded PNG and a small file named as a video, and registers a 3000 ms duration for the
 * video path with Robolectric's metadata retriever. The test then opens internal storage from
 * home, enters Media and taps each file. openTapped checks that the tap started OpenFileActivity
 * with the file path and the type in its extras, then builds that activity from the same intent.
 * The test then checks which of the image view and the video player shows, that the image drawable
 * arrives, and that the player is started on the file's path.
 */
package auto.move.to.sd.card.quick.transfer;

import static auto.move.to.sd.card.quick.transfer.StartJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import hoststubs.MediaStoreProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Base64;

/** Opening a file: an image and a video tapped in storage open in OpenFileActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.MediaScanner.class, Host.Volumes.class}, qualifiers = "h1000dp")
public class OpenFileJobsTest {
    /** A 1 x 1 PNG. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Before
    public void setUp() {
        // Shared reset from StartJobsTest, done before host access and the media provider are set
        // up for this test.
        reset();
        Host.grantAllFilesAccess();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Test
    public void openImageAndVideo() throws Exception {
        File image = new File(root(), "Media/p.png"), video = new File(root(), "Media/v.mp4");
        FileUtils.writeByteArrayToFile(image, Base64.getDecoder().decode(PNG));
        FileUtils.writeStringToFile(video, "video", "UTF-8");
        // Anything that reads this path through MediaMetadataRetriever gets a 3000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        StorageActivity storage = open(home(), R.id.lin_internal, StorageActivity.class);
        RecyclerView list = storage.findViewById(R.id.rvStorage);
        tap(list, "Media");

        OpenFileActivity shown = openTapped(list, "p.png", image, "image");
        assertEquals(View.VISIBLE, shown.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.videoPlayer).getVisibility());
        // The drawable is set some time after the screen is built, so the test waits for it before
        // asserting.
        waitFor(() -> ((ImageView) shown.findViewById(R.id.imageView2)).getDrawable() != null);
        assertNotNull(((ImageView) shown.findViewById(R.id.imageView2)).getDrawable());

        OpenFileActivity played = openTapped(list, "v.mp4", video, "video");
        VideoView player = played.findViewById(R.id.videoPlayer);
        assertEquals(View.GONE, played.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    /** Taps the file's row and builds the screen it opens, which must be OpenFileActivity for type. */
    static OpenFileActivity openTapped(RecyclerView list, String name, File file, String type) {
        tap(list, name);
        // The open is started through the application, so its shadow is polled until the tap's
        // start is recorded.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenFileActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(file.getPath(), sent.getStringExtra("openimagepath"));
        assertEquals(type, sent.getStringExtra("filepath"));
        return Robolectric.buildActivity(OpenFileActivity.class, sent).setup().get();
    }
}
