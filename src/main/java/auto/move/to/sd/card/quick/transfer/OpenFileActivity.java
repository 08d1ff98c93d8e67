/*
 * Shows one file full screen. The "filepath" extra chooses between an image that Glide draws from
 * the path and a video that plays at once with a media controller; the view that is not used is
 * hidden.
 */
package auto.move.to.sd.card.quick.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;

import com.bumptech.glide.Glide;

/**
 * Shows one image or plays one video. "openimagepath" is the file path and "filepath" is
 * App_Utils.IMAGE or App_Utils.VIDEO; both extras are required.
 */
public class OpenFileActivity extends AppCompatActivity {
    ImageView imageView;
    VideoView videoPlayer;
    String path, fileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_file);
        imageView = findViewById(R.id.imageView2);
        videoPlayer = findViewById(R.id.videoPlayer);
        path = getIntent().getStringExtra("openimagepath");
        fileType = getIntent().getStringExtra("filepath");

        // A type that is neither IMAGE nor VIDEO leaves both views as the layout sets them. A
        // missing "filepath" extra fails here, in the equals call.
        if (fileType.equals(App_Utils.IMAGE)) {
            videoPlayer.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(path).into(imageView);
        } else if (fileType.equals(App_Utils.VIDEO)) {
            imageView.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            // The controller is anchored to the video view so its playback bar shows over the
            // video; playback starts as soon as the path is set.
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoPlayer);
            videoPlayer.setMediaController(mediaController);
            videoPlayer.setVideoPath(path);
            videoPlayer.start();
        }
    }
}
