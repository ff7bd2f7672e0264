package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the saved picture whose uri or path comes in the extra "KEY_CHOOSE".
 */
public class SaveAndShareActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        String chosen = getIntent().getStringExtra("KEY_CHOOSE");
        if (chosen != null) {
            imageView.setImageURI(Uri.parse(chosen));
        }
        setContentView(imageView);
    }
}
