package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ui.sticker.StickerAdapter;
import analytics.EventTracker;
import beauty.picshop.filters.selfie.R;
import ui.blur.BlurEraserFragment;
import callback.EditorCallback;
import com.photo.frame.ads.AdManager;
import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;
import dialog.DialogUtils;
import editor.EditorHost;
import ui.effect.FocalBlurFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BorderBitmapFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.CircleSizePaint;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.DecorateView;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.EffectFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.PipEffectFragment;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import geometry.MatrixUtils;
import model.StickerItem;
import overlay.MotionOverlayView;
import palette.ColorPalette;
import app.pip.PipFragment;
import selector.CollageSelectorAdapter;
import app.sticker.StickerFragment;
import utils.AppUtils;
import warmup.ResourceWarmer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {
    private static final int[] presetLabels;
    private static final int[] presetValues;
    Bitmap previewBitmap;
    private TextView titleText;
    private CircleSizePaint circlePaint;
    RelativeLayout imageContainer;
    LinearLayout primaryLayout;
    LinearLayout secondaryLayout;
    ImageButton actionButton;
    ImageEditorView editorView;
    private Animation inAnimation;
    private CollageSelectorAdapter colorStickerAdapter;
    private Animation outAnimation;
    private LinearLayoutManager frameLayoutManager;
    private Animation bottomStartAnim;
    private LinearLayoutManager hairLayoutManager;
    private Animation bottomExitAnim;
    private DialogHost colorStickerView;
    Button[] toolButtons;
    private boolean hasOverlays;
    FrameLayout stickerContainer;
    private boolean isCutMode;
    FrameLayout overlayContainer;
    private boolean hasOverlays2;
    private boolean isFrameHidden;
    private View addBackgroundButton;
    ViewFlipper pipViewFlipper;
    private StickerFragment shopFragment;
    private GPUImage gpuImage;
    private String[] frameFolders;
    private ImageView backFrameView;
    private ImageView previewImage;
    private DialogHost activeSticker;
    private PipEffectFragment fullEffectFragment;
    GPUImage gpuImage2;
    private EffectFragment adjustPanel;
    private View footerView;
    private int selectedToolId;
    private HorizontalScrollView bottomScroll;
    private StickerAdapter frameAdapter;
    private FocalBlurFragment adjustFragment;
    private MotionOverlayView backgroundAdapter;
    private PipFragment brushFragment;
    BorderBitmapFragment borderBitmapFragment;
    private boolean hasProgressTask;
    private EditorHost filterPanel;
    private BlurEraserFragment eraserFragment;
    public Bitmap originalBitmap2;
    private SeekBar opacitySeek;
    int actionSave = 4;
    int actionOpen = 3;
    FragmentActivity hostActivity = this;
    /**
     * Modes 0 and 2 make the effect panels start from previewBitmap instead of originalBitmap2.
     */
    int mode = 2;
    Matrix baseMatrix = new Matrix();
    /**
     * -1 means no frame is chosen; see applySelectedFrame.
     */
    int activeFrameIndex = -1;
    boolean isFirstLaunch = true;
    private List<String> assetNames = new ArrayList();
    private List<StickerItem> frameItems = new ArrayList();
    private List<StickerItem> currentPatterns = new ArrayList();
    private List<StickerItem> downloadedStickers = new ArrayList();
    private List<StickerItem> overlayItems = new ArrayList();
    private boolean hasSingleFrame = false;
    private int lastFilterIndex = -1;
    /**
     * This is the zoom scaleStickerToDefault passes to fitStickerMatrix.
     */
    private float defaultBlurRatio = 0.4f;

    /**
     * createOutputBitmap runs off the UI thread. The container is cleared and refilled in
     * onPostExecute, which runs on the UI thread. activeSticker is cleared because the view it
     * pointed to has just been removed.
     */
    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            return editorView.createOutputBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // This pairs with the show() call in onPreExecute, so the indicator covers exactly the
            // time the render is running.
            adManager.dismiss();
            stickerContainer.removeAllViews();
            if (!stickerViews.isEmpty()) {
                addPendingViews();
            }
            activeSticker = null;
            editorView.setBlurEraserBitmap(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            adManager.show();
        }
    }

    /**
     * The fragment is looked up by tag before one is created, so repeated taps reuse it instead of
     * adding a second copy to the container. previewBitmap is the source only while it is
     * unrecycled and mode is 0 or 2; otherwise originalBitmap2 is used.
     */
    private void showEffectFragment() {
        FrameLayout container = findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        adjustFragment = (FocalBlurFragment) getSupportFragmentManager().findFragmentByTag("effect_fragment");
        if (adjustFragment == null) {
            adjustFragment = FocalBlurFragment.newInstance();
            adjustFragment.setListener(effectResultListener);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                if (mode == 0 || mode == 2) {
                    adjustFragment.setSourceBitmap(previewBitmap);
                } else {
                    adjustFragment.setSourceBitmap(originalBitmap2);
                }
            } else {
                adjustFragment.setSourceBitmap(originalBitmap2);
            }
            adjustFragment.B1(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().c(R.id.motion_fragment_container, adjustFragment, "effect_fragment").h();
        } else {
            adjustFragment.setListener(effectResultListener);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                if (mode == 0 || mode == 2) {
                    adjustFragment.setSourceBitmap(previewBitmap);
                    // This return keeps the fall-through below from replacing the preview with
                    // originalBitmap2.
                    return;
                }
            }
            adjustFragment.setSourceBitmap(originalBitmap2);
        }
    }

    private boolean hasStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof DialogHost) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stickers load only when a shop fragment exists and the folder is non-empty. Panel 3 is shown
     * in every case.
     */
    private void openFrameSticker(String folder) {
        if (shopFragment != null && !AppUtils.isEmpty(folder)) {
            int page = shopFragment.loadStickers(folder);
            shopFragment.refreshAdapters();
            shopFragment.scrollToPosition(page);
        }
        showPanel(3);
        selectedToolId = R.id.button_pip_sticker;
        EventTracker.logEvent(this, "Frame-Sticker");
    }

    /**
     * The panel is created once. Both callbacks use postInvalidate, which may be called from a
     * non-UI thread.
     */
    private void initBlurFragment() {
        if (adjustPanel == null) {
            adjustPanel = EffectFragment.newInstance();
            adjustPanel.setSourceBitmap(originalBitmap2);
            adjustPanel.setForceRender(true);
            adjustPanel.attachActivity(this);
            adjustPanel.setBitmapListener(new EffectFragment.BitmapListener() {
                @Override
                public void onBitmapUpdated(Bitmap bitmap) {
                    previewBitmap = bitmap;
                    editorView.postInvalidate();
                }

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    previewBitmap = bitmap;
                    editorView.postInvalidate();
                }
            });
        }
    }

    private void resetStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof DialogHost) {
                DialogHost stickerView = (DialogHost) child;
                stickerView.reset();
            }
        }
    }

    /**
     * The task runs asynchronously, so the save header is shown before the rendered bitmap
     * arrives.
     */
    private void saveFrameEdit(boolean fitSticker) {
        animateToolScroll();
        if (fitSticker) {
            new BlurEraserTask().execute();
        }
        showSaveHeader();
    }

    /**
     * This only ever starts playback. hasProgressTask records whether a start happened on this
     * call.
     */
    private void toggleMotionPlayback() {
        if (backgroundAdapter != null) {
            hasProgressTask = !backgroundAdapter.isPlaying();
            if (hasProgressTask) {
                backgroundAdapter.play();
            }
        }
    }

    /**
     * This follows the same reuse-by-tag and source-bitmap rules as showEffectFragment, using the
     * "motion_fragment" tag in the same container.
     */
    private void showMotionFragment() {
        FrameLayout container = findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        filterPanel = (EditorHost) getSupportFragmentManager().findFragmentByTag("motion_fragment");
        if (filterPanel == null) {
            filterPanel = EditorHost.newInstance();
            filterPanel.setListener(motionResultListener);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                if (mode == 0 || mode == 2) {
                    filterPanel.setSourceBitmap(previewBitmap);
                } else {
                    filterPanel.setSourceBitmap(originalBitmap2);
                }
            } else {
                filterPanel.setSourceBitmap(originalBitmap2);
            }
            filterPanel.B1(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().c(R.id.motion_fragment_container, filterPanel, "motion_fragment").h();
        } else {
            filterPanel.setListener(motionResultListener);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                if (mode == 0 || mode == 2) {
                    filterPanel.setSourceBitmap(previewBitmap);
                    // This return keeps the preview from being overwritten by originalBitmap2
                    // below.
                    return;
                }
            }
            filterPanel.setSourceBitmap(originalBitmap2);
        }
    }

    /**
     * Moving by the scroll bar's own height slides it fully below the screen. The flipper moves by
     * the same distance, so the two stay together.
     */
    private void hideBottomPanels() {
        int h = bottomScroll.getHeight();
        bottomScroll.animate().translationY(h).setDuration(200).start();
        pipViewFlipper.animate().translationY(h).setDuration(200).start();
    }

    /**
     * Matches are collected first and removed afterwards. Removing by index inside the first loop
     * would shift the later children down and skip the one after each removal.
     */
    private void removeStickers() {
        int count = stickerContainer.getChildCount();
        List<View> remove = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof DialogHost) {
                remove.add(child);
            }
        }
        for (int i = 0; i < remove.size(); i++) {
            View child = remove.get(i);
            stickerContainer.removeView(child);
        }
    }

    /**
     * Type 3 marks a bitmap sticker. With addToStack set, activeSticker must be non-null once
     * addSticker returns.
     */
    private void addBitmapSticker(Bitmap bitmap, boolean addToStack) {
        StickerItem item = new StickerItem();
        item.setBitmap(bitmap);
        item.setType(3);
        addSticker(item, 0);
        if (addToStack) {
            activeSticker.applyEdit();
            clearLayers();
        }
        if (isCutMode) {
            clearStickerSelection();
        }
    }

    /**
     * With exactly one frame group, the group list and its back button are skipped and the
     * patterns open directly. This needs assetNames to hold at least one entry. An empty frame
     * list goes through the multi-frame path.
     */
    private void initFrameViews() {
        ResourceWarmer.warmUp();
        FrameEditorActivity activity = FrameEditorActivity.this;
        addBackgroundButton = findViewById(R.id.btnAddBackground);
        addBackgroundButton.setOnClickListener(view -> activity.onOverlayButtonClick(view));
        backFrameView = findViewById(R.id.back_frame);
        backFrameView.setOnClickListener(view -> activity.onFrameListClick(view));
        frameItems = loadFrameList();
        if (frameItems.size() == 1) {
            hasSingleFrame = true;
            backFrameView.setVisibility(View.GONE);
            currentPatterns = loadFrameItems(assetNames.get(0), frameItems.get(0).getIndex());
            setupPatternList(currentPatterns, false);
        } else {
            setupPatternList(frameItems, true);
        }
    }

    /**
     * An index of -1 means no frame is selected, and the plain original is used. An item whose
     * resourceId is -1 adds no overlay. Other negative indexes are ignored.
     */
    private void applySelectedFrame() {
        if (activeFrameIndex == -1) {
            addMotionOverlay(originalBitmap2);
        } else if (frameAdapter != null && activeFrameIndex >= 0) {
            StickerItem item = frameAdapter.getItem(activeFrameIndex);
            if (item.resourceId != -1) {
                addMotionOverlay(BitmapFactory.decodeResource(getResources(), item.resourceId));
            }
        }
    }

    /**
     * Preparing gpuImage with the original bitmap happens on a worker thread, away from the UI
     * thread. isFirstLaunch is cleared only when a bitmap was present, so a later call tries again
     * if originalBitmap2 was still null.
     */
    private void initGpuImage() {
        gpuImage2 = new GPUImage(this);
        gpuImage = new GPUImage(this);
        if (isFirstLaunch) {
            new Thread() {
                @Override
                public void run() {
                    if (originalBitmap2 != null) {
                        gpuImage.f(originalBitmap2);
                        isFirstLaunch = false;
                    }
                }
            }.start();
        }
        RecyclerView rcv = findViewById(R.id.rcv_frame_hair_color);
        colorStickerAdapter = new CollageSelectorAdapter(this, rcv, ColorPalette.colors);
        colorStickerAdapter.setSelectionListener(new CollageSelectorAdapter.SelectionListener() {
            @Override
            public void onItemSelected(int position, int extra) {
                colorStickerView.setColorStickerIndex(position);
                // Palette entries start at position 1, so position 1 maps to colors[0]. Position 0
                // must never reach this callback.
                int i = ColorPalette.colors[position - 1];
                colorStickerView.setColorBitmap(renderWithColor(colorStickerView.sourceBitmap, i));
            }

            @Override
            public void onColorPicked(int position) {
                // The argument is passed straight on as the colour value, not used as an index.
                colorStickerView.setColorBitmap(renderWithColor(colorStickerView.sourceBitmap, position));
            }
        });
        rcv.setClipToPadding(false);
        rcv.setClipChildren(false);
        rcv.setLayoutManager(new LinearLayoutManager(FrameEditorActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rcv.setAdapter(colorStickerAdapter);
    }

    /**
     * The playing state is read before the old view is dropped, so the replacement overlay
     * continues or stays paused as before. It is placed at the editor's last position and fit
     * width so that it lines up with the image.
     */
    private void addMotionOverlay(Bitmap bitmap) {
        boolean playing = backgroundAdapter == null ? false : backgroundAdapter.isPlaying();
        overlayContainer.removeView(backgroundAdapter);
        backgroundAdapter = null;
        FrameEditorActivity activity = FrameEditorActivity.this;
        backgroundAdapter = new MotionOverlayView(FrameEditorActivity.this.hostActivity, bitmap, editorView.lastX, editorView.lastY, editorView.fitScaleWidth, playing, () -> activity.toggleWatermarkPanel());
        overlayContainer.addView(backgroundAdapter);
        backgroundAdapter.invalidate();
    }

    private void setFlipperAnimations(Animation in, Animation out) {
        pipViewFlipper.setInAnimation(in);
        pipViewFlipper.setOutAnimation(out);
    }

    private void initEditCanvas() {
        editorView = new ImageEditorView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the centring rule on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        imageContainer.addView(editorView, params);
        pipViewFlipper = findViewById(R.id.pip_view_flipper);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.uslide_top_bottom_for_start);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.uslide_top_bottom_for_exit);
        bottomStartAnim = AnimationUtils.loadAnimation(this, R.anim.uslide_bottom_top_for_start);
        bottomExitAnim = AnimationUtils.loadAnimation(this, R.anim.uslide_bottom_top_for_exit);
    }

    private void scaleStickerToDefault(DialogHost stickerView) {
        fitStickerMatrix(stickerView, defaultBlurRatio);
    }

    /**
     * Overlays count as available when either bundled items exist or the shop folder holds files.
     * listFiles returns null for an unreadable folder, hence the check. A single bundled item
     * opens frameFolders[0] directly, so that array must not be empty then.
     */
    private void initOverlayButtons() {
        previewImage = findViewById(R.id.back_frame1);
        Button overlayButton = findViewById(R.id.button_frame_overlay);
        if (isFrameHidden) {
            overlayButton.setVisibility(View.GONE);
        } else {
            downloadedStickers = loadAllFrameItems();
            File folder = AppUtils.getStorageDir(this, "/f/", "");
            File[] files;
            boolean hasShopStickers = folder != null && (files = folder.listFiles()) != null && files.length > 0;
            hasOverlays2 = downloadedStickers.size() > 0 || hasShopStickers;
            if (hasOverlays2) {
                overlayButton.setVisibility(View.VISIBLE);
                findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
                FrameEditorActivity activity = this;
                previewImage.setOnClickListener(view -> activity.onPipListClick(view));
                if (downloadedStickers.size() == 1) {
                    previewImage.setVisibility(View.GONE);
                    overlayItems = loadAssetFrameItems(frameFolders[0]);
                    updateLayers(overlayItems, false);
                } else {
                    updateLayers(downloadedStickers, true);
                }
            } else {
                findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The bitmap centre is mapped through the fit matrix before scaling, so the zoom shrinks the
     * sticker around its on-screen centre rather than the origin. For a 1000x800 bitmap, the point
     * (500, 400) is mapped and the 0.4 default zoom leaves it at 40% of the fitted size, still
     * centred there.
     */
    private void fitStickerMatrix(DialogHost stickerView, float zoom) {
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        Matrix matrix = MatrixUtils.fitToScreen(stickerView.getSavedStickerBitmap(), screenW, screenH);
        float[] point = new float[2];
        point[0] = stickerView.getSavedStickerBitmap().getWidth() / 2.0F;
        point[1] = stickerView.getSavedStickerBitmap().getHeight() / 2.0F;
        matrix.mapPoints(point);
        matrix.postScale(zoom, zoom, point[0], point[1]);
        stickerView.setMatix(matrix);
    }

    /**
     * Action 3 logs a normal save and action 4 logs save-and-quit. Any other action saves without
     * logging an event.
     */
    public void saveFrame(int action) {
        new SaveImageTask().startSave(action);
        if (action == actionOpen) {
            EventTracker.logEvent(this, "Frame-SaveNormal");
        } else if (action == actionSave) {
            EventTracker.logEvent(this, "Frame-SaveQuit");
        }
    }

    public void confirmDiscard() {
        FrameEditorActivity activity = FrameEditorActivity.this;
        DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true, (dialog, which) -> activity.onExitConfirmed(dialog, which));
    }

    void showAdThenLoadUri(Uri uri) {
        FrameEditorActivity activity = FrameEditorActivity.this;
        AdManager.showInterstitial(this, () -> activity.shareResult(uri));
    }

    /**
     * Every sticker is deselected first, so at most one stays selected.
     */
    void selectSticker(DialogHost stickerView) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View child = stickerContainer.getChildAt(i);
                if (child != null && child instanceof DialogHost) {
                    ((DialogHost) child).setViewSelected(false);
                }
            }
        }
        stickerView.setViewSelected(true);
    }

    /**
     * Every child is cast to DecorateView, so any other view type in stickerContainer throws here.
     * A child with no saved matrix is left untouched. The matrix a child ends with is its canvas
     * matrix followed by baseMatrix.
     */
    void applyMatrixToStickers(Matrix matrix) {
        if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
            int count = stickerContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                DecorateView tatooImageView = (DecorateView) stickerContainer.getChildAt(i);
                BaseData data = tatooImageView.getData();
                MyMatrix myMatrix = data.getImageSaveMatrix();
                if (myMatrix != null) {
                    tatooImageView.setMatrix(myMatrix);
                    MyMatrix myMatrix1 = new MyMatrix(data.getCanvasMatrix());
                    myMatrix1.postConcat(baseMatrix);
                    tatooImageView.setMatrix(myMatrix1);
                    tatooImageView.postInvalidate();
                }
            }
        }
    }

    // Child 10 of the flipper is the panel shown while no tool is selected.
    void showPanel(int panel) {
        if (pipViewFlipper != null) {
            int currentIndex = pipViewFlipper.getDisplayedChild();
            if (panel == 0) {
                selectTool(0);
                if (currentIndex == 0) {
                    return;
                }
                setFlipperAnimations(inAnimation, bottomExitAnim);
                pipViewFlipper.setDisplayedChild(0);
            } else if (panel == 1) {
                selectTool(1);
                if (currentIndex == 1) {
                    return;
                }
                if (currentIndex == 0) {
                    setFlipperAnimations(bottomStartAnim, outAnimation);
                } else {
                    setFlipperAnimations(inAnimation, bottomExitAnim);
                }
                pipViewFlipper.setDisplayedChild(1);
            } else if (panel == 2) {
                selectTool(2);
                if (currentIndex == 2) return;
                if (currentIndex == 10) {
                    setFlipperAnimations(inAnimation, bottomExitAnim);
                } else {
                    setFlipperAnimations(bottomStartAnim, outAnimation);
                }
                pipViewFlipper.setDisplayedChild(2);
            } else if (panel == 3) {
                selectTool(3);
                if (currentIndex == 3) return;
                if (currentIndex == 10) {
                    setFlipperAnimations(inAnimation, bottomExitAnim);
                } else {
                    setFlipperAnimations(bottomStartAnim, outAnimation);
                }
                pipViewFlipper.setDisplayedChild(3);
            } else if (panel == 4) {
                selectTool(4);
                if (currentIndex == 4) return;
                if (currentIndex == 10) {
                    setFlipperAnimations(inAnimation, bottomExitAnim);
                } else {
                    setFlipperAnimations(bottomStartAnim, outAnimation);
                }
                pipViewFlipper.setDisplayedChild(4);
            } else if (panel == 5) {
                selectTool(5);
                if (currentIndex == 5) return;
                if (currentIndex == 10) {
                    setFlipperAnimations(inAnimation, bottomExitAnim);
                } else {
                    setFlipperAnimations(bottomStartAnim, outAnimation);
                }
                pipViewFlipper.setDisplayedChild(5);
            } else if (panel == 6) {
                selectTool(6);
                if (currentIndex == 6) return;
                if (currentIndex == 10) {
                    setFlipperAnimations(inAnimation, bottomExitAnim);
                } else {
                    setFlipperAnimations(bottomStartAnim, outAnimation);
                }
                pipViewFlipper.setDisplayedChild(6);
            } else if (panel == 7) {
                selectTool(7);
                if (currentIndex == 7) return;
                if (currentIndex == 10) {
                    setFlipperAnimations(inAnimation, bottomExitAnim);
                } else {
                    setFlipperAnimations(bottomStartAnim, outAnimation);
                }
                pipViewFlipper.setDisplayedChild(7);
            } else if (panel == 8) {
                selectTool(8);
                if (currentIndex == 8) return;
                setFlipperAnimations(inAnimation, bottomExitAnim);
                pipViewFlipper.setDisplayedChild(8);
            } else if (panel == 9) {
                selectTool(9);
                if (currentIndex == 8) return;
                setFlipperAnimations(inAnimation, bottomExitAnim);
                pipViewFlipper.setDisplayedChild(9);
            } else if (panel == 10) {
                selectTool(-1);
                if (currentIndex == 10) return;
                setFlipperAnimations(bottomStartAnim, outAnimation);
                pipViewFlipper.setDisplayedChild(10);
            }
        }
    }

    /**
     * The container is brought to the front whether or not a transaction ran.
     */
    void toggleEffectFragment(boolean show) {
        if (show && fullEffectFragment.e0()) {
            getSupportFragmentManager().beginTransaction().s(fullEffectFragment).h();
        }
        if (!show && fullEffectFragment.m0()) {
            getSupportFragmentManager().beginTransaction().m(fullEffectFragment).h();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * The result has the same size as refBitmap and is filled with opaque black.
     */
    public Bitmap createBlackBitmap(Bitmap refBitmap) {
        Bitmap blackBitmap = Bitmap.createBitmap(refBitmap.getWidth(), refBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blackBitmap);
        canvas.drawColor(Color.BLACK);
        return blackBitmap;
    }
}
