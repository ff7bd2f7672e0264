/*
 * Shows the picture named by the intent and keeps a shareable uri for it, which the share button
 * sends to a chooser. File paths become FileProvider content uris for sharing, while the preview
 * reads the file directly.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;

import beauty.picshop.filters.selfie.R;
import image.BitmapLoader;

/**
 * Shows a saved picture and shares it. The extra KEY_CHOOSE holds the picture as a file path or
 * as a uri string; back returns to the screen that opened it.
 */
public class SaveAndShareActivity extends ContentActivity {
    private static final int MAX_SIDE = 1280;
    private Uri pictureUri;

    @Override
    protected int getLayoutResId() {
        return R.layout.usave_share_activity;
    }

    @Override
    protected AbstractActivity.ToolbarType getToolbarType() {
        return AbstractActivity.ToolbarType.NONE;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_share).setOnClickListener(v -> sharePicture());
    }

    @Override
    protected void updateTitle() {
    }

    @Override
    protected void initData() {
        String chosen = getIntent().getStringExtra("KEY_CHOOSE");
        // With no extra nothing is shown and pictureUri stays null, so sharing does nothing.
        if (chosen == null) {
            return;
        }
        // A string with a scheme separator is parsed as a uri as it is; anything else is treated
        // as a file path.
        boolean isUri = chosen.contains("://");
        if (isUri) {
            pictureUri = Uri.parse(chosen);
        } else {
            pictureUri = FileProvider.getUriForFile(this, getPackageName() + getString(R.string.file_provider_name), new File(chosen));
        }
        ((ImageView) findViewById(R.id.img_saved)).setImageBitmap(BitmapLoader.loadScaled(this, isUri ? pictureUri : Uri.fromFile(new File(chosen)), 0, MAX_SIDE));
    }

    private void sharePicture() {
        if (pictureUri == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, pictureUri);
        // Lets the receiving app read the content uri without a permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share_picture)));
    }
}
