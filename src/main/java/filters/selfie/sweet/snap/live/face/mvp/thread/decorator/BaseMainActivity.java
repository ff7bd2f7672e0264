/*
 * Base Activity for the home screens. Each start action first shows an ad, then asks for the
 * camera or media permissions the running Android version needs, and finally opens a gallery,
 * camera or editor screen. The protected entry points pass a lambda to AdManager.showAd. That
 * lambda runs one of the static dispatchers, which branch on API level (33 and up, 29 to 32,
 * older) into PermissionRequester. Replies come back through onRequestPermissionsResult, and
 * editor launchers pack an image path and orientation into intent extras. Each start goes through
 * safeStartActivity or safeStartActivityForResult, and the only mutable state, exitPending, drives
 * the two-press exit on back.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import beauty.picshop.filters.selfie.R;

import com.photo.frame.ads.AdManager;

import com.safedk.android.utils.Logger;

import app.base.AdGatedActivity;
import app.common.ViewUtils;
import image.BitmapLoader;
import gallery.chooser.GalleryChooserFragment;
import dialog.DialogUtils;
import app.gallery.GalleryLauncher;
import sticker.StickerStore;
import utils.AppUtils;

import filters.selfie.sweet.snap.live.face.connection.GalleryActivity;
import filters.selfie.sweet.snap.live.face.imageloader.inter.CutActivity;
import filters.selfie.sweet.snap.live.face.server.frames.datasource.FrameEditorActivity;

import java.io.File;

/**
 * Shared base Activity for homepage flows.
 */
public abstract class BaseMainActivity extends AdGatedActivity {

    /**
     * Set by a back press made outside the album list and cleared 2000 ms later by
     * clearExitPending; while it is true, the next back press finishes the activity.
     */
    private boolean exitPending = false;

    /** Body of the rate-dialog {@code onClick(DialogInterface, int)} listener. */
    private static void openPlayStorePage(Activity activity, DialogInterface dialog, int which) {
        // Opens the store page for this app, using the package name read from the given activity.
        AppUtils.openPlayStore(activity.getPackageName(), activity);
    }

