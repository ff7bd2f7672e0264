package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ads.AdHelper;
import beauty.picshop.filters.selfie.R;
import colors.CollageSelectorAdapter;
import com.photo.frame.ads.AdManager;
import com.photo.frame.collageFunction.textsticker.BaseData;
import editor.EditorHost;
import eraser.EraserView;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.CircleSizePaint;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.DecorateView;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.EffectFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextStickerView;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextViewMainFont;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import app.frame.overlay.FrameOverlayFragment;
import framelist.FrameAdapter;
import ui.glitch.GlitchFragment;
import java.util.ArrayList;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import listener.EditorCallback;
import model.StickerItem;
import motion.MotionOverlayView;
import overlay.StickerStore;
import app.pip.PipFragment;
import prefs.PrefsUtils;
import ui.sticker.StickerAdapter;
import utils.AppUtils;
import watermark.WatermarkAdapter;
import watermarks.WatermarkLoader;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {
    private static final int[] presetValues;
    private static final int[] presetIds;
    public Bitmap originalBitmap2;
    Context context = this;
    FragmentActivity hostActivity = this;
    private String logTag = "Editor";
    Bitmap previewBitmap;
    int actionOpen = 3;
    private int currentMode;
    private int selectedToolId;
    private boolean gesturesEnabled = true;
    private ArrayList<View> stickerViews = new ArrayList<>();
    private RelativeLayout pipPanel;
    private LinearLayout blurPanel;
    private List<StickerItem> frames = new ArrayList<>();
    private List<StickerItem> overlayItems = new ArrayList<>();
    private boolean hasOverlays;
    private int activeStickerIndex = -1;
    private DialogHost colorStickerView;
    private FrameLayout stickerEditLayout;
    private RecyclerView patternRecycler;
    private LinearLayout stickerPanel;
    private FrameAdapter frameLoader;
    private List<String> assetNames = new ArrayList<>();
    private View footerView;
    private StickerAdapter overlayAdapter;
    private FrameOverlayFragment frameImageFragment;
    private PipFragment brushFragment;
    private LinearLayoutManager frameLayoutManager;
    private LinearLayoutManager hairLayoutManager;
    private LinearLayout alphaPanel;
    private GlitchFragment editorOptions;
    private View noneWatermarkView;
    private View addBackgroundButton;
    private EraserView eraserConfig;
    private CircleSizePaint circlePaint;
    private SeekBar opacitySeek;
    private SeekBar hardnessSeekBar;
    private TextView titleText;
    private TextView hardnessCountText;
    private SeekBar blurSeekBar;
    private SeekBar alphaSeekBar;
    private LinearLayout pipLayerPanel;
    private RecyclerView framesRecyclerView;
    private List<StickerItem> watermarkItems;
    private View addTextWatermarkView;
    private LinearLayout bottomPanel3;
    private FrameLayout editorContainer;
    private CollageSelectorAdapter colorStickerAdapter;
    private MotionOverlayView backgroundAdapter;
    ImageEditorView editorView;
    Button[] menuButtons;
    FrameLayout stickerContainer, overlayContainer;
    ImageButton backButton, backButton2, backButton3, eraserCutButton;
    LinearLayout bottomPanel, bottomPanel2, blurTab;
    /**
     * 0 and 2 are the modes that allow previewBitmap as a fragment's source bitmap.
     */
    int sourceMode = 2;
    private LinearLayout transparentOptionLayout;
    private TextView transparentLabel;
    private GPUImage gpuImage;
    private Bundle extras;
    private EffectFragment adjustPanel;

    private void initStickerViews() {
        editorContainer = (FrameLayout) this.findViewById(R.id.fl_sticker_edit);
        stickerEditLayout = (FrameLayout) this.findViewById(R.id.fl_eraser_sticker);
        bottomPanel3 = (LinearLayout) this.findViewById(R.id.ll_sticker_edit_option);
        pipPanel = this.findViewById(R.id.ll_sticker_edit_eraser);
        alphaPanel = this.findViewById(R.id.ll_sticker_edit_transparent);
        stickerPanel = this.findViewById(R.id.ll_sticker_skew);
        blurPanel = this.findViewById(R.id.ll_sticker_edit_blur);
        pipLayerPanel = this.findViewById(R.id.ll_sticker_hair_color);
        titleText = (TextView) this.findViewById(R.id.tvSizeCount);
        hardnessCountText = (TextView) this.findViewById(R.id.tvHardnessCount);
        opacitySeek = (SeekBar) findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        opacitySeek.setProgress(25);
        hardnessSeekBar.setProgress(75);
        alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        circlePaint = findViewById(R.id.circleSize);
        // The size circle starts hidden.
        circlePaint.setShow(false);
        backButton = (ImageButton) findViewById(R.id.btnBackEraser);
        bottomPanel = (LinearLayout) findViewById(R.id.layout_eraser);
        bottomPanel2 = (LinearLayout) findViewById(R.id.layout_redraw);
        blurTab = (LinearLayout) findViewById(R.id.layout_zoom);
        backButton3 = (ImageButton) findViewById(R.id.btn_zoom_cut);
        eraserCutButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        // The eraser tool starts selected.
        eraserCutButton.setSelected(true);
        backButton2 = (ImageButton) findViewById(R.id.btn_redraw_cut);
        // The initial progress values above are set before the listeners are attached, so those
        // two setProgress calls never reach the seek bar listeners.
        setupSeekBarListeners();
        bindClickListeners();
        AppUtils.styleSeekBar(this, alphaSeekBar);
    }

    private void removeStickerViews() {
        // The list only ever holds the text sticker views found in this call; views collected by
        // earlier calls are dropped here.
        this.stickerViews.clear();
        // Collect the text sticker views first, then remove them from the container
        int i = 0;
        while (i < this.stickerContainer.getChildCount()) {
            View itemView = this.stickerContainer.getChildAt(i);
            if (itemView instanceof TextStickerView) {
                this.stickerViews.add(itemView);
            }
            ++i;
        }
        // Removal happens in a second pass because removing a child while walking getChildCount()
        // shifts the later children down by one index, so the child right after a removed one
        // would be skipped.
        i = 0;
        while (i < this.stickerViews.size()) {
            View view = this.stickerViews.get(i);
            int j = 0;
            while (j < this.stickerContainer.getChildCount()) {
                if (view == this.stickerContainer.getChildAt(j)) {
                    this.stickerContainer.removeView(view);
                }
                ++j;
            }
            ++i;
        }
    }

    private void initWatermarkViews() {
        this.addTextWatermarkView = this.findViewById(R.id.addTextWaterMarkView);
        this.hairLayoutManager = new LinearLayoutManager(this, 0, false);
        this.noneWatermarkView = this.findViewById(R.id.imvNone);
        this.footerView = this.findViewById(R.id.watermarkView);
        this.framesRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerView_Watermark);
        // The layout manager is attached before setupWatermarkAdapter sets the adapter, and
        // watermarkItems must be loaded before that call.
        this.framesRecyclerView.setLayoutManager(this.hairLayoutManager);
        this.watermarkItems = WatermarkLoader.loadWatermarks(this.hostActivity);
        this.setupWatermarkAdapter();
    }

    /**
     * A null bitmap clears both frame bitmaps and hides the transparent option; a non-null one is
     * paired with a black bitmap derived from it and adds a motion overlay.
     */
    private void setEditorBitmap(Bitmap bitmap, int mode) {
        if (bitmap == null) {
            this.setFrameBitmaps(mode, null, null);
            this.updateTransparentOption(true);
            this.applySelectedFrame();
        } else {
            this.setFrameBitmaps(mode, bitmap, this.createBlackBitmap(bitmap));
            this.updateTransparentOption(false);
            this.addMotionOverlay(bitmap);
        }
    }

    private void initViewContainers() {
        this.stickerContainer = this.findViewById(R.id.sticker_view_container);
        this.stickerContainer.bringToFront();
        // Only children added after this listener is set are hooked; children already in the
        // container are not.
        this.stickerContainer.setOnHierarchyChangeListener(new HierarchyChangeListener());
        this.overlayContainer = (FrameLayout) this.findViewById(R.id.watermark_view_container);
        // The overlay container is raised after the sticker container, so it ends up above it.
        this.overlayContainer.bringToFront();
    }

    private void selectFrameOverlayTab() {
        this.selectedToolId = R.id.button_frame_overlay;
        this.showPanel(0);
    }

    private void setupPatternList(List<StickerItem> items, boolean isAssetMode) {
        LinearLayout patternContainer = this.findViewById(R.id.pattern_container);
        int layoutRes = isAssetMode ? R.layout.uitem_frame_03 : R.layout.uitem_frame_02;
        this.frameLoader = new FrameAdapter(items, this.hostActivity, isAssetMode, layoutRes);
        // Only asset mode gets the names list and the uitem_frame_03 layout.
        if (isAssetMode) {
            this.frameLoader.setNames(this.assetNames);
        }
        this.frameLoader.setItemClickListener((s, position) -> FrameEditorActivity.this.onPatternSelected(isAssetMode, s, position));
        this.frameLoader.setSelectionListener((prev, curr) -> FrameEditorActivity.this.updatePatternSelection(prev, curr));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.B2(0);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                this, R.anim.ulayout_animation_fall_down);
        // Asset mode hides the add-background view held in the field; the other mode hides the
        // btnAddBackground view.
        if (isAssetMode) {
            this.addBackgroundButton.setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.btnAddBackground).setVisibility(View.GONE);
        }
        this.patternRecycler = (RecyclerView) this.findViewById(R.id.recyclerView_pattern);
        this.patternRecycler.setLayoutManager(layoutManager);
        this.patternRecycler.setLayoutAnimation(animation);
        this.patternRecycler.setAdapter(this.frameLoader);
        this.patternRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void bringPipEffectToFront() {
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Panel 10 with selectedToolId -1 means no tool is selected.
     */
    private void resetToNoneTab() {
        showPanel(10);
        selectedToolId = -1;
        showMotionFragment();
    }

    private void finishAfterAd() {
        AdHelper.show(this);
        finish();
    }

    private void selectStickerTab() {
        // The eraser is cleared before the sticker panel is shown.
        editorView.clearEraser();
        showPanel(3);
        selectedToolId = R.id.button_pip_sticker;
    }

    private void setupOverlayList() {
        List<StickerItem> items = StickerStore.items;
        boolean bl2 = items != null && items.size() > 0;
        this.hasOverlays = bl2;
        // With no stored items the overlay button is left untouched and overlayAdapter stays null.
        if (!this.hasOverlays) {
            return;
        }
        ((Button) this.findViewById(R.id.button_overlay)).setVisibility(View.VISIBLE);
        LinearLayout overlayOptionsPanel = this.findViewById(R.id.ll_editor_overlay_transparent);
        this.overlayAdapter = new StickerAdapter(items, this, R.layout.uitem_overlay_pattern);
        this.overlayAdapter.setRoundedCorners(false);
        this.overlayAdapter.setShowBackground(false);
        this.overlayAdapter.setCropEnabled(true);
        this.overlayAdapter.setItemClickListener((item, position) -> FrameEditorActivity.this.onOverlaySelected(overlayOptionsPanel, item, position));
        this.frameLayoutManager = new LinearLayoutManager(this, 0, false);
        RecyclerView overlayRecycler = (RecyclerView) this.findViewById(R.id.rcv_overlay_list);
        overlayRecycler.setLayoutManager(this.frameLayoutManager);
        overlayRecycler.setAdapter(this.overlayAdapter);
        SeekBar opacitySeekBar = this.findViewById(R.id.skb_overlay_transparent);
        AppUtils.styleSeekBar(this, opacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Opacity goes to the adjust panel only when the drag ends, once per drag rather than
            // on every progress change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int val = seekBar.getProgress();
                FrameEditorActivity.this.adjustPanel.setOverlayAlpha(val);
            }
        });
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        // The activity finishes only from the interstitial callback, not directly from the dialog.
        AdManager.showInterstitial(this, () -> FrameEditorActivity.this.finishAfterAd());
    }

    private void setupFrameImageFragment() {
        FrameOverlayFragment.FrameCallback callback = new FrameOverlayFragment.FrameCallback() {
            @Override
            public void onFrameRendered(Bitmap resultBitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(resultBitmap);
                FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.frameImageFragment).g();
                FrameEditorActivity.this.applySelectedFrame();
            }

            @Override
            public void onFinished(boolean wasModified) {
                FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.frameImageFragment).g();
            }
        };
        FrameLayout container = (FrameLayout) this.findViewById(R.id.frame_image_fragment_container);
        container.bringToFront();
        // This tag string must match the one used when the fragment is created below, or every
        // visit would create a new fragment instead of reusing the existing one.
        this.frameImageFragment = (FrameOverlayFragment) this.t().d("frameImageFragment");
        if (this.frameImageFragment == null) {
            this.frameImageFragment = new FrameOverlayFragment();
            // The preview bitmap is used only while it is non-null, not recycled and sourceMode is
            // 0 or 2; in every other case the fragment gets originalBitmap2. The glitch and pip
            // fragments below follow the same rule.
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.frameImageFragment.setBaseBitmap(this.previewBitmap);
            } else {
                this.frameImageFragment.setBaseBitmap(this.originalBitmap2);
            }
            this.frameImageFragment.setCallback(callback);
            this.frameImageFragment.B1(this.getIntent().getExtras());
            this.t().a().c(R.id.frame_image_fragment_container, this.frameImageFragment, "frameImageFragment").h();
        } else {
            // The callback is set again on a reused fragment because each callback object belongs
            // to the activity instance that created it.
            this.frameImageFragment.setCallback(callback);
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.frameImageFragment.setBaseBitmap(this.previewBitmap);
            } else {
                this.frameImageFragment.setBaseBitmap(this.originalBitmap2);
            }
        }
    }

    private void setupWatermarkAdapter() {
        final WatermarkAdapter adapter = new WatermarkAdapter(this.watermarkItems, this, R.layout.uitem_watermark);
        adapter.setRoundedCorners(true);
        adapter.setFadeIn(false);
        adapter.setShowBackground(false);
        // Position 0 starts selected; -1, set by the none view, means no watermark is selected.
        adapter.setSelectedPosition(0);
        adapter.setItemClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(StickerItem s, int position) {
                adapter.setSelectedPosition(position);
                // Picking a watermark turns off interaction on backgroundAdapter, which must
                // already be set when a click arrives.
                FrameEditorActivity.this.backgroundAdapter.setInteractionEnabled(false);
            }
        });
        this.framesRecyclerView.setAdapter(adapter);
        this.framesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The frame is applied again once the adapter is attached.
        this.applySelectedFrame();
        this.noneWatermarkView.setOnClickListener(v -> FrameEditorActivity.this.onWatermarkNoneClick(adapter, v));
    }

    private void onPatternSelected(boolean isAssetMode, StickerItem selected, int position) {
        if (isAssetMode) {
            // assetNames must line up with the adapter's items, since the clicked position indexes
            // both.
            this.frames = this.loadFrameItems(this.assetNames.get(position), selected.getSize());
            // Choosing an asset replaces the list with that asset's frames, shown in non-asset
            // mode.
            this.setupPatternList(this.frames, false);
        } else {
            this.loadFrameAsync(selected, position);
        }
    }

    private void setupGlitchFragment() {
        EditorHost.EditorResultListener callback = new EditorHost.EditorResultListener() {
            @Override
            public void onResult(Bitmap resultBitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(resultBitmap);
                FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.editorOptions).g();
                FrameEditorActivity.this.applySelectedFrame();
            }

            @Override
            public void onDone(boolean wasModified) {
                FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.editorOptions).g();
            }
        };
        FrameLayout container = (FrameLayout) this.findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        this.editorOptions = (GlitchFragment) this.t().d("glitch_fragment");
        if (this.editorOptions == null) {
            this.editorOptions = new GlitchFragment();
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.editorOptions.setBitmap(this.previewBitmap);
            } else {
                this.editorOptions.setBitmap(this.originalBitmap2);
            }
            this.editorOptions.setResultListener(callback);
            this.editorOptions.B1(this.getIntent().getExtras());
            this.t().a().c(R.id.motion_fragment_container, this.editorOptions, "glitch_fragment").h();
        } else {
            this.editorOptions.setResultListener(callback);
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.editorOptions.setBitmap(this.previewBitmap);
            } else {
                this.editorOptions.setBitmap(this.originalBitmap2);
            }
        }
    }

    private void showStickerHeader() {
        // The header changes only while gestures are enabled.
        if (this.gesturesEnabled) {
            hideBottomPanels();
            ((ImageButton) this.findViewById(R.id.button_save_pip_image))
                    .setImageDrawable(this.getResources().getDrawable(R.drawable.uic_done));
            ((TextViewMainFont) this.findViewById(R.id.textView_header)).setText("Sticker");
            this.toggleMotionPlayback();
        }
    }

    private void updatePatternSelection(int oldIndex, int newIndex) {
        FrameAdapter.FrameViewHolder oldHolder =
                (FrameAdapter.FrameViewHolder) this.patternRecycler.Z(oldIndex);
        // A holder is null when its row is not bound, and that row is skipped.
        if (oldHolder != null) {
            oldHolder.checkMark.setVisibility(View.INVISIBLE);
        }
        FrameAdapter.FrameViewHolder newHolder =
                (FrameAdapter.FrameViewHolder) this.patternRecycler.Z(newIndex);
        if (newHolder != null) {
            newHolder.checkMark.setVisibility(View.VISIBLE);
        }
    }

    private void setupPipFragment() {
        // The tool selection is cleared before the pip fragment is shown.
        this.showPanel(10);
        this.selectedToolId = -1;
        EditorHost.EditorResultListener callback = new EditorHost.EditorResultListener() {
            @Override
            public void onResult(Bitmap resultBitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(resultBitmap);
                FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.brushFragment).g();
                FrameEditorActivity.this.applySelectedFrame();
            }

            @Override
            public void onDone(boolean wasModified) {
                FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.brushFragment).g();
            }
        };
        FrameLayout container = (FrameLayout) this.findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        this.brushFragment = (PipFragment) this.t().d("pip_fragment");
        if (this.brushFragment == null) {
            this.brushFragment = new PipFragment();
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.brushFragment.setSourceBitmap(this.previewBitmap);
            } else {
                this.brushFragment.setSourceBitmap(this.originalBitmap2);
            }
            this.brushFragment.setSaveCallback(callback);
            this.brushFragment.B1(this.getIntent().getExtras());
            this.t().a().c(R.id.motion_fragment_container, this.brushFragment, "pip_fragment").h();
        } else {
            this.brushFragment.setSaveCallback(callback);
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.brushFragment.setSourceBitmap(this.previewBitmap);
            } else {
                this.brushFragment.setSourceBitmap(this.originalBitmap2);
            }
        }
    }

    private void showSaveHeader() {
        // The header changes only while gestures are enabled, and then the title is reset to the
        // log tag text.
        if (this.gesturesEnabled) {
            ((ImageButton) this.findViewById(R.id.button_save_pip_image))
                    .setImageBitmap(BitmapFactory.decodeResource(
                            this.getResources(), R.drawable.uic_save));
            ((TextViewMainFont) this.findViewById(R.id.textView_header)).setText(this.logTag);
            this.cancelProgress();
        }
    }

    private void onOverlaySelected(LinearLayout optionsPanel, StickerItem item, int index) {
        // Clicking the item that is already selected does nothing.
        if (this.overlayAdapter.getSelectedPosition() != index) {
            // Position 0 clears previewBitmap, so the fragment setups fall back to originalBitmap2
            // until another overlay is chosen.
            if (index == 0) {
                this.previewBitmap = null;
                if (this.editorView != null) {
                    this.editorView.postInvalidate();
                }
                optionsPanel.setVisibility(View.GONE);
            } else {
                // The sticker index comes from the item itself, not from its position in the list.
                this.activeStickerIndex = item.index;
                this.adjustPanel.setResourceOverlay(true, this.activeStickerIndex);
                this.adjustPanel.startProcessing();
                optionsPanel.setVisibility(View.VISIBLE);
            }
            this.overlayAdapter.setSelectedPosition(index);
        }
    }

    private void applyColorStickerIndex() {
        // Nothing happens unless both the view and the adapter exist.
        if (this.colorStickerView != null && this.colorStickerAdapter != null) {
            this.colorStickerAdapter.setSelectedIndex(this.colorStickerView.getColorStickerIndex());
        }
    }

    /**
     * The label reads "photo" while the option row is hidden and "frame" while it is shown.
     */
    private void updateTransparentOption(boolean isTransparent) {
        if (isTransparent) {
            this.transparentOptionLayout.setVisibility(View.GONE);
            this.transparentLabel.setText(getString(R.string.transparent_photo));
        } else {
            this.transparentOptionLayout.setVisibility(View.VISIBLE);
            this.transparentLabel.setText(getString(R.string.transparent_frame));
        }
    }

    private void onWatermarkNoneClick(WatermarkAdapter adapter, View v) {
        adapter.setSelectedPosition(-1);
        this.backgroundAdapter.deselectAll();
    }

    private void selectPatternAt(int position) {
        // An index past the end falls back to the first frame, so frames must hold at least one
        // item.
        if (position >= this.frames.size()) {
            position = 0;
        }
        this.loadFrameAsync(this.frames.get(position), position);
    }

    private void checkImageLoaded() {
        if (this.originalBitmap2 == null) {
            Toast toast = Toast.makeText(this.context,
                    this.getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            // The toast is centred and its default offsets are halved.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            // finish() does not stop this method's caller, so code running after this check must
            // not rely on originalBitmap2 being non-null.
            this.finish();
        }
    }

    private void restoreEraserSettings() {
        this.eraserCutButton.setSelected(true);
        this.backButton3.setSelected(false);
        this.backButton2.setSelected(false);
        // Both stored values default to 50 when nothing is saved, and they replace the 25 and 75
        // set in initStickerViews.
        int eraserSize = PrefsUtils.getInt(this, "sizeEraserSticker", 50);
        int hardness = PrefsUtils.getInt(this, "hardnessEraser", 50);
        this.opacitySeek.setProgress(eraserSize);
        this.hardnessSeekBar.setProgress(hardness);
        // The eraser size is mapped into the range 0 to a fifth of the preview width, with the
        // fifth taken in integer division; a 1000 px wide preview gives an upper bound of 200.
        // colorStickerView must be non-null here.
        this.eraserConfig.setSizeEraser((int) this.mapProgress(eraserSize, 0.0F, this.colorStickerView.previewImage.getWidth() / 5));
        this.eraserConfig.setHardnessEraser(hardness);
    }

    // Stores the current image matrix in a decorate view's data when its touch ends.
    class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof DecorateView) {
                ((DecorateView) child).setOnDecorateViewTouchUp(
                        new DecorateView.OnDecorateViewTouchUpListener() {
                            @Override
                            public void onTouchUp(BaseData data) {
                                // The transform matrix is read at the moment the touch ends, not
                                // when the view was added.
                                data.setImageSaveMatrix(FrameEditorActivity.this.getTransformMatrix());
                            }
                        });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

}
