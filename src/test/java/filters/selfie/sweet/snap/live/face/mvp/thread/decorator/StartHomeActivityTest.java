/*
 * Launches StartHomeActivity from the package's launch intent and follows each home button to the
 * screen or dialog it opens. Robolectric shadows record each started intent and feed results back
 * in. Pickers, the camera and the permission dialog never really show: pickPhoto and
 * answerPermission take the next recorded intent, check it, and deliver a made-up result through
 * receiveResult, after which the next started intent is the one under test. Most flows grant the
 * photos permission up front. The beauty test instead answers the permission request, and the
 * chooser tests also register a fake media provider that holds one photo.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.gallery.GalleryLauncher;
import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.connection.GalleryActivity;
import filters.selfie.sweet.snap.live.face.imageloader.inter.CutActivity;
import filters.selfie.sweet.snap.live.face.server.frames.datasource.FrameEditorActivity;
import gallery.chooser.GalleryChooserFragment;
import gallery.chooser.GalleryChooserFragmentTest;
import testhost.Screen;

/** The launcher: the home screen and where each of its actions leads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHomeActivityTest {
    /**
     * This is the permission answerPermission expects to be requested first, and the one grant()
     * gives.
     */
    private static final String IMAGES = Manifest.permission.READ_MEDIA_IMAGES;
    private StartHomeActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // Going through the package manager also checks that the manifest makes StartHomeActivity
        // the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("beauty.picshop.filters.selfie");
        assertEquals(StartHomeActivity.class.getName(), launch.getComponent().getClassName());
        // setUp runs before each test, so every test starts from a new home activity and a new
        // shadow.
        activity = Robolectric.buildActivity(StartHomeActivity.class, launch).setup().get();
        shadow = shadowOf(activity);
    }

    private void grant() {
        // Once the application holds the permission, the clicks in these tests go straight to the
        // picker, camera or chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(IMAGES);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JPEG whose EXIF says "turn 90 degrees" (orientation tag 6). */
    private static File rotatedJpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The image is a 40x20 JPEG, because EXIF orientation is stored in the JPEG file.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file in place, so anything reading the picked uri later sees
        // the tag.
        exif.saveAttributes();
        return file;
    }

    /** Answers the picker the last click opened (it must have been opened for requestCode). */
    private Intent pickPhoto(int requestCode, Uri photo) {
        // Fails with a NullPointerException if the last click started nothing for a result.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(requestCode, picker.requestCode);
        // receiveResult calls the activity's result handler with the photo uri as data. The editor
        // start comes out of that handler, so the next started intent is returned.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void homeShowsGradientTitleAndEightButtons() {
        TextView title = activity.findViewById(R.id.txt_home3_title);
        assertEquals("PicShop", title.getText().toString());
        assertNotNull(title.getPaint().getShader());
        int[] buttons = {R.id.home_feature_btn, R.id.home_beauty_btn, R.id.home_collage_btn, R.id.home_square_btn,
                R.id.home_gallery_btn, R.id.home_camera_btn, R.id.home_rate_btn, R.id.home_policy_btn};
        for (int id : buttons) {
            // isShown is true only if the view and all its ancestors are visible.
            assertTrue(activity.findViewById(id).isShown());
        }
        assertNotNull(activity.findViewById(R.id.rlt_home_ads_native));
    }

    @Test
    public void featureOpensTheFrameEditorWithThePickedPhoto() throws Exception {
        grant();
        click(R.id.home_feature_btn);
        Uri photo = Uri.fromFile(rotatedJpeg(new File(activity.getCacheDir(), "pick.jpg")));
        // The feature button uses request code 100 for its picker.
        Intent editor = pickPhoto(100, photo);
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.toString(), editor.getStringExtra("selectedImagePath"));
        // The orientation read from the picked file's EXIF is passed on to the editor.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, editor.getIntExtra("orientationImage", -1));
        assertFalse(editor.getBooleanExtra("fromFile", true));
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
    }

    /** Answers the system's permission dialog the last click opened. */
    private void answerPermission(int result) {
        Intent dialog = shadow.getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        // Robolectric records the permission request as a started intent, and the last requested
        // permission must be the photos one.
        assertEquals(IMAGES, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // RESULT_OK only means the dialog came back; whether permission was granted or denied is
        // carried in the results array, whose order matches the names array.
        shadow.receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{IMAGES})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void beautyAsksForPhotosAgainWhenDeniedThenOpensSlimBody() throws Exception {
        click(R.id.home_beauty_btn);
        answerPermission(PackageManager.PERMISSION_DENIED);
        // A denial must start nothing more: no picker and no editor.
        assertNull(shadow.getNextStartedActivity());

        // Nothing was granted, so a second press has to ask again.
        click(R.id.home_beauty_btn);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        Uri photo = Uri.fromFile(rotatedJpeg(new File(activity.getCacheDir(), "face.jpg")));
        // The beauty picker uses request code 107. The editor is SlimBodyActivity, which receives
        // the uri string as "path" and hair colour off.
        Intent editor = pickPhoto(107, photo);
        assertEquals(SlimBodyActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.toString(), editor.getStringExtra("path"));
        assertFalse(editor.getBooleanExtra("HairColor", false));
    }

    @Test
    public void cameraPhotoOpensTheCutOut() throws Exception {
        grant();
        click(R.id.home_camera_btn);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera request code is 509, and the output uri has to come from the app's provider
        // authority.
        assertEquals(509, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("beauty.picshop.filters.selfie.provider", output.getAuthority());

        assertTrue(output.getPath().endsWith("/tmppic141218.jpg"));

        // the camera app writes the photo into the file behind that uri
        rotatedJpeg(new File(activity.getFilesDir(), "tmppic141218.jpg"));
        // The result data is null, so the photo must be read from the file behind EXTRA_OUTPUT.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent cut = shadow.getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        // The cut-out screen gets the absolute file path, not the content uri, plus "from" 975 and
        // the orientation from the file's EXIF.
        assertEquals(new File(activity.getFilesDir(), "tmppic141218.jpg").getAbsolutePath(), cut.getStringExtra("path"));
        assertEquals(975, cut.getIntExtra("from", 0));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, cut.getIntExtra("orientationImage", -1));
    }

    private void pickInChooser(int position) {
        GalleryChooserFragment chooser = GalleryLauncher.findGallery(activity);
        View root = chooser.getView();
        RecyclerView albums = root.findViewById(R.id.recyclerGroupAlbum);
        // Opens the album list only if it is hidden, because the spinner click is expected to show
        // it.
        if (albums.getVisibility() != View.VISIBLE) root.findViewById(R.id.spinnerGroup).performClick();
        // Measuring and laying out at a fixed 480x800 makes the RecyclerView create its child
        // rows, so getChildAt(0) is not null.
        albums.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 480, 800);
        // Clicking the first album fills the grid with that album's photos.
        albums.getChildAt(0).performClick();
        GridView grid = root.findViewById(R.id.gridView);
        // The cell is built straight from the adapter, so the grid itself needs no layout pass.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
    }

    /** Photo 7 in the "Camera" album, and the photos permission granted. */
    private void addPhotoAndGrant() {
        // The fake provider is registered under the "media" authority that MediaStore uris use, so
        // the insert below lands in it.
        Robolectric.setupContentProvider(GalleryChooserFragmentTest.FakeMediaProvider.class, "media");
        android.content.ContentValues row = new android.content.ContentValues();
        // The id 7 is what the collage intent's photo_id_list is expected to carry.
        row.put("_id", 7L);
        row.put("bucket_display_name", "Camera");
        row.put("bucket_id", 10);
        row.put("orientation", 90);
        row.put("date_modified", 100L);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        grant();
    }

    @Test
    public void collageAndSquareOpenTheChooserWhoseSubmitOpensTheCollage() {
        addPhotoAndGrant();

        click(R.id.home_collage_btn);
        assertTrue(GalleryLauncher.findGallery(activity).isVisible());
        pickInChooser(0);
        GalleryLauncher.findGallery(activity).getView().findViewById(R.id.button_footer_count).performClick();
        ShadowActivity.IntentForResult collage = shadow.getNextStartedActivityForResult();
        assertEquals(CollageArtActivity.class.getName(), collage.intent.getComponent().getClassName());
        // 404 is the request code for the collage. The single photo in the list comes from the
        // inserted row.
        assertEquals(404, collage.requestCode);
        assertEquals(7L, collage.intent.getLongArrayExtra("photo_id_list")[0]);
        // Collage mode must pass is_square_collage as false; the default of true makes a missing
        // extra fail.
        assertFalse(collage.intent.getBooleanExtra("is_square_collage", true));

        // the collage's Edit comes back to the frame editor
        Intent edited = new Intent().putExtra("editMore", true).putExtra("imagePath", "file:///saved/collage.png");
        // A result with editMore set and an imagePath is expected to open the frame editor on that
        // path.
        shadow.receiveResult(collage.intent, Activity.RESULT_OK, edited);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("file:///saved/collage.png", editor.getStringExtra("selectedImagePath"));

        // square: the first pick goes straight to the collage screen, as a square collage
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.home_square_btn);
        // In square mode there is no footer submit, and the pick itself starts the collage.
        pickInChooser(0);
        collage = shadow.getNextStartedActivityForResult();
        assertEquals(CollageArtActivity.class.getName(), collage.intent.getComponent().getClassName());
        assertTrue(collage.intent.getBooleanExtra("is_square_collage", false));
    }

    @Test
    public void collageAfterSquareOpensAPlainCollage() {
        addPhotoAndGrant();
        Screen.tap(activity.findViewById(R.id.home_square_btn));
        View chooser = GalleryLauncher.findGallery(activity).getView();
        RecyclerView albums = chooser.findViewById(R.id.recyclerGroupAlbum);
        if (albums.getVisibility() != View.VISIBLE) Screen.tap(chooser.findViewById(R.id.spinnerGroup));
        // Screen.tap needs a row to exist, so the album list must already hold the Camera album
        // here.
        Screen.tap(albums.getChildAt(0));
        GridView grid = chooser.findViewById(R.id.gridView);
        grid.performItemClick(Screen.inWindow(grid.getChildAt(0)), 0, grid.getAdapter().getItemId(0));
        assertTrue(shadow.getNextStartedActivityForResult().intent.getBooleanExtra("is_square_collage", false));

        // Collage keeps the square pick selected; its submit makes a plain collage.
        Screen.tap(activity.findViewById(R.id.home_collage_btn));
        Screen.tap(chooser.findViewById(R.id.button_footer_count));
        ShadowActivity.IntentForResult collage = shadow.getNextStartedActivityForResult();
        assertEquals(CollageArtActivity.class.getName(), collage.intent.getComponent().getClassName());
        assertEquals(7L, collage.intent.getLongArrayExtra("photo_id_list")[0]);
        // Coming from the square flow, the collage must still be plain, so the extra has to be
        // false.
        assertFalse(collage.intent.getBooleanExtra("is_square_collage", true));
    }

    @Test
    public void galleryOpensTheSavedPictures() {
        click(R.id.home_gallery_btn);
        assertEquals(GalleryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateAsksThenOpensTheStorePage() {
        click(R.id.home_rate_btn);
        // The rate dialog is the androidx AlertDialog, so it is read through ShadowDialog and not
        // through the platform dialog shadow that the policy test uses.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page opens as a market: uri built from the package name.
        assertEquals("market://details?id=beauty.picshop.filters.selfie", store.getDataString());
    }

    @Test
    public void policyShowsThePageOrSaysThereIsNoNetwork() {
        click(R.id.home_policy_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView page = dialog.findViewById(R.id.webview);
        // The policy page must be loaded in the dialog's WebView.
        assertEquals("https://content.example/app/Privacy.html", shadowOf(page).getLastLoadedUrl());
        dialog.dismiss();

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second click must show a toast and no dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Reset clears the dialog recorded by the first click, so the assertNull checks only the
        // second one.
        ShadowAlertDialog.reset();
        click(R.id.home_policy_btn);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppSendsTheStoreLink() {
        click(R.id.home_share_app_btn);
        // Sharing the app starts a chooser that wraps a send intent.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is a fixed prefix followed by the store link built from the package name.
        assertEquals("Link app: https://play.google.com/store/apps/details?id=beauty.picshop.filters.selfie",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsOnceOnlyWarns() {
        // The first press only shows a warning toast and leaves the activity open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.please_click_back_to_exit), ShadowToast.getTextOfLatestToast());
        // Moving the main looper's clock 2100 ms passes the two-second window, so the earlier
        // press no longer counts and the next press only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A third press right after the second falls inside the window and finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