    /** Requests permissions for the given request code, picking the variant by API level. */
    private static void dispatchRequestAction(BaseMainActivity baseActivity, int requestCode){
        // Branches on API level: 33 and up calls requestCameraImages, 29 to 32 calls
        // requestCameraRead, and older devices call requestCameraReadWrite; the activity is passed
        // both as host and as callback target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionRequester.requestCameraImages(baseActivity, requestCode, baseActivity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionRequester.requestCameraRead(baseActivity, requestCode, baseActivity);
        } else {
            PermissionRequester.requestCameraReadWrite(baseActivity, requestCode, baseActivity);
        }
    }

    /** Same API-level branching, without a request code. */
    private static void dispatchDefaultAction(BaseMainActivity baseActivity){
        // The three branches use the same API thresholds as dispatchRequestAction, but no request
        // code is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionRequester.requestMediaTarget(baseActivity, baseActivity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionRequester.requestReadTarget(baseActivity, baseActivity);
        } else {
            PermissionRequester.requestReadWriteTarget(baseActivity, baseActivity);
        }
    }

    /** Same API-level branching, with all flags off. */
    private static void dispatchNoArgAction(BaseMainActivity baseActivity){
        // The three false flags go unchanged to whichever variant the API level selects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionRequester.requestMediaFlags(baseActivity, baseActivity, false, false, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionRequester.requestReadFlags(baseActivity, baseActivity, false, false, false);
        } else {
            PermissionRequester.requestStorageFlags(baseActivity, baseActivity, false, false, false);
        }
    }

    private static void openGallery(Activity activity){
        // Starts through safeStartActivity, so a gallery launch is logged like every other launch
        // from this class.
        safeStartActivity(activity, new Intent(activity, GalleryActivity.class));
    }

    /** Requests storage/media permissions for the given code, picking the variant by API level. */
    private static void dispatchActionWithCode(BaseMainActivity baseActivity, int requestCode){
        // The request code comes from runAdThenDispatchCode, for example 107 from openHomeWithAd,
        // and reaches the chosen request unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionRequester.requestImages(baseActivity, requestCode, baseActivity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionRequester.requestReadStorage(baseActivity, requestCode, baseActivity);
        } else {
            PermissionRequester.requestReadWriteStorage(baseActivity, requestCode, baseActivity);
        }
    }

    /** Shows the gallery chooser fragment with the given options. */
    private void showGalleryFragment(BaseMainActivity baseActivity, boolean resetAll,
                                     boolean setKeepAll, boolean setShowPreviewAll) {
        // Each call asks GalleryLauncher for the chooser in the main gallery container, passing
        // true as is.
        GalleryChooserFragment frag = GalleryLauncher.showGallery(baseActivity,
                R.id.fml_main_gallery_fragment_container, true);
        frag.resetSelection(resetAll);
        frag.setKeepSelection(setKeepAll);
        frag.setShowPreview(setShowPreviewAll);
        frag.setShowCamera(false);
        // The cap is set to MAX_SELECTION_COUNT only when selections are not kept; with keep on,
        // whatever limit the fragment already holds stays.
        if (!setKeepAll) {
            frag.setMaxCount(GalleryChooserFragment.MAX_SELECTION_COUNT);
        }
    }

    /** Shows the gallery chooser fragment with the camera entry enabled. */
    private void showGalleryFragmentWithoutBack(BaseMainActivity baseActivity) {
        // Unlike showGalleryFragment, the setup here is fixed: selection cleared, nothing kept, no
        // preview, camera entry shown, and the cap always set.
        GalleryChooserFragment frag = GalleryLauncher.showGallery(baseActivity,
                R.id.fml_main_gallery_fragment_container, true);
        frag.resetSelection(true);
        frag.setKeepSelection(false);
        frag.setShowPreview(false);
        frag.setShowCamera(true);
        frag.setMaxCount(GalleryChooserFragment.MAX_SELECTION_COUNT);
    }

    /** Starts the camera with an explicit output file. */
    private void openCameraCapture(int requestCode, Activity activity){
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file;
            // From API 24 a plain file path cannot be handed to the camera app, so the file is
            // created through AppUtils and read permission is granted on the URI; older devices
            // write to the same fixed name under external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                file = AppUtils.createImageFile("tmppic141218.jpg", activity, "", "");
            } else {
                file = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
            }
            Uri fileUri = AppUtils.getFileUri(activity, file, false);
            // Passing EXTRA_OUTPUT makes the camera app write the full image to this URI instead
            // of returning only a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            safeStartActivityForResult(activity, intent, requestCode);
        } catch (ActivityNotFoundException anfe) {
            Toast toast = Toast.makeText(activity, "No camera", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void clearExitPending(){
        exitPending = false;
    }

    /** Thin delegations to the helpers above. */
    protected void openHomeWithAd(StartHomeActivity activity) { runAdThenDispatchCode(107, activity); }
    /**
     * Same path as openHomeWithAd but with request code 100; both wait for the ad callback before
     * any permission request.
     */
    protected void openHomeWithAdAlt(StartHomeActivity activity) { runAdThenDispatchCode(100, activity); }
    /**
     * The gallery opens only when AdManager calls the lambda back, so nothing starts before that.
     */
    protected void openGalleryAfterAd(Activity activity) { AdManager.showAd(activity, () -> openGallery(activity)); }
    protected void runAdThenDispatch(BaseMainActivity baseActivity) { AdManager.showAd(baseActivity, () -> dispatchDefaultAction(baseActivity)); }
    /**
     * Uses the camera dispatcher with the fixed request code 509.
     */
    protected void openCameraAfterAd(BaseMainActivity baseActivity) { AdManager.showAd(baseActivity, () -> dispatchRequestAction(baseActivity, 509)); }
    protected void openGalleryChooserAfterAd(BaseMainActivity baseActivity) { AdManager.showAd(baseActivity, () -> dispatchNoArgAction(baseActivity)); }
    protected void runAdThenDispatchCode(int requestCode, BaseMainActivity baseActivity) { AdManager.showAd(baseActivity, () -> dispatchActionWithCode(baseActivity, requestCode)); }
    /**
     * The authority is the fixed package prefix joined with the file_provider_name string; the
     * three pickPhoto methods have the same body, so only the request code tells their results
     * apart.
     */
    public void pickPhotoForResult(int requestCode, Activity activity) { BitmapLoader.openImagePicker(activity, requestCode, "beauty.picshop.filters.selfie" + activity.getString(R.string.file_provider_name)); }
    public void pickPhotoForEdit(int requestCode, Activity activity) { BitmapLoader.openImagePicker(activity, requestCode, "beauty.picshop.filters.selfie" + activity.getString(R.string.file_provider_name)); }
    public void pickPhotoForCrop(int requestCode, Activity activity) { BitmapLoader.openImagePicker(activity, requestCode, "beauty.picshop.filters.selfie" + activity.getString(R.string.file_provider_name)); }
    /**
     * All three openCamera methods forward to openCameraCapture unchanged, so again the request
     * code alone distinguishes their results.
     */
    public void openCameraForResult(int requestCode, Activity activity) { openCameraCapture(requestCode, activity); }
    public void openCameraForEdit(int requestCode, Activity activity) { openCameraCapture(requestCode, activity); }
    public void openCameraForCrop(int requestCode, Activity activity) { openCameraCapture(requestCode, activity); }

    public static void showPrivacyPolicy(final Activity activity){
        // Without a network a short connection-error toast is shown and no dialog is built.
        if (!ViewUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            return;
        }

        final String[] url = {"https://content.example/app/Privacy.html"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.upolicy_view, null, false);

        WebView wv = (WebView) view.findViewById(R.id.webview);
        // JavaScript is turned on before the policy page loads into the inflated WebView.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url[0]);

        builder.setView(view);
        // The Agree button has no listener, so pressing it only dismisses the dialog.
        builder.setNegativeButton("Agree", null);
        builder.show();
    }


    public void showSelfieFragment(BaseMainActivity baseActivity, boolean resetAll, boolean setKeepAll, boolean setShowpreviewAll) {
        // The selfie, frame and sticker variants all forward the same three flags to
        // showGalleryFragment, so they differ only in name.
        showGalleryFragment(baseActivity, resetAll, setKeepAll, setShowpreviewAll);
    }

    public void showFrameFragment(BaseMainActivity baseActivity, boolean resetAll, boolean setKeepAll, boolean setShowpreviewAll) {
        showGalleryFragment(baseActivity, resetAll, setKeepAll, setShowpreviewAll);
    }

    public void showStickerFragment(BaseMainActivity baseActivity, boolean resetAll, boolean setKeepAll, boolean setShowpreviewAll) {
        showGalleryFragment(baseActivity, resetAll, setKeepAll, setShowpreviewAll);
    }

    public void showMainGallery(BaseMainActivity baseActivity) {
        // The three showMainGallery variants all use the fixed camera-enabled setup.
        showGalleryFragmentWithoutBack(baseActivity);
    }

    public void showMainGalleryPreview(BaseMainActivity baseActivity) {
        showGalleryFragmentWithoutBack(baseActivity);
    }

    public void showMainGalleryEdit(BaseMainActivity baseActivity) {
        showGalleryFragmentWithoutBack(baseActivity);
    }

    protected void openEditorFromIntent(Intent intent, Activity activity) {
        // Acts only when the intent carries editMore set to true; a null intent or a missing flag
        // does nothing. The imagePath extra is parsed as a URI to read its orientation, and the
        // frame editor then opens with shop, overlay and fromFile all off.
        if (intent != null && intent.getBooleanExtra("editMore", false)) {
            String imagePath = intent.getStringExtra("imagePath");
            int orientation = BitmapLoader.getImageOrientation(activity, Uri.parse(imagePath));
            openFrameEditor(activity, imagePath, orientation, false, false, false);
        }
    }

    @Override
    public void onBackPressed() {
        GalleryChooserFragment fragment = GalleryLauncher.findGallery(this);
        // While the chooser shows its album list, back goes to the fragment and the exit logic is
        // skipped.
        if (fragment != null && fragment.isShowingAlbums()) {
            fragment.handleBack();
        } else {
            // A second press inside the window exits: presses at 0 ms and 1500 ms finish the
            // activity, while presses at 0 ms and 2500 ms only show the toast again, because the
            // flag was cleared at 2000 ms.
            if (exitPending) {
                super.onBackPressed();
                return;
            }
            exitPending = true;
            Toast.makeText(this, getResources().getString(R.string.please_click_back_to_exit), Toast.LENGTH_SHORT).show();
            // The Handler uses the looper of the thread that handles back presses, so the flag is
            // cleared on that thread.
            new Handler().postDelayed(this::clearExitPending, 2000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the framework call, only the request code and grant results go to
        // PermissionRequester; the permission names are not forwarded.
        PermissionRequester.dispatchResult(this, requestCode, grantResults);
    }

    protected void showRateDialog(final Activity activity) {
        // The two true flags go to showConfirmDialog as is, and the listener passed last calls
        // openPlayStorePage with the same activity.
        DialogUtils.showConfirmDialog(activity, "Do you like this app?", "This action will take you to the google pla"
                + "y store",  "Ok", true, true, (dialog, which) -> openPlayStorePage(activity, dialog, which));
    }

    protected void openFrameEditor(Activity activity, String imagePath, int orientation,
                                   boolean shop, boolean openFrame, boolean fromFile) {
        // Request image with max size = 1500px
        int MAX_SIZE = AppUtils.calculateMaxSize(this, 1, 1500f);
        // MAX_SIZE is computed from this activity, not from the activity argument, using the
        // inputs 1 and 1500f.
        Intent intent = new Intent(activity, FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", imagePath);
        intent.putExtra("MAX_SIZE", MAX_SIZE);
        intent.putExtra("fromFile", fromFile);
        intent.putExtra("orientationImage", orientation);

        // In overlay mode openOverlay is set and no selectedSticker is sent; otherwise the sticker
        // key is _default_overlay when StickerStore.instance exists and sticker when it is null.
        if (openFrame) {
            intent.putExtra("openOverlay", true);
        } else if (StickerStore.instance != null) {
            intent.putExtra("selectedSticker", "_default_overlay");
        } else {
            intent.putExtra("selectedSticker", "sticker");
        }

        // The shop extra is always present; typeItem is added only when shop is true.
        if (shop) {
            intent.putExtra("shop", true);
            intent.putExtra("typeItem", "sticker");
        } else {
            intent.putExtra("shop", false);
        }

        // Every launch from this method sends frame type -2 regardless of the other arguments.
        intent.putExtra("selectedFrameType", -2);
        safeStartActivity(activity, intent);
    }

    @Override
    public String getDownloadInfoUrl() {
        // Overrides the hook with a fixed remote JSON address.
        return "https://content.example/app/downloadinfo.json";
    }

    @Override
    public int getContainerId() {
        // Overrides the container id with the fixed value 17.
        return 17;
    }

    protected void openCutEditor(Activity activity, String imagePath, int orientation, int type) {
        Intent intent = new Intent(activity, CutActivity.class);
        // The type value goes under the from key, and shop is always false for this screen.
        intent.putExtra("from", type);
        intent.putExtra("path", imagePath);
        intent.putExtra("orientationImage", orientation);
        intent.putExtra("shop", false);

        safeStartActivity(activity, intent);
    }

    protected void openHairColorEditor(Activity activity, String imagePath, int orientation) {
        // Uses the same activity as openSlimBodyEditor; the HairColor extra set to true is the
        // only difference between the two intents.
        Intent intent = new Intent(activity, SlimBodyActivity.class);
        intent.putExtra("path", imagePath);
        intent.putExtra("orientationImage", orientation);
        intent.putExtra("HairColor", true);
        safeStartActivity(activity, intent);
    }

    protected void openSlimBodyEditor(Activity activity, String imagePath, int orientation) {
        Intent intent = new Intent(activity, SlimBodyActivity.class);
        intent.putExtra("path", imagePath);
        intent.putExtra("orientationImage", orientation);
        safeStartActivity(activity, intent);
    }

    public void shareApp(View view) {
        // The share text is the store listing address for this package, built from the application
        // context.
        String shareBody = "Link app: " + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The subject is left empty, and the chooser title comes from the share_using string.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        safeStartActivity(this, Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
    }

    /** Logs the call and starts the activity for a result; a null intent is ignored. */
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        // Logging happens before the null check, so a call with a null intent is still logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** Logs the call and starts the activity; a null intent is ignored. */
    public static void safeStartActivity(Activity activity, Intent intent) {
        // As in safeStartActivityForResult, the log line is written even when the intent is null
        // and nothing starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Empty callback for a denied permission; subclasses can override it to react.
     */
    public void onPermissionDenied() {}

    /** The action behind permission request code 0: nothing to run. */
    void noOp() {}
}
