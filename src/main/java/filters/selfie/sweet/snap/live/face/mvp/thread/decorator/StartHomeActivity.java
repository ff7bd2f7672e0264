package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.Nullable;

import java.io.File;

import app.home.HomeScreen;
import image.BitmapLoader;
import utils.AppUtils;

/**
 * The launcher: the home screen, laid out and wired by HomeScreen, whose actions come back here
 * with a photo. The feature pick (100) opens the frame editor, the beauty pick (107) the slim
 * body editor, the camera's photo (509) the cut-out, and the collage screen's edit result (404)
 * the frame editor.
 */
public class StartHomeActivity extends BaseMainActivity {

    @Override
    public String getAdPlacement() {
        return "home";
    }

    @Override
    public void setupContent(@Nullable Bundle bundle) {
        HomeScreen homeScreen = new HomeScreen(this);
        homeScreen.initHomeScreen(bundle);
        homeScreen.loadNativeAds();
    }

    /** Lays out the home screen on the held activity; a home layout variant overrides it. */
    public void initHomeScreen(@Nullable Bundle bundle) {
    }

    /** Fills the home screen's native-ad slot; a home layout variant overrides it. */
    public void loadNativeAds() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 100 || requestCode == 107) {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                return;
            }
            int orientation = BitmapLoader.getImageOrientation(this, uri);
            if (requestCode == 100) {
                openFrameEditor(this, uri.toString(), orientation, false, false, false);
            } else {
                openSlimBodyEditor(this, uri.toString(), orientation);
            }
        } else if (requestCode == 509) {
            File file = getCameraFile();
            if (file.exists()) {
                openCutEditor(this, file.getAbsolutePath(), BitmapLoader.getImageOrientation(this, Uri.fromFile(file)), 975);
            }
        } else if (requestCode == 404) {
            openEditorFromIntent(data, this);
        }
    }

    /** The file BaseMainActivity's camera launch passes as EXTRA_OUTPUT. */
    private File getCameraFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return AppUtils.createImageFile("tmppic141218.jpg", this, "", "");
        }
        return new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
    }
}
