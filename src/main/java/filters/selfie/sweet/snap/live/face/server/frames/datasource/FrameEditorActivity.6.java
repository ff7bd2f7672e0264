package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import analytics.EventTracker;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import beauty.picshop.filters.selfie.R;
import ui.blur.BlurEraserFragment;
import bottombar.BottomBarHelper;
import com.photo.frame.collageFunction.helper.Parameter;
import app.crop.CropFragment;
import editor.EditorCallback;
import eraser.EraserView;
import filter.EditorHost;
import filters.selfie.sweet.snap.live.face.imageloader.inter.CutActivity;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BorderBitmapFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BrushesFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.CircleSizePaint;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.FullEffectFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.PosterFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.StickerManager;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import ui.effect.FocalBlurFragment;
import app.frame.overlay.FrameOverlayFragment;
import frames.FrameAdapter;
import ui.glitch.GlitchFragment;
import helper.ActivityHelper;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import motion.MotionOverlayView;
import crop.view.CropOverlayView;
import picker.BitmapLoader;
import picker.ImagePicker;
import app.pip.PipFragment;
import app.sticker.StickerFragment;
import sticker.StickerItem;

/**
 * Activity responsible for applying frame overlays onto images.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {

    Bitmap deleteIcon;
    Bitmap zoomIcon;
    ImageEditorView editorView;
    /**
     * Source mode defaults to 2, which counts as a preview source when a reused blur fragment
     * picks its bitmap.
     */
    int sourceMode = 2;
    FragmentActivity hostActivity = this;
    Bitmap previewBitmap;
    Button[] toolButtons;
    public Matrix imageMatrix;
    Matrix baseMatrix = new Matrix();
    Matrix drawMatrix = new Matrix();
    LinearLayout blurTab;
    int fragmentContainerId = R.id.pip_text_view_fragment_container;
    boolean isFirstLoad = true;
    StickerManager stickerManager;
    FrameLayout stickerContainer;
    ViewFlipper pipViewFlipper;
    BrushesFragment brushFragment2;
    BottomBarHelper bottomBarHelper;
    BorderBitmapFragment borderBitmapFragment;
    private FrameAdapter frameLoader;
    private CircleSizePaint circlePaint;
    private ActivityHelper adManager;
    public Bitmap originalBitmap2;
    private int alignment;
    private boolean gesturesEnabled = true;
    private EraserView eraserConfig;
    private MotionOverlayView backgroundAdapter;
    private Parameter collageParameter;
    private TextView hardnessCountText;
    private TextView titleText;
    private View addBackgroundButton;
    private LinearLayout bottomPanel3;
    private CropOverlayView blurController;
    private boolean isFilterPanelOpen = false;
    private Bitmap blurredBitmap;
    private DialogHost activeSticker;
    /**
     * -1 means no tool is selected. Any other value is the id of the tool button whose panel is
     * showing.
     */
    private int selectedToolId;
    private int currentMode;
    /**
     * -1 and -2 are checked as special values that stop a downloaded sticker from being selected
     * when it is added.
     */
    int canvasHeight;
    private View footerView;
    private boolean isCutMode;
    private boolean hasTextChange;
    private boolean isBlurPending = false;
    private boolean isBlurMode = false;
    private boolean isAlphaMode = false;
    private boolean isBlurred = false;
    private List<StickerItem> frameItems = new ArrayList<>();
    private List<StickerItem> currentPatterns = new ArrayList<>();
    private List<StickerItem> downloadedStickers = new ArrayList<>();
    private boolean hasSingleFrame = false;
    private ImagePicker photoPicker;
    private boolean hasChanges = false;

    private FullEffectFragment fullEffectFragment;
    private DialogHost colorStickerView;
    private StickerFragment shopFragment;
    private boolean isOverlayVisible = false;
    private boolean hasPendingFrame = false;
    private FrameOverlayFragment frameImageFragment;
    private GlitchFragment editorOptions;
    private PipFragment brushFragment;
    private FocalBlurFragment adjustFragment;
    /**
     * Passed to saveFrame when saving without pending changes.
     */
    int actionOpen = 3;
    private EditorHost filterPanel;
    private CropFragment cropFragment;
    private BlurEraserFragment eraserFragment;
    private PosterFragment editorHelper;

    ImageButton backButton;
    ImageButton backButton2;
    private ImageView previewImage;
    private ArrayList<View> stickerViews = new ArrayList<>();
    private static final int[] toolIds;

    @Override
    public void onItemAdded(StickerItem stickerItem, int itemType) {
        // The delete and zoom icons are decoded once and then shared by every sticker added later.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.uic_delete);
        }

        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.uic_zoom);
        }

        // type 0: bundled asset sticker, type 2: downloaded sticker file
        if (stickerItem.getType() == 0) {
            Bitmap assetImage = BitmapLoader.loadFromAssets(this, stickerItem.assetPath, -1);
            if (assetImage != null) {
                activeSticker = new DialogHost(this, assetImage, null, this.deleteIcon,
                        this.zoomIcon,
                        stickerItem.id, null);
                this.activeSticker.setTextAndStickerSelectedListner(BottomBarHelper.createSelectionListener(
                        this.stickerContainer));
                this.activeSticker.setStickerViewEditModeListener(deleteCallback);
                this.selectSticker(this.activeSticker);
                this.stickerContainer.addView(this.activeSticker);
                scaleStickerToDefault(activeSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            }
        } else if (stickerItem.getType() == 2) {
            Bitmap downloadedImage = BitmapLoader.loadFromFile(stickerItem.filePath,
                    -1);
            if (downloadedImage != null) {
                this.activeSticker = new DialogHost(this, downloadedImage, null, this.deleteIcon,
                        this.zoomIcon,
                        stickerItem.id, stickerItem.filePath);
                this.activeSticker.setTextAndStickerSelectedListner(BottomBarHelper.createSelectionListener(
                        this.stickerContainer));
                this.activeSticker.setStickerViewEditModeListener(this.deleteCallback);
                // A downloaded sticker is selected on creation only when canvasHeight is neither
                // -1 nor -2.
                if (canvasHeight != -1 && canvasHeight != -2) {
                    this.selectSticker(this.activeSticker);
                }
                this.stickerContainer.addView(this.activeSticker);
                scaleStickerToDefault(activeSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Bitmap bitmap = stickerItem.getBitmap();
            if (bitmap != null) {
                activeSticker = new DialogHost(this, bitmap, null, this.deleteIcon,
                        this.zoomIcon,
                        stickerItem.id, null);
                this.activeSticker.setTextAndStickerSelectedListner(BottomBarHelper.createSelectionListener(
                        this.stickerContainer));
                this.activeSticker.setStickerViewEditModeListener(deleteCallback);
                // An in-memory sticker is selected on creation unless alignment is -3.
                if (alignment != -3) {
                    this.selectSticker(this.activeSticker);
                }
                scaleStickerToDefault(activeSticker);
                this.stickerContainer.addView(this.activeSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            }
        }
        // Every call marks the edit as changed, so save and back take the path that clears the
        // edit state.
        hasChanges = true;
        showStickerHeader();
    }

    /**
     * drawMatrix is reset to identity just before the concat, so the result equals imageMatrix.
     * The returned object is the shared baseMatrix field, and the next call overwrites it.
     */
    Matrix getTransformMatrix() {
        this.baseMatrix.reset();
        this.drawMatrix.reset();
        this.baseMatrix.set(this.imageMatrix);
        this.baseMatrix.postConcat(this.drawMatrix);
        return this.baseMatrix;
    }

    public void myClickHandler(View view) {
        // Any pip edit in progress is ended and the colour sticker is deselected before the tapped
        // tool is handled, so every tool starts from a settled state.
        finishPipEdit(false);
        if (colorStickerView != null) {
            DialogHost stickerView = this.colorStickerView;
            stickerView.setViewSelected(false);
        }
        int viewId = view.getId();
        // Tapping the tool that is already selected toggles it off: the idle panel 10 is shown and
        // the selection is cleared to -1.
        if (selectedToolId == viewId) {
            showPanel(10);
            selectedToolId = -1;
        } else if (viewId == R.id.button_frame_overlay) {
            showPanel(10);
            selectedToolId = -1;
            setupFrameImageFragment();
        } else if (viewId == R.id.button_overlay) {
            showPanel(8);
            selectedToolId = viewId;
        } else if (viewId == R.id.button_pip_sticker) {
            if (gesturesEnabled) {
                setFrameBitmaps(0, null, null);
            }
            showPanel(3);
            selectedToolId = viewId;

            EventTracker.logEvent(this,
                    "Frame-Sticker");
            this.editorView.enterStickerMode();
        } else if (viewId == R.id.button_pip_text) {
            showPanel(10);
            if (stickerManager != null) {
                stickerManager.showTextEditor(hostActivity,
                        stickerContainer,
                        fragmentContainerId);
            }
            selectedToolId = -1;
            EventTracker.logEvent(this,
                    "Frame-Text");
        } else if (viewId == R.id.button_pip_adj) {
            showPanel(10);
            applyEffectToOriginal();
            selectedToolId = -1;
            EventTracker.logEvent(this,
                    "Frame-Adjustment");
        } else if (viewId == R.id.button_pip) {
            showPanel(1);
            selectedToolId = viewId;
            EventTracker.logEvent(this,
                    "Frame-FrameBtn");
        } else if (viewId == R.id.button_save_pip_image) {
            // With gestures disabled, save ignores pending changes and goes straight to saveFrame
            // with actionOpen.
            if (!gesturesEnabled) {
                hasChanges = false;
            }
            // The save path with changes clears the edit state and removes the sticker views
            // before saveFrameEdit runs.
            if (hasChanges) {
                this.editorView.clearEditState();
                hasChanges = false;
                removeStickerViews();
                saveFrameEdit(true);
            } else {
                saveFrame(this.actionOpen);
            }
        } else if (viewId == R.id.button_cancel_pip_image) {
            if (!gesturesEnabled) {
                hasChanges = false;
            }
            if (hasChanges) {
                this.editorView.clearEditState();
                discardChanges();
            } else {
                confirmDiscard();
            }
        } else if (viewId == R.id.button_pip_layout) {
            showPanel(2);
            selectedToolId = viewId;
            EventTracker.logEvent(this,
                    "Frame-Tool");
        } else if (viewId == R.id.button_straighten_rotate_left) {
            // These four buttons only pass an operation code to the editor view: 3 rotates left, 2
            // rotates right, 5 flips horizontally and 4 flips vertically.
            editorView.setScaleMatrix(3);
        } else if (viewId == R.id.button_straighten_rotate_right) {
            editorView.setScaleMatrix(2);
        } else if (viewId == R.id.button_straighten_flip_horizontal) {
            editorView.setScaleMatrix(5);
        } else if (viewId == R.id.button_straighten_flip_vertical) {
            editorView.setScaleMatrix(4);
        } else if (viewId == R.id.button_pip_crop) {
            showPanel(10);
            showCropFragment();
            selectedToolId = -1;
            EventTracker.logEvent(this,
                    "Frame-Crop");
        } else if (viewId == R.id.button_pip_blur) {
            applyBlurEffect();
        } else if (viewId == R.id.button_pip_brush) {
            showBrushFragment();
        } else if (viewId == R.id.btnFrameEditorBorderBitmap) {
            showBorderFragment();
        }  else if (viewId == R.id.button_pip_blender) {
            showPanel(4);
            selectedToolId = viewId;
        } else if (viewId == R.id.btn_sticker_shop) {
            openShop(2311);
        } else if (viewId == R.id.button_pip_cut) {
            showPanel(10);
            selectedToolId = -1;
            pickImageFromGallery(9);
        } else if (viewId == R.id.button_pip_dispersion) {
            showPanel(10);
            selectedToolId = -1;
        } else if (viewId == R.id.button_pip_motion) {
            resetToNoneTab();
        } else if (viewId == R.id.button_pip_watermark) {
            showPanel(6);
            selectedToolId = viewId;
        } else if (viewId == R.id.button_pip_pip) {
            setupPipFragment();
        } else if (viewId == R.id.button_pip_glitch) {
            setupGlitchFragment();
        } else if (viewId == R.id.button_pip_color) {
            applyColorSplashEffect();
        } else if (viewId == R.id.button_pip_blur_effect) {
            showEffectFragment();
        } else if (viewId == R.id.btn_sticker_echo) {
            showPanel(9);
            selectedToolId = viewId;
        } else if (fullEffectFragment != null && fullEffectFragment.m0()) {
            this.fullEffectFragment.myClickHandler(view);
        }
    }

    public void showBlurFragment(String mode, Bitmap sourceBitmap, Bitmap originalBitmap) {
        FrameLayout container = this.findViewById(R.id.blur_fragment_container);
        container.bringToFront();
        // An existing fragment with the "blur_fragment" tag is reused, so a new one is built and
        // added only once per container.
        eraserFragment = (BlurEraserFragment) this.t().d("blur_fragment");
        if (eraserFragment == null) {
            eraserFragment = BlurEraserFragment.newInstance(mode);
            eraserFragment.setEditListener(editListener);
            // The mode is compared without regard to case, and it must not be null. In
            // "eraser_sticker" mode the listener set just above is replaced: the edited bitmap
            // goes into activeSticker and the fragment is removed.
            if (mode.equalsIgnoreCase("eraser_sticker")) {
                eraserFragment.setStickerView(colorStickerView);
                eraserFragment.setOffset(editorView.getOffsetX(),
                        editorView.getOffsetY());
                eraserFragment.setEditListener(new BlurEraserFragment.EditListener() {
                    @Override
                    public void onEdited(Bitmap editedBitmap) {
                        FrameEditorActivity.this.isBlurPending = false;
                        FrameEditorActivity.this.activeSticker.setBitmapSticker(editedBitmap);
                        // The fragment's bitmap is released on both outcomes before the fragment
                        // is removed.
                        eraserFragment.setBitmap(null);
                        t().a().o(
                                eraserFragment)
                                .g();
                    }

                    @Override
                    public void onCancelled(boolean wasCancelled) {
                        eraserFragment.setBitmap(null);
                        t().a().o(
                                eraserFragment)
                                .g();
                    }
                });
            }
            if (originalBitmap != null) {
                eraserFragment.setOriginalBitmap(originalBitmap);
            }
            eraserFragment.setBitmap(sourceBitmap);
            t().a().c(R.id.blur_fragment_container,
                          eraserFragment,
                          "blur_fragment")
                    .h();
        } else {
            eraserFragment.setEditListener(editListener);
            // On reuse, previewBitmap is used only while it is non-null, not recycled and
            // sourceMode is 0 or 2. Otherwise originalBitmap2 is passed instead.
            if (previewBitmap != null && !previewBitmap.isRecycled() &&
                    (sourceMode == 0 || sourceMode == 2)) {
                eraserFragment.setBitmap(previewBitmap);
            } else {
                eraserFragment.setBitmap(originalBitmap2);
            }
        }
    }

    /**
     * The effect fragment must already exist, because it is dereferenced without a null check.
     */
    public void applyEffectToOriginal() {
        fullEffectFragment.setImage(originalBitmap2, collageParameter);
        toggleEffectFragment(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 2311 is the code passed to openShop. A finished download reloads the shop list
        // and scrolls to the sticker, whose index is looked up before the reload.
        if (requestCode == 2311 && resultCode == RESULT_OK) {
            if (intent != null) {
                String selectedStickerName = intent.getStringExtra("is_use_sticker");
                boolean isDownloadCompleted = intent.getBooleanExtra("is_download_completed", false);

                if (isDownloadCompleted) {
                    if (shopFragment != null) {
                        int stickerId = shopFragment.indexOfSticker(selectedStickerName);
                        shopFragment.reloadStickers();
                        shopFragment.scrollToSticker(stickerId);
                    }
                } else if (selectedStickerName != null && !selectedStickerName.equals("")) {
                    if (shopFragment != null) {
                        shopFragment.selectStickerByName(selectedStickerName);
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            final int orientation = getImageOrientation(intent.getData());
            final ImagePicker imagePicker = new ImagePicker(this);
            imagePicker.setListener(new ImagePicker.ImagePickerListener() {
                @Override
                public void onImageReady() {
                    Intent cutIntent = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
                    cutIntent.putExtra("path", imagePicker.imagePath);
                    cutIntent.putExtra("orientationImage", orientation);
                    cutIntent.putExtra("from", -2);
                    startActivityForResultLogged(FrameEditorActivity.this, cutIntent, 10);
                }

                @Override
                public void onLoadStarted() {
                    adManager.show();
                }

                @Override
                public void onLoadFinished() {
                    adManager.dismiss();
                }
            });
            imagePicker.handleResult(intent, 9);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                addBitmapSticker(BitmapFactory.decodeStream(this.openFileInput("tmp191119")), true);
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (photoPicker != null) {
                photoPicker.handleResult(intent, 1);
            }
        } else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            // cancelled gallery pick: nothing to do
        } else {
            // A new base image resets the sticker scale, the frame selection (-1), and the editor
            // matrix before the motion overlay is added.
            if (requestCode == 216 && resultCode == RESULT_OK) {
                Bitmap bitmap = decodeBitmapFromIntent(intent);
                createBitmapCopies(bitmap);
                if (activeSticker != null) {
                    scaleStickerToDefault(activeSticker);
                }
                if (frameLoader != null) {
                    frameLoader.setSelectedPosition(-1);
                }
                if (editorView != null) {
                    editorView.resetMatrix();
                    editorView.invalidate();
                }
                updateTransparentOption(true);
                addMotionOverlay(bitmap);
            } else if (requestCode == 2312 && resultCode == RESULT_OK) {
                if (intent != null) {
                    // The frame fragment is looked up again by tag, because the field may not
                    // point to the instance the fragment manager restored.
                    frameImageFragment = (FrameOverlayFragment) this.t().d("frameImageFragment");
                    if (frameImageFragment != null && frameImageFragment.m0()) {
                        if (intent.getBooleanExtra("is_download_completed", false)) {
                            frameImageFragment.reloadFrames();
                        }
                        String patternName = intent.getStringExtra("is_use_sticker");
                        if (patternName != null && !patternName.equals("")) {
                            frameImageFragment.selectPattern(patternName);
                        }
                    }
                }
            } else if (requestCode == 2313 && resultCode == RESULT_OK) {
                if (intent != null) {
                    if (intent.getBooleanExtra("is_download_completed", false)) {
                        // A finished download reloads the whole frame list before the chosen frame
                        // is selected by name.
                        this.frameItems = loadFrameList();
                    }
                    String frameName = intent.getStringExtra("is_use_sticker");
                    if (frameName != null && !frameName.equals("")) {
                        selectFrameByName(frameName);
                    }
                }
            } else if (requestCode == 8181 && resultCode == RESULT_OK) {
                if (this.editorHelper != null) {
                    this.editorHelper.setBackgroundImage(decodeBitmapFromIntent(intent));
                }
            } else if (requestCode == 8228 && resultCode == RESULT_OK &&
                    this.editorHelper != null) {
                this.editorHelper.addImage(decodeBitmapFromIntent(intent), null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When gestures are disabled, back closes only the first open mode in this order and then
        // returns. hasChanges is cleared so the change path below is never taken in this state.
        if (!gesturesEnabled) {
            hasChanges = false;
            if (isFilterPanelOpen) {
                if (blurController != null) {
                    finishStickerEdit(false);
                }
                return;
            } else if (isBlurPending) {
                isBlurPending = false;
                if (eraserConfig != null) {
                    finishPipEdit(false);
                }
                return;
            } else if (isBlurMode) {
                isBlurMode = false;
                hideBlurPanel();
                return;
            } else if (isAlphaMode) {
                isAlphaMode = false;
                hidePipPanel();
                return;
            } else if (isBlurred) {
                isBlurred = false;
                showFramePanel();
                return;
            }
        }

        // With unsaved changes, back first clears the editor's edit state. It then closes one
        // mode, checking the pending blur before the filter panel (the reverse of the block
        // above), and discards changes only when no mode is open.
        if (hasChanges) {
            this.editorView.clearEditState();
            if (isBlurPending) {
                isBlurPending = false;
                finishPipEdit(false);
            } else if (isFilterPanelOpen) {
                finishStickerEdit(false);
            } else if (isBlurMode) {
                isBlurMode = false;
                hideBlurPanel();
            } else if (isAlphaMode) {
                isAlphaMode = false;
                hidePipPanel();
            } else if (isBlurred) {
                isBlurred = false;
                showFramePanel();
            } else {
                discardChanges();
            }
        } else {
            // The helpers are created on demand so the null checks further down reach their back
            // handlers instead of skipping them.
            if (bottomBarHelper == null) {
                bottomBarHelper = new BottomBarHelper();
            }
            if (this.stickerManager == null) {
                this.stickerManager = new StickerManager();
            }

            // Each fragment gets the back press in a fixed priority order, and only the first
            // match handles it. Moving a branch changes which overlay closes first when several
            // are shown.
            if (cropFragment != null && cropFragment.m0()) {
                this.cropFragment.handleBackPressed();
            } else if (filterPanel != null && filterPanel.m0()) {
                filterPanel.handleBackPressed();
            } else if (brushFragment != null && brushFragment.m0()) {
                this.brushFragment.handleBackPressed();
            } else if (editorOptions != null && editorOptions.m0()) {
                this.editorOptions.handleBackPressed();
            } else if (this.frameImageFragment != null && this.frameImageFragment.m0()) {
                this.frameImageFragment.handleBackPressed();
            } else if (this.eraserFragment == null || !this.eraserFragment.m0()) {
                if (this.stickerManager == null || !this.stickerManager.closeTextEditor(this.hostActivity)) {
                    if (this.adjustFragment == null || !this.adjustFragment.m0()) {
                        if (this.borderBitmapFragment == null || !this.borderBitmapFragment.m0()) {
                            if (this.brushFragment2 == null || !this.brushFragment2.m0()) {
                                if (this.editorHelper == null || !this.editorHelper.m0()) {
                                    if (this.fullEffectFragment == null || !this.fullEffectFragment.m0()) {
                                        // Panel 10 is the idle panel. Any other visible panel is
                                        // collapsed to it first, and the discard prompt is reached
                                        // only from the idle panel with no text panel, bottom bar
                                        // or selected text left to close.
                                        if (pipViewFlipper.getDisplayedChild() != 10) {
                                            showPanel(10);
                                            selectedToolId = -1;
                                        } else if (this.stickerManager == null || !this.stickerManager.closeTextPanel(this.hostActivity)) {
                                            if (this.bottomBarHelper == null || !this.bottomBarHelper.handleBackPressed()) {
                                                if (this.stickerManager == null || this.stickerContainer == null ||
                                                        !StickerManager.hasTextSelected(this.stickerContainer)) {
                                                    confirmDiscard();
                                                } else if (this.bottomPanel3.getVisibility() == View.VISIBLE) {
                                                    this.bottomPanel3.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    } else if (!fullEffectFragment.isSubPanelOpen()) {
                                        toggleEffectFragment(false);
                                    } else if (this.fullEffectFragment != null &&
                                            this.fullEffectFragment.m0()) {
                                        this.fullEffectFragment.closeSubPanel();
                                    }
                                } else {
                                    this.editorHelper.handleBackPressed();
                                }
                            } else {
                                this.brushFragment2.handleBackPressed();
                            }
                        } else {
                            this.borderBitmapFragment.handleBackPressed();
                        }
                    } else {
                        this.adjustFragment.handleBackPressed();
                    }
                }
            } else {
                eraserFragment.handleBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView. Android
        // rejects a window feature request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uactivity_frame);

        // Views are looked up first because the init steps after it work on those views. Intent
        // extras are read before the bitmap and canvas setup, which runs after them.
        initViews();
        initStickerViews();
        readIntentExtras();
        initBaseState();
        initFrameViews();
        initBitmaps();
        initEditCanvas();
        initBlurFragment();
        initViewContainers();
        setupOverlayList();
        initOverlayButtons();
        initWatermarkViews();

        // Defaults are set first so that restoreInstanceState can overwrite them with saved
        // values. Reordering these three calls would let the defaults win after a recreation.
        resetEditState();
        restoreInstanceState(savedInstanceState);
        restoreEditorState();
    }
}
