/*
 * Runs a photo editor screen where body-shaping and colour tools change one working bitmap, with
 * undo and redo backed by numbered PNG files in app-private storage. On a fresh start
 * LoadImageTask decodes, scales and rotates the photo off the main thread and writes original.png.
 * After the screen is recreated, LoadSavedBitmapTask reloads original.png and the current history
 * file instead. Both loaders post initViews to the main thread. applyBitmap and pushHistory record
 * each result, and undo and redo go through ImageHistory.restoreImage, which reports back in
 * onImageUpdated. Share stores the picture through SaveImageTask.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.photo.frame.async.MyAsyncTask;

import beauty.picshop.filters.selfie.R;
import app.gallery.GalleryLauncher;
import com.photo.frame.ads.AdManager;
import image.BitmapLoader;
import helper.ActivityHelper;
import model.ToolItem;
import dialog.DialogUtils;
import setup.ActivitySetup;
import sticker.StickerStorage;
import history.ImageHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SlimBodyActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ImageHistory.ImageUpdateListener {
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; the loader threads post all view and field work through it.
     */
    Handler handler = new Handler();
    public ImageButton undoButton;
    public ImageButton redoButton;

    public View shareButton;
    public View backButton;
    public FrameLayout beforeContainer;
    public Bitmap currentBitmap;
    /**
     * Read from the "HairColor" intent extra; when true, initViews opens the skin colour tool at
     * once and hides the tool menu.
     */
    public boolean hairColorMode;
    public RecyclerView menuRecycler;
    public ToolAdapter toolAdapter;
    /**
     * Starts true so onClick and onBackPressed ignore input until initViews clears it; opening a
     * tool sets it true again.
     */
    public boolean toolBusy = true;
    public ConstraintLayout topUtils;
    public ActivityHelper activityHelper;
    /**
     * History numbering: 0 is the original photo, and N is main_N.png. lastId is the highest file
     * written, currentId is the image on screen, and historyPosition is the undo/redo cursor.
     */
    public int lastId;
    public int currentId;
    public int historyPosition;
    Canvas canvas;
    EditorTool activeTool;
    List<ToolItem> toolItems;
    /**
     * The unedited photo, kept for the before-preview touch and for undoing back to step 0.
     */
    Bitmap originalBitmap;
    ScaleImage scaleImageView;
    private ToolAdapter.OnToolClickListener adapterListener = new ToolSelectListener();
    private int orientation = 0; // EXIF orientation of the image
    Snackbar snackbar;

    /**
     * Set by saveImageToGallery; a null value makes the save screen show an error instead of
     * opening.
     */
    Uri shareUri;
    String imagePath; // 촬영된 사진의 Path

    /**
     * Closing with unsaved work goes through this confirmation, then through onDiscardConfirmed,
     * which shows an interstitial before finishing.
     */
    private void showDiscardDialog() {
        DialogUtils.showConfirmDialog(this, null, this.getString(R.string.discard_unsave_change),
                this.getString(R.string.discard), true, true, (dialog, clickedButtonPosition) -> {
                    onDiscardConfirmed(dialog, clickedButtonPosition);
                });
    }

    private void closeActivity() {
        finish();
    }

    private void onDiscardConfirmed(DialogInterface dialog, int clickedButtonPosition) {
        AdManager.showInterstitial(this, () -> {
            closeActivity();
        });
    }

    private void runSaveTask() {
        new SaveImageTask().execute();
    }

    // Add current bitmap to history
    public void pushHistory() {
        // Example: with lastId 3 and currentId 1 after two undos, ++currentId gives 2, so main_2
        // and main_3 are deleted. Then lastId, currentId and historyPosition all become 2 and a
        // new main_2.png is written.
        trackEvent("Tool - V");

        // Discard redo backup
        if (++currentId <= lastId) {
            for (int i = currentId; i <= lastId; i++) {
                deleteFile("main_" + i + ".png");
            }
        }

        // After this lastId equals currentId, so the redo branch no longer exists.
        historyPosition = lastId = currentId;
        // The background thread writes a private copy, so tools can keep drawing on currentBitmap
        // while the PNG is written. The thread closes the file and recycles the copy either way.
        final Bitmap copy = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // activeTool is used without a null check, so pushHistory must only be called while a tool
        // is open.
        activeTool.setActive(true);
        final String fileName = "main_" + currentId + ".png";

        (new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // MODE_PRIVATE replaces any older file with the same number, which
                            // matters when a redo branch is overwritten.
                            OutputStream os = openFileOutput(fileName, MODE_PRIVATE);
                            try {
                                copy.compress(Bitmap.CompressFormat.PNG, 100, os);
                            } finally {
                                os.close();
                            }
                        } catch (Exception e) {
                            Log.d("My", "Error (save Bitmap): " + e.getMessage());
                        } finally {
                            // Recycling in finally frees the copy's pixels whether or not the
                            // write succeeded.
                            copy.recycle();
                        }
                    }
                }
        )).start();
    }

    /**
     * Has no body, so every trackEvent call in the activity does nothing.
     */
    public void trackEvent(String event) {
    }

    // Reset active tool
    public void endTool() {
        // Clears the adapter's selection and drops the tool reference, so later back presses and
        // undos have no tool to call.
        toolAdapter.reset();
        activeTool = null;
    }

    /**
     * Must run on the main thread after currentBitmap is set; both loaders reach it through
     * handler.post.
     */
    void initViews() {
        scaleImageView = (ScaleImage) findViewById(R.id.mScaleImage);
        topUtils = (ConstraintLayout) findViewById(R.id.mTopUtils);
        shareButton = findViewById(R.id.mShare);
        backButton = findViewById(R.id.mBack);
        beforeContainer = (FrameLayout) findViewById(R.id.mBefore);
        menuRecycler = findViewById(R.id.menuHome);
        undoButton = findViewById(R.id.mUndoButton);
        redoButton = findViewById(R.id.mRedoButton);

        scaleImageView.setImageBitmap(currentBitmap);
        // From here on, clicks and back presses are handled.
        toolBusy = false;
        // Used only in the snackbar text; the snackbar's Share action calls shareImage with the
        // last shareUri.
        String fileDirectory = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory);
        snackbar = Snackbar
                .make(findViewById(R.id.page), "Saved Successfully in Folder: /" + fileDirectory + "/", Snackbar.LENGTH_LONG).setAction("Share", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SlimBodyActivity.this.shareImage();
                    }
                }).setActionTextColor(Color.parseColor("#fa326b"));

        snackbar.getView().setBackgroundColor(Color.parseColor("#262626"));

        // The tool list scrolls horizontally; its items are the six ToolItems built in onCreate.
        menuRecycler.setLayoutManager(new LinearLayoutManager(SlimBodyActivity.this, LinearLayoutManager.HORIZONTAL, false));

        toolAdapter = new ToolAdapter(toolItems, this);
        toolAdapter.setOnToolSelectListener(adapterListener);
        menuRecycler.setAdapter(toolAdapter);

        /*
         * Click on button functions
         */

        shareButton.setOnClickListener(this);

        backButton.setOnClickListener(this);

        undoButton.setOnClickListener(this);

        redoButton.setOnClickListener(this);

        beforeContainer.setOnTouchListener(this);

        final TextView mTextViewTitle = (TextView) findViewById(R.id.txt_slim_body_title);

        trackEvent("Page - Edit zone");

        View mRelativeBefore = findViewById(R.id.rlt_slim_skin_color_transparent);
        View mRelativeAfter = findViewById(R.id.rlt_slim_color_transparent);
        View mRelativeBeforeDraw = findViewById(R.id.rlt_slim_skin_color_draw);

        View mRelativeAfterDraw = findViewById(R.id.rlt_slim_hair_color_transparent);

        RelativeLayout mRelativeSkinDrawErase = (RelativeLayout) findViewById(R.id.ll_editor_skin_draw_erase);
        RelativeLayout mLinearWithSeekBar = (RelativeLayout) findViewById(R.id.seekbarWithTwoIcon);

        // Hair colour mode skips the menu and works with SkinColorTool directly, and only the
        // views for that mode are shown.
        if (hairColorMode) {
            activeTool = new SkinColorTool(currentBitmap, this, scaleImageView);
            findViewById(R.id.containerMenuHome).setVisibility(View.GONE);

            mRelativeBefore.setVisibility(View.GONE);
            mRelativeAfter.setVisibility(View.VISIBLE);
            mRelativeBeforeDraw.setVisibility(View.GONE);
            mRelativeAfterDraw.setVisibility(View.VISIBLE);

            mRelativeSkinDrawErase.setBackgroundColor(ContextCompat.getColor(this, R.color.editor_sub_menu));
            mLinearWithSeekBar.setBackgroundColor(ContextCompat.getColor(this, R.color.editor_title));
            mTextViewTitle.setText("Hair Color");
        } else {
            mRelativeBefore.setVisibility(View.VISIBLE);
            mRelativeAfter.setVisibility(View.GONE);
            mRelativeBeforeDraw.setVisibility(View.VISIBLE);
            mRelativeAfterDraw.setVisibility(View.GONE);
        }
    }

    // Apply final bitmap
    public void applyBitmap(Bitmap bitmap) {
        // Draws the result at the origin on top of the existing pixels, so a smaller bitmap leaves
        // the rest of currentBitmap unchanged. This needs currentBitmap to be mutable; pushHistory
        // then stores the new state.
        canvas = new Canvas(currentBitmap);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        pushHistory();
    }

    void saveImageToGallery() {

        // The file name comes from the current time in milliseconds; the call runs on
        // SaveImageTask's background thread.
        shareUri = BitmapLoader.saveImage(this, currentBitmap,
                System.currentTimeMillis() + ".png",
                "/" + getString(R.string.directory), true);
    }

    void shareImage() {
        trackEvent("Share buttons - tap");
        // Sends shareUri through the system chooser as an ACTION_SEND stream.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, shareUri);
        SlimBodyActivity.this.startActivity(Intent.createChooser(share, "Share to"));
    }

    /**
     * Callback from ImageHistory.restoreImage. A result is applied only if it still moves the
     * screen in the requested direction. Example: undo from 3 calls restoreImage(3, 2,
     * "main_2.png"), and with currentId 3 the check 2 < 3 holds, so the image is shown and
     * currentId becomes 2. A late result whose target is no longer ahead of currentId is ignored.
     */
    @Override
    public void onImageUpdated(Bitmap bitmap, int updatedPosition, int requestedPosition) {
        // If error occurred
        if (bitmap == null) {
            // On failure the shown image stays as it is, and the cursor set by onClick is replaced
            // with updatedPosition.
            historyPosition = updatedPosition;
            return;
        }

        // Refresh image when needed
        if (requestedPosition > updatedPosition && currentId < requestedPosition || requestedPosition < updatedPosition && requestedPosition < currentId) {

            // Draw bitmap
            currentBitmap.recycle();
            // Tools and applyBitmap draw on currentBitmap through a Canvas, which needs a mutable
            // bitmap, so an immutable result is copied and the decoded one is freed.
            if (!bitmap.isMutable()) {
                currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
            } else {
                currentBitmap = bitmap;
            }
            scaleImageView.setImageBitmap(currentBitmap);
            // The open tool (hair colour mode) starts over on the restored photo.
            if (activeTool != null) {
                activeTool.setActive(true);
            }

            currentId = requestedPosition;
            historyPosition = requestedPosition;
            scaleImageView.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // An open premium dialog takes the back press first. While toolBusy is set, back is
        // ignored. Back never finishes the activity directly; closing only happens through the
        // discard dialog.
        BuyPremiumDialog premiumDialog = GalleryLauncher.findPremiumDialog(this);
        if (premiumDialog != null && premiumDialog.isVisibleNow()) {
            premiumDialog.hideDialog();
        } else if (!toolBusy) {
            // With the top bar visible no tool is open, so back offers to discard; otherwise it
            // only closes the active tool.
            if (topUtils.getVisibility() == View.VISIBLE) {
                showDiscardDialog();
            } else {
                if (activeTool != null) {
                    activeTool.setActive(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Taps are dropped until the image is loaded and while a tool has marked the screen busy.
        if (toolBusy) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.mUndoButton) {
            // Example: historyPosition 3 calls restoreImage(3, 2, "main_2.png"). Java evaluates
            // the arguments left to right, so the first argument is the old position and the file
            // name uses the decremented one.
            if (historyPosition > 1) {
                ImageHistory.restoreImage(historyPosition, --historyPosition, "main_" + historyPosition + ".png", this, this);
                redoButton.setEnabled(true);

                trackEvent("Tool - Back");
            } else if (historyPosition == 1) {
                redoButton.setEnabled(true);
                undoButton.setEnabled(false);
                historyPosition = currentId = 0;
                currentBitmap.recycle();
                currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaleImageView.setImageBitmap(currentBitmap);
                if (activeTool != null) {
                    activeTool.setActive(true);
                }

                trackEvent("Tool - Back");

                scaleImageView.refresh();
            }
        } else if (viewId == R.id.mRedoButton) {
            // Example: historyPosition 1 and lastId 3 make the cursor 2 and load main_2.png; redo
            // is disabled once the cursor reaches lastId.
            if (historyPosition < lastId) {
                ++historyPosition;
                undoButton.setEnabled(true);

                if (historyPosition >= lastId) {
                    redoButton.setEnabled(false);
                }
                ImageHistory.restoreImage(historyPosition - 1, historyPosition, "main_" + historyPosition + ".png", this, this);

                trackEvent("Tool - Forward");
            }
        } else if (viewId == R.id.mShare) {

            // Before saving, sticker state is stored and a pending hair colour edit is committed
            // into the bitmap.
            StickerStorage.saveState(this);

            if (hairColorMode && activeTool instanceof SkinColorTool) {
                ((SkinColorTool) activeTool).commit();
            }

            trackEvent("Photo saved");

            SharedPreferences sharePrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePrefs.edit();
            String numberOfSavesIdentifier = "numberOfSavedPhoto";
            // The save runs asynchronously, so the counter under "numberOfSavedPhoto" goes up
            // whether or not the save later succeeds.
            runSaveTask();
            editor.putInt(numberOfSavesIdentifier, sharePrefs.getInt(numberOfSavesIdentifier, 0) + 1);
            editor.apply();

        } else if (viewId == R.id.mBack) {
            if (!toolBusy) {
                showDiscardDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs before setContentView; the view lookups below need the layout.
        ActivitySetup.initialize(this);
        setContentView(R.layout.uactivity_slimbody);
        // The list order must match the ids 0 to 5 handled in ToolSelectListener.onToolSelected.
        toolItems = new ArrayList<>();
        toolItems.add(new ToolItem(R.drawable.uic_refine, R.drawable.uic_refine_selected, getString(R.string.refine)));
        toolItems.add(new ToolItem(R.drawable.uic_enhance, R.drawable.uic_enhance_selected, getString(R.string.enhance)));
        toolItems.add(new ToolItem(R.drawable.uic_height, R.drawable.uic_height_selected, getString(R.string.height)));
        toolItems.add(new ToolItem(R.drawable.uic_waist, R.drawable.uic_waist_selected, getString(R.string.waist)));
        toolItems.add(new ToolItem(R.drawable.uic_hips, R.drawable.uic_hips_selected, getString(R.string.hips)));
        toolItems.add(new ToolItem(R.drawable.uic_skincolor, R.drawable.uic_skincolor_selected, getString(R.string.skin_color)));


        Intent intent = getIntent();
        hairColorMode = intent.getBooleanExtra("HairColor", false);

        activityHelper = new ActivityHelper(this);
        AdManager.loadSponsored(this, (FrameLayout) findViewById(R.id.fml_slimbody_sponsored), 1);

        //Restore instance
        if (savedInstanceState == null) {
            // Clear previous work
            for (String file : getFilesDir().list()) {
                if (file.endsWith(".jpg") || file.endsWith(".png")) {
                    deleteFile(file);
                }
            }

            //Getting data
            orientation = getIntent().getExtras().getInt("orientationImage");
            // A path in the app's external Pictures folder is treated as a camera capture and
            // deleted after loading; see LoadImageTask.
            imagePath = getIntent().getStringExtra("path");

            (new Thread(new LoadImageTask())
            )
                    .start();

        } else {
            // Values come from onSaveInstanceState; the bitmaps are reloaded from files because
            // they are not kept in the Bundle.
            lastId = savedInstanceState.getInt("mIdLast");
            historyPosition = currentId = savedInstanceState.getInt("mIdCurrent");

            (new Thread(new LoadSavedBitmapTask())
            )
                    .start();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History files run from main_0 to main_lastId; the redo branch beyond currentId is
        // removed too. A screen that is only being recreated keeps them for the restore.
        if (isFinishing()) {
            // History files run from main_0 to main_lastId, so the redo branch beyond currentId is
            // removed as well.
            for (int i = 0; i <= lastId; i++) {
                deleteFile("main_" + i + ".png");
            }
            deleteFile("original.png");
        }
        // Both bitmaps are recycled on every destroy, including recreation, which reloads them
        // from files.
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops input events still queued for the page view when the screen resumes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.page).onCancelPendingInputEvents();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two history numbers are saved; the recreated activity rebuilds its images from
        // main_<currentId>.png and original.png.
        outState.putInt("mIdCurrent", currentId);
        outState.putInt("mIdLast", lastId);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing the before area shows the original, and releasing or cancelling shows the edit
        // again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scaleImageView.setImageBitmap(originalBitmap);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scaleImageView.setImageBitmap(currentBitmap);
                break;
        }
        // Returning true consumes ACTION_DOWN, which is what lets this view receive the matching
        // ACTION_UP or ACTION_CANCEL.
        return true;
    }

    /*--------------------Interface for editor tools--------------------*/
    public interface EditorTool {
        /**
         * Each tool is switched on or off through setActive; setActive(true) is also called again
         * after the working bitmap changes.
         */
        void setActive(boolean active);
    }

    /**
     * Runs on its own thread; it sets originalBitmap and currentBitmap and then posts initViews.
     */
    class LoadImageTask implements Runnable {
        @Override
        public void run() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;

            try {

                int rotationAngle = BitmapLoader.rotationFor(orientation);

                final Uri uri = Uri.parse(imagePath);
                // The loader is asked for about 1500 px; the check below still caps the longer
                // side if it returns more.
                Bitmap adjustedBitmap = BitmapLoader.loadScaled(SlimBodyActivity.this, uri, orientation, 1500);
                if (adjustedBitmap == null) {
                    SlimBodyActivity.this.finish();
                } else {

                    int w = adjustedBitmap.getWidth(), h = adjustedBitmap.getHeight();

                    if (Math.max(w, h) > 1500) {
                        // Example: a 3000x2000 bitmap gives ratio 0.5 and is scaled to 1500x1000.
                        float ratio = 1500f / Math.max(w, h);
                        w = (int) (w * ratio);
                        h = (int) (h * ratio);

                        originalBitmap = Bitmap.createScaledBitmap(adjustedBitmap, w, h, true);

                        adjustedBitmap.recycle();
                    } else {
                        originalBitmap = adjustedBitmap;
                    }

                    // The rotation uses the EXIF orientation read in onCreate and turned into an
                    // angle.
                    if (rotationAngle != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationAngle);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, w, h, matrix, true);
                        originalBitmap.recycle();
                        originalBitmap = rotatedBitmap;
                    }

                    if (originalBitmap == null) {
                        SlimBodyActivity.this.finish();
                    } else {

                        if (!originalBitmap.isMutable()) {
                            Bitmap mutableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            originalBitmap.recycle();
                            originalBitmap = mutableBitmap;
                        }

                        // If the photo sits in this app's external Pictures folder, it is a
                        // capture owned by the app and is deleted after decoding.
                        File imageFile = new File(imagePath);
                        File parentDir = imageFile.getParentFile();
                        File expectedDir = SlimBodyActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        if (parentDir.equals(expectedDir)) {
                            if (imageFile.delete()) {
                                trackEvent("Camera - Tap");
                            }
                        }

                        // Edits go to this separate copy, so originalBitmap stays unchanged for
                        // the before-preview and undo.
                        currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    OutputStream fOut;
                                    // original.png is what LoadSavedBitmapTask reads back after
                                    // the screen is recreated.
                                    fOut = openFileOutput("original.png", MODE_PRIVATE);
                                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                    fOut.close();
                                } catch (Exception e) {
                                    Log.d("My", "Error (save Original): " + e.getMessage());
                                }
                            }
                        }).start();
                        // View setup has to run on the main thread, so it is posted after both
                        // bitmaps are ready.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                initViews();
                            }
                        });
                    }

                }


            } catch (Throwable e) {
                SlimBodyActivity.this.finish();
            }
            return;
        }
    }

    /**
     * Runs on its own thread after recreation. It first deletes tool_1, tool_2 and so on in either
     * .jpg or .png, stopping at the first number with neither. Example: tool_1.png and tool_2.jpg
     * are deleted, tool_3 is missing, so id becomes null and the loop ends.
     */
    class LoadSavedBitmapTask implements Runnable {

        @Override
        public void run() {

            Integer id = 0;
            while (id != null) {
                try {
                    if (!deleteFile("tool_" + (++id) + ".jpg")) {
                        if (!deleteFile("tool_" + (id) + ".png")) {
                            // No more tool files left
                            id = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Close editor
                            SlimBodyActivity.this.finish();
                        }
                    });
                    return;
                }
            }
            try {

                // original.png was written by LoadImageTask and survives until the screen
                // finishes. It is decoded off the main thread, and the fields are assigned on it;
                // without it there is nothing to restore and the editor closes.
                FileInputStream originalIn = new FileInputStream(new File(getFilesDir(), "original.png"));
                final Bitmap original = BitmapFactory.decodeStream(originalIn);
                originalIn.close();

                // The bitmap fields and the views are handled on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        originalBitmap = original;
                        try {
                            File saveFile = new File(getFilesDir(), "main_" + currentId + ".png");
                            FileInputStream saveIn = new FileInputStream(saveFile);
                            currentBitmap = BitmapFactory.decodeStream(saveIn);
                            saveIn.close();
                            // If the history file can't be decoded, the editor starts again from
                            // the original at position 0; a missing file takes the same path
                            // through IOException.
                            if (currentBitmap == null) {
                                currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                currentId = 0;
                                historyPosition = 0;
                            }
                        } catch (IOException e) {
                            currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            currentId = 0;
                            historyPosition = 0;
                            e.printStackTrace();
                        }
                        initViews();
                    }
                });

            } catch (IOException e) {
                SlimBodyActivity.this.finish();
            }
        }
    }

    /**
     * id is the adapter position, 0 to 5, matching the list built in onCreate. The old tool is
     * switched off before a new one is built on the same currentBitmap, and toolBusy blocks the
     * top bar while the tool is open.
     */
    class ToolSelectListener implements ToolAdapter.OnToolClickListener {

        @Override
        public void onToolSelected(int id) {
            toolBusy = true;
            trackEvent("Tool - open");

            if (activeTool != null) {
                activeTool.setActive(false);
            }

            switch (id) {
                case 0:
                    // Refine Tool
                    activeTool = new RefineTool(currentBitmap, SlimBodyActivity.this, scaleImageView);
                    break;
                case 1:
                    // Enhance Tool
                    activeTool = new EnhanceTool(currentBitmap, SlimBodyActivity.this, scaleImageView);
                    break;
                case 2:
                    // Height Tool
                    activeTool = new HeightTool(currentBitmap, SlimBodyActivity.this, scaleImageView);
                    break;
                case 3:
                    // Waist Tool
                    activeTool = new WaistTool(currentBitmap, SlimBodyActivity.this, scaleImageView);
                    break;
                case 4:
                    // Hips Tool
                    activeTool = new HipsTool(currentBitmap, SlimBodyActivity.this, scaleImageView);
                    break;
                case 5:
                    // Skin Color Tool
                    activeTool = new SkinColorTool(currentBitmap, SlimBodyActivity.this, scaleImageView);
                    break;
            }
        }
    }

    /**
     * Shows a loading view, saves currentBitmap to the gallery in the background, then hides the
     * loading view and shows an interstitial before opening the save screen.
     */
    private class SaveImageTask extends MyAsyncTask<Object, Object, Object> {
        @Override
        public void onPreExecute() {
            activityHelper.showLoading();
        }

        private void showSaveError() {
            Toast.makeText(SlimBodyActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
        }

        private void openSaveScreen() {

            // A null shareUri means the save failed; the toast is posted to the UI thread.
            if (shareUri == null) {
                runOnUiThread(() -> showSaveError());
            } else if (shareUri != null) {
                Intent saveIntent = new Intent(SlimBodyActivity.this, SaveAndShareActivity.class);
                Bundle bundle = new Bundle();
                // The saved image's URI is passed as a string under "KEY_CHOOSE".
                bundle.putString("KEY_CHOOSE", shareUri.toString());
                saveIntent.putExtras(bundle);
                SlimBodyActivity.this.startActivity(saveIntent);
            }

        }

        @Override
        public Object doInBackground(Object... params) {
            // Save image to output
            saveImageToGallery();
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            activityHelper.hideLoading();
            AdManager.showInterstitial(SlimBodyActivity.this, () -> {
                openSaveScreen();
            });

        }
    }
}
