package auto.move.to.sd.card.quick.transfer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: shows the splash layout, opens the home screen and leaves the back stack.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashactivity);
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }
}
