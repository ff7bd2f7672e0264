package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.photo.frame.ads.AdManager;
import com.photo.frame.collageFunction.helper.Parameter;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.AdjustPanel;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BorderBitmapFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.EffectController;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.SaveAndShareActivity;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextViewMainFont;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.StickerView;

import adapters.FrameAdapter;

import ads.AdsHelper;

import billing.AdChecker;

import crop.view.CropOverlayView;

import eraser.EraserView;

import app.frame.overlay.FrameOverlayFragment;

import helper.ActivityHelper;

import host.EditorHost;

import items.FrameItem;

import listeners.EditorCallback;

import motion.MotionOverlayView;

import utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {
    /**
     * Entry i is the normal icon for toolButtons[i]; toolIconsSelected holds the highlighted icon
     * at the same index.
     */
    private static final int[] toolIcons;
    private static final int[] toolIconsSelected;
    Bitmap previewBitmap;
    private FrameAdapter frameLoader;
    RelativeLayout canvasContainer;
    ImageButton backButton;
    public Matrix pipMatrix;
    LinearLayout frameModeTab;
    private FrameLayout editorContainer;
    LinearLayout stickerModeTab;
    private LinearLayout mainToolPanel;
    LinearLayout blurModeTab;
    private LinearLayout stickerPanel;
    ImageButton frameModeButton;
    private RelativeLayout pipPanel;
    ImageButton stickerModeButton;
    private LinearLayout alphaPanel;
    ImageButton blurModeButton;
    ImageEditorView editorView;
    private LinearLayout layerPanel;
    private int editMode;
    private Bundle extras;
    private SeekBar alphaSeekBar;
    private EraserView eraserView;
    private StickerView stickerView;
    private RecyclerView frameList;
    private View progressView;
    Button[] toolButtons;
    private LinearLayout blurPanel;
    private boolean isCompactLayout;
    FrameLayout stickerContainer;
    private boolean isSaving;
    private boolean isShared;
    private boolean isPaused;
    private SeekBar blurSeekBar;
    private View headerView;
    float panelHeight;
    private Bitmap backgroundBitmap;
    ViewFlipper toolFlipper;
    private BorderBitmapFragment borderFragment;
    private boolean isAdShown;
    private ImageView backFrameView;
    private ImageView overlayPreview;
    private CropOverlayView cropOverlay;
    private View addTextWatermarkView;
    GPUImage gpuImage;
    private AdjustPanel adjustPanel;
    private View watermarkPanel;
    private int selectedToolId;
    private HorizontalScrollView toolScrollView;
    private FrameOverlayFragment frameImageFragment;
    private MotionOverlayView motionOverlay;
    EffectController effectController;
    private boolean hasMotionOverlay;
    private EditorHost editorHost;
    private ActivityHelper activityHelper;
    private float bannerHeight;
    Bitmap frameOverlayBitmap;
    Bitmap frameBitmap;
    private int frameCount;
    public Bitmap originalBitmap;
    private Parameter collageParameter;
    private String title = "Editor";
    int spanCount = 3;
    FragmentActivity activity = this;
    Context context = this;
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * -1 means no frame is applied.
     */
    int activeFrameIndex = -1;
    /**
     * -1 means no tool button is highlighted.
     */
    private int selectedToolIndex = -1;
    private int alphaValue = 255;
    /**
     * Parallel to the list returned by loadFrameList.
     */
    private List<String> cutFolderNames = new ArrayList<>();
    private boolean isStickerEditing = false;
    private boolean isPipEditing = false;
    private boolean isLayerPanelOpen = false;
    private boolean isAlphaPanelOpen = false;
    private boolean isBlurPanelOpen = false;
    private boolean gesturesEnabled = true;
    private List<FrameItem> frameItems = new ArrayList<>();
    private List<FrameItem> downloadedStickers = new ArrayList<>();
    private boolean hasSingleFrame = false;
    private int selectedFilterIndex = -1;
    private boolean isImageChanged = false;
    private boolean isFrameChanged = false;
    private ArrayList<View> stickerViews = new ArrayList<>();
    private int adjustItemIndex = -1;
    private float overlayOpacity = 0.4F;
    private boolean hasCustomBitmap = false;

    /**
     * The same margins are applied to all five tool panels so they line up.
     */
    private void setToolMargins(int left, int top, int right, int bottom) {
        setViewMargins(this.stickerPanel, left, top, right, bottom);
        setViewMargins(this.mainToolPanel, left, top, right, bottom);
        setViewMargins(this.alphaPanel, left, top, right, bottom);
        setViewMargins(this.blurPanel, left, top, right, bottom);
        setViewMargins(this.layerPanel, left, top, right, bottom);
    }

    private void showBitmap(Bitmap bitmap) {
        addBitmapSticker(bitmap, true);
    }

    /**
     * Views whose layout params have no margins are left untouched.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    private void onOverlayButtonClick(View view) {
        openShop(2313);
    }

    /**
     * Listing errors count as no assets.
     */
    private boolean hasCutAssets() {
        boolean hasAssets = false;
        try {
            String[] strArr = getAssets().list("cut");
            if (strArr.length > 0) {
                hasAssets = true;
            }
            return hasAssets;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void onFrameListClick(View view) {
        updateLayers(loadFrameList(), true);
    }

    /**
     * Un-highlights the previous button, then highlights button i. Any i outside 0 to
     * toolIconsSelected.length - 1, such as -1, only clears the highlight.
     */
    private void selectTool(int i) {
        if (this.toolButtons == null) {
            initToolButtons();
        }

        if (this.selectedToolIndex >= 0) {
            Button button = this.toolButtons[this.selectedToolIndex];
            // toolIcons, toolIconsSelected and toolButtons are parallel. Index i must refer to the
            // same tool in all three.
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, toolIcons[this.selectedToolIndex]), null, null);
            button.setTextColor(ContextCompat.getColor(this, beauty.picshop.filters.selfie.R.color.main_title_text));
        }

        if (i >= 0 && i < toolIconsSelected.length) {
            Button button = this.toolButtons[i];
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, toolIconsSelected[i]), null, null);
            button.setTextColor(ContextCompat.getColor(this, com.ironsource.sdk.mediation.R.color.colorAccent));
        }

        this.selectedToolIndex = i;
    }

    /**
     * The sticker button shows if bundled sticker assets exist, else if default stickers exist,
     * else if any downloaded folder has a valid name and more than one file. An IOException leaves
     * the visibility unchanged.
     */
    private void updatePipStickerButton() {
        try {
            String[] assetsFiles = getAssets().list("stickers");
            String[] stickerDefaultFiles = getAssets().list("stickerDefault");
            File[] files = AppUtils.getStorageDir(this, "/s/", "").listFiles();
            if (assetsFiles != null && assetsFiles.length > 0) {
                findViewById(beauty.picshop.filters.selfie.R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else if (stickerDefaultFiles != null && stickerDefaultFiles.length > 0) {
                findViewById(beauty.picshop.filters.selfie.R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else if (files == null || files.length <= 0) {
                findViewById(beauty.picshop.filters.selfie.R.id.button_pip_sticker).setVisibility(View.GONE);
            } else {
                // Downloaded sticker folders count only if they hold more than one file
                boolean hasStickerFolder = false;
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory() && AppUtils.isValidName(files[i].getName()) && files[i].listFiles().length > 1) {
                        hasStickerFolder = true;
                        break;
                    }
                }

                if (hasStickerFolder) {
                    findViewById(beauty.picshop.filters.selfie.R.id.button_pip_sticker).setVisibility(View.VISIBLE);
                } else {
                    findViewById(beauty.picshop.filters.selfie.R.id.button_pip_sticker).setVisibility(View.GONE);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onPipListClick(View view) {
        updatePipLayers(loadAllFrameItems(), true);
    }

    private void refreshAll() {
        refreshStickers();
        refreshToolbar();
    }

    private void resetStickerViews() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View child = this.stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).refresh();
            }
        }
    }

    private void initViews() {
        this.gesturesEnabled = true;
        this.activityHelper = new ActivityHelper(this);
        this.activityHelper.setEnabled(false);
        // 140 dp in pixels; for example, density 2.0 gives 280 px.
        this.panelHeight = getResources().getDisplayMetrics().density * 140.0f;

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            this.screenWidth = size.x;
            this.screenHeight = size.y;
        } else {
            this.screenWidth = display.getWidth();
            this.screenHeight = display.getHeight();
        }

        this.canvasContainer = findViewById(beauty.picshop.filters.selfie.R.id.layout_pip_main);

        // Without ads the banner height is 0 and the sponsored frame is collapsed to height 0.
        if (AdsHelper.isEnabled()) {
            this.bannerHeight = (float) AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            this.bannerHeight = 0.0f;
            findViewById(beauty.picshop.filters.selfie.R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }

        // Premium users never see the banner. Others see it only when ads are enabled.
        if (AdChecker.isPremium(this.context)) {
            ((FrameLayout) findViewById(beauty.picshop.filters.selfie.R.id.fml_frame_sponsored)).setVisibility(View.GONE);
        } else {
            if (AdsHelper.isEnabled()) {
                AdManager.showBanner(this, (FrameLayout) findViewById(beauty.picshop.filters.selfie.R.id.fml_frame_sponsored), 1);
            }
        }

        this.title = getString(beauty.picshop.filters.selfie.R.string.edit_button_name);
        ((TextViewMainFont) findViewById(beauty.picshop.filters.selfie.R.id.textView_header)).setText(this.title);
    }

    private void onBitmapLoaded(int position) {
        this.activeFrameIndex = -1;
        applyBaseBitmap(this.backgroundBitmap);
        // Runs after applyBaseBitmap so the new editorView exists when fitImageToView is called.
        // The null bitmaps clear any frame from the previous background.
        setFrameBitmaps(position, null, null);
        updateTransparentOption(true);
    }

    /**
     * Moves the strip down by its own height with no duration. The next two calls bring the strip
     * and the flipper back to 0 over 200 ms.
     */
    private void animateToolScroll() {
        this.toolScrollView.animate()
                .translationY(this.toolScrollView.getHeight())
                .setDuration(0L)
                .start();

        this.toolScrollView.animate()
                .translationY(0.0F)
                .setDuration(200L)
                .start();

        this.toolFlipper.animate()
                .translationY(0.0F)
                .setDuration(200L)
                .start();
    }

    /**
     * Copies the bitmap, replays the adjust panel state onto the copy, then swaps in a new editor
     * view. The last step re-applies the selected frame on top.
     */
    private void applyBaseBitmap(Bitmap bitmap) {
        createBitmapCopies(bitmap);

        if (this.adjustPanel != null) {
            this.adjustPanel.setSourceBitmap(this.originalBitmap);
            // Texture and overlay are replayed only when at least one index is non-zero. Index 0
            // in both means nothing to apply.
            if (this.collageParameter.selectedTextureIndex != 0 || this.collageParameter.selectedOverlayIndex != 0) {
                this.adjustPanel.applyParameter(this.collageParameter);
            }
            this.adjustPanel.restoreSelection(this.selectedFilterIndex, this.collageParameter);

            // Only indices above 0 are restored, so both 0 and the default -1 leave the panel's
            // own selection.
            if (this.adjustItemIndex > 0) {
                AdjustPanel panel = this.adjustPanel;
                panel.selectItem(panel.getSelectedCategory(), this.adjustItemIndex);
                this.adjustPanel.refresh();
            }
        }

        // The old editor view is removed before its replacement is built, so the container never
        // holds two.
        this.canvasContainer.removeView(this.editorView);
        this.editorView = new ImageEditorView(this.activity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 13 is RelativeLayout.CENTER_IN_PARENT and -1 is RelativeLayout.TRUE, so the editor view
        // is centred.
        params.addRule(13, -1);

        // The new view starts with the current alpha, 0 to 255, so the opacity survives a
        // background change.
        this.editorView.bitmapPaint.setAlpha(this.alphaValue);
        // Index 0 puts the editor view beneath every other child of canvasContainer.
        this.canvasContainer.addView(this.editorView, 0, params);
        applySelectedFrame();
    }

    private void loadFrameBitmap(FrameItem item, int position) {
        // Type 3 items hold an asset path and type 0 items a file path, matching what
        // loadFrameList builds. Any other type leaves backgroundBitmap as it was, so the previous
        // background is reused.
        if (item.getType() == 3) {
            this.backgroundBitmap = decodeAssetBitmap(item.getPath());
        } else if (item.getType() == 0) {
            this.backgroundBitmap = BitmapFactory.decodeFile(item.getPath());
        }

        // This method runs on the worker thread started in loadFrameAsync, so the rebuild is
        // posted to the main looper because onBitmapLoaded removes and adds views.
        new Handler(Looper.getMainLooper()).post(() -> this.onBitmapLoaded(position));
    }

    private void stopMotionPlayback() {
        if (this.hasMotionOverlay) {
            if (this.motionOverlay != null) {
                this.motionOverlay.setPlaying(false);
            }
        }
    }

    private void initToolButtons() {
        this.toolButtons = new Button[10];
        this.toolButtons[0] = findViewById(beauty.picshop.filters.selfie.R.id.button_frame_overlay);
        this.toolButtons[1] = findViewById(beauty.picshop.filters.selfie.R.id.button_pip);
        this.toolButtons[2] = findViewById(beauty.picshop.filters.selfie.R.id.button_pip_layout);
        this.toolButtons[3] = findViewById(beauty.picshop.filters.selfie.R.id.button_pip_sticker);
        this.toolButtons[4] = findViewById(beauty.picshop.filters.selfie.R.id.button_pip_blender);
        this.toolButtons[5] = findViewById(beauty.picshop.filters.selfie.R.id.button_pip_blur);
        this.toolButtons[6] = findViewById(beauty.picshop.filters.selfie.R.id.button_pip_watermark);
        this.toolButtons[7] = findViewById(beauty.picshop.filters.selfie.R.id.button_pip_cartoon);
        this.toolButtons[8] = findViewById(beauty.picshop.filters.selfie.R.id.button_overlay);
        this.toolButtons[9] = findViewById(beauty.picshop.filters.selfie.R.id.btn_sticker_echo);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void clearStickerSelection() {
        if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
                View child = this.stickerContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
    }

    private void hideBlurPanel() {
        this.isBlurPanelOpen = false;
        this.mainToolPanel.setVisibility(View.VISIBLE);
        this.blurPanel.setVisibility(View.GONE);
    }

    private void onFrameModeClick(View view) {
        if (this.eraserView != null) {
            this.eraserView.setMode(2);
        }

        this.frameModeButton.setSelected(true);
        this.stickerModeButton.setSelected(false);
        this.blurModeButton.setSelected(false);
    }

    private void createBitmapCopies(Bitmap bitmap) {
        this.originalBitmap = Bitmap.createBitmap(bitmap);
        this.previewBitmap = Bitmap.createBitmap(bitmap);
    }

    private void hideLayerPanel() {
        this.isLayerPanelOpen = false;
        this.mainToolPanel.setVisibility(View.VISIBLE);
        this.layerPanel.setVisibility(View.GONE);
    }

    private void onStickerModeClick(View view) {
        if (this.eraserView != null) {
            this.eraserView.setMode(3);
        }

        this.frameModeButton.setSelected(false);
        this.blurModeButton.setSelected(false);
        this.stickerModeButton.setSelected(true);
    }

    // Replaces the frame bitmaps; without both bitmaps the frame is cleared
    private void setFrameBitmaps(int index, Bitmap frame, Bitmap overlay) {
        // Negative indices become 0, e.g. -1 stores frame 0. This applies only when both bitmaps
        // are given.
        if (index < 0) {
            index = 0;
        }

        if (frame == null || overlay == null) {
            this.frameBitmap = null;
            this.frameOverlayBitmap = null;
            this.activeFrameIndex = -1;

            if (this.editorView != null) {
                this.editorView.fitImageToView();
                this.editorView.invalidate();
            }
        } else {
            this.activeFrameIndex = index;
            if (this.frameBitmap != null) {
                this.frameBitmap.recycle();
            }
            this.frameBitmap = frame;

            if (this.frameOverlayBitmap != null) {
                this.frameOverlayBitmap.recycle();
            }
            this.frameOverlayBitmap = overlay;

            if (this.editorView != null) {
                this.editorView.fitImageToView();
                this.editorView.invalidate();
            }
            // Fires only when a frame is actually set, never when the frame is cleared.
            AppUtils.onFrameChanged(this.context);
        }
    }

    /**
     * Does nothing when no eraser session is open. Otherwise it copies the eraser's alpha back to
     * the sticker and discards the eraser view, so startPipEdit always builds a fresh one.
     */
    private void finishPipEdit(boolean showInStrip) {
        if (this.eraserView == null) {
            return;
        }

        // Only then is the edited bitmap written back and the sticker transform reset.
        if (showInStrip) {
            this.stickerView.setBitmapSticker(this.eraserView.getSourceBitmap());
            this.stickerView.resetTransform(0.0F, 0.0F, 0, 0, 0);
        }

        this.eraserView.finishEditing();
        resetStickerViews();
        this.stickerView.setBitmapAlpha(this.eraserView.getBitmapAlpha());
        this.editorContainer.removeView(this.eraserView);
        this.eraserView = null;

        this.pipPanel.setVisibility(View.GONE);
        this.mainToolPanel.setVisibility(View.VISIBLE);

        // Pairs with toggleMotionPlayback in startPipEdit, which runs under the same
        // gesturesEnabled check.
        if (!this.gesturesEnabled) {
            stopMotionPlayback();
        }
    }

    private void onBlurModeClick(View view) {
        this.frameModeButton.setSelected(false);
        this.blurModeButton.setSelected(true);
        this.stickerModeButton.setSelected(false);

        if (this.eraserView != null) {
            this.eraserView.setMode(4);
        }
    }

    /**
     * Does nothing when no crop session is open. applyChanges decides whether the cropped bitmap
     * replaces the sticker source.
     */
    private void finishStickerEdit(boolean applyChanges) {
        if (this.cropOverlay == null) {
            return;
        }

        if (applyChanges) {
            this.stickerView.setStickerSource(this.cropOverlay.getSourceBitmap());
            this.stickerView.resetTransform(0.0F, 0.0F, 0, 0, 0);
        }

        this.stickerView.setBitmapAlpha(255);
        this.editorContainer.removeView(this.cropOverlay);
        this.cropOverlay = null;
        this.stickerPanel.setVisibility(View.GONE);
        this.mainToolPanel.setVisibility(View.VISIBLE);
        this.isStickerEditing = false;
    }

    private void restoreFromPackage() {
        setupPatternList(this.extras.getString("package"));
        selectPatternAt(0);
    }

    private void hideAlphaPanel() {
        this.isAlphaPanelOpen = false;
        this.mainToolPanel.setVisibility(View.VISIBLE);
        this.alphaPanel.setVisibility(View.GONE);
    }

    private void restoreFrameFragment() {
        String frameName = this.extras.getString("package");
        this.frameImageFragment = (FrameOverlayFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        // Only a found fragment for which m0() holds is updated and set to item 0.
        if (this.frameImageFragment != null && this.frameImageFragment.m0()) {
            this.frameImageFragment.setPackageName(frameName);
            this.frameImageFragment.selectItem(0);
        }
    }

    private void showBlurPanel() {
        this.isBlurPanelOpen = true;
        this.mainToolPanel.setVisibility(View.GONE);
        this.blurPanel.setVisibility(View.VISIBLE);
        // The blur value goes through AppUtils.toProgress, while the alpha bar in showAlphaPanel
        // takes the raw 0 to 255 alpha.
        this.blurSeekBar.setProgress(AppUtils.toProgress(this.stickerView.getBlurSticker()));
    }

    private void restoreSelectedFrame() {
        openFrameSticker(this.extras.getString("package"));
    }

    private void showLayerPanel() {
        this.isLayerPanelOpen = true;
        this.mainToolPanel.setVisibility(View.GONE);
        this.layerPanel.setVisibility(View.VISIBLE);
    }

    private void selectDefaultTool() {
        showPanel(1);
        this.selectedToolId = beauty.picshop.filters.selfie.R.id.button_pip;
    }

    private void startPipEdit() {
        this.isPipEditing = true;
        this.eraserView = null;
        this.eraserView = new EraserView(this, this.stickerView);
        this.eraserView.setBitmapAlpha(this.stickerView.getBitmapAlpha());
        this.eraserView.setUndoRedoStageChangeListener(this.eraserStageListener);
        this.eraserView.setPipMatrix(this.pipMatrix);
        this.eraserView.setPipView(this.editorView);
        // Posted with a delay, so the settings are restored after this method has added the eraser
        // view to the container.
        this.eraserView.postDelayed(() -> this.restoreEraserSettings(), 50L);

        this.editorContainer.addView(this.eraserView);

        resetStickers();
        this.pipPanel.setVisibility(View.VISIBLE);
        this.pipPanel.bringToFront();
        // INVISIBLE rather than GONE keeps the main panel's space, so the layout does not shift
        // while the pip panel is shown.
        this.mainToolPanel.setVisibility(View.INVISIBLE);

        if (!this.gesturesEnabled) {
            toggleMotionPlayback();
        }
    }

    private void scrollToLayout(LinearLayout layout) {
        // Scrolls by the measured width of child 1, or child 0 in compact layout. Before layout
        // the measured width is 0, so it does not move.
        toolScrollView.scrollTo(layout.getChildAt(!isCompactLayout ? 1 : 0).getMeasuredWidth(), 0);
    }

    private void startStickerEdit() {
        this.isStickerEditing = true;
        this.cropOverlay = new CropOverlayView(this, this.stickerView, this.stickerView.getSavedStickerBitmap());
        // The sticker is hidden while the crop overlay draws its own copy. finishStickerEdit
        // restores alpha to 255.
        this.stickerView.setBitmapAlpha(0);
        this.editorContainer.addView(this.cropOverlay);
        this.stickerPanel.setVisibility(View.VISIBLE);
        this.mainToolPanel.setVisibility(View.INVISIBLE);
    }

    private void scrollToStart() {
        // 17 is View.FOCUS_LEFT, which scrolls to the left end.
        toolScrollView.fullScroll(17);
    }

    private void showAlphaPanel() {
        this.isAlphaPanelOpen = true;
        this.mainToolPanel.setVisibility(View.GONE);
        this.alphaPanel.setVisibility(View.VISIBLE);
        this.alphaSeekBar.setProgress(this.stickerView.getBitmapAlpha());
    }

    /**
     * Ignored while the text watermark view is showing. Otherwise it toggles the watermark panel
     * and sets selectedToolId to match.
     */
    private void toggleWatermarkPanel() {
        if (this.addTextWatermarkView != null && this.addTextWatermarkView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (this.watermarkPanel.getVisibility() == View.VISIBLE) {
            this.watermarkPanel.setVisibility(View.INVISIBLE);
            showPanel(10);
            this.selectedToolId = -1;
        } else {
            this.watermarkPanel.setVisibility(View.VISIBLE);
            showPanel(6);
            this.selectedToolId = beauty.picshop.filters.selfie.R.id.button_pip_watermark;
        }
    }

    /**
     * Returns a path relative to cut. It is either the first top-level image whose name contains
     * categoryName, or "categoryName/" plus the first file in that folder. It returns null if
     * neither exists or listing fails.
     */
    private String findCutAsset(String categoryName) {
        try {
            String[] files = getAssets().list("cut");
            for (int i = 0; i < files.length; i++) {
                // A substring match, so category "ab" also matches "cab.png". The first match in
                // listing order wins.
                if (AppUtils.isImageFile(files[i]) && files[i].contains(categoryName)) {
                    return files[i];
                }
            }
            String[] categoryFiles = getAssets().list("cut/" + categoryName);
            if (categoryFiles.length > 0) {
                return categoryName + "/" + categoryFiles[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null uri does nothing. The uri is passed as a string under "KEY_CHOOSE".
     */
    private void shareResult(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(context, SaveAndShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_CHOOSE", uri.toString());
            intent.putExtras(bundle);
            FrameEditorActivity.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
        }
    }

    /**
     * Rebuilds cutFolderNames alongside the returned list, so cutFolderNames.get(i) names the
     * folder behind frames.get(i). Asset folders (type 3) come first, then downloaded backgrounds
     * (type 0).
     */
    private List<FrameItem> loadFrameList() {
        this.backFrameView.setVisibility(View.GONE);
        this.cutFolderNames.clear();

        List<FrameItem> frames = new ArrayList<>();
        try {
            String[] cutFolders = getAssets().list("cut");
            if (cutFolders != null && cutFolders.length > 0) {
                for (int i = 0; i < cutFolders.length; i++) {
                    // Top-level image files in cut are skipped; only folders become items.
                    if (!AppUtils.isImageFile(cutFolders[i])) {
                        try {
                            String[] subFiles = getAssets().list("cut/" + cutFolders[i]);
                            if (subFiles != null) {
                                String iconAsset = findCutAsset(cutFolders[i]);
                                FrameItem item = new FrameItem(-1, "cut/" + iconAsset);
                                item.setType(3);
                                frames.add(item);
                                this.cutFolderNames.add(cutFolders[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Downloaded backgrounds
        File bgFolder = new File("/data/data/beauty.picshop.filters.selfie/files/bg/");
        String[] bgFolders = bgFolder.list();
        if (bgFolders != null && bgFolders.length > 0) {
            for (int i = 0; i < bgFolders.length; i++) {
                File subFolder = new File(bgFolder, bgFolders[i]);
                String[] subFiles = subFolder.list();
                // File.list returns null for non-directories, so only folders add an item.
                if (subFiles != null) {
                    // The item path is the folder name plus ".dat", a file beside the folder
                    // rather than inside it. For example, folder "x" gives ".../bg/x.dat".
                    FrameItem item = new FrameItem(-1, bgFolder.getAbsolutePath() + "/" + bgFolders[i] + ".dat");
                    item.setType(0);
                    frames.add(item);
                    this.cutFolderNames.add(bgFolders[i]);
                }
            }
        }

        return frames;
    }

    /**
     * The highlight moves before decoding starts, so the list reacts at once.
     */
    private void loadFrameAsync(FrameItem item, int position) {
        this.frameLoader.setSelectedPosition(position);

        // Decoding runs off the main thread. Position is captured so the bitmap is applied to the
        // item that was tapped, even if the selection changes before decoding ends.
        new Thread(() -> loadFrameBitmap(item, position)).start();
    }

    /**
     * Returns null if the asset cannot be opened or decoded.
     */
    private Bitmap decodeAssetBitmap(String path) {
        AssetManager assetManager = this.context.getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    private void bindClickListeners() {
        this.backButton.setOnClickListener(view -> onBackClick(view));
        this.frameModeTab.setOnClickListener(view -> onFrameModeClick(view));
        this.stickerModeTab.setOnClickListener(view -> onStickerModeClick(view));
        this.blurModeTab.setOnClickListener(view -> onBlurModeClick(view));
    }
}
