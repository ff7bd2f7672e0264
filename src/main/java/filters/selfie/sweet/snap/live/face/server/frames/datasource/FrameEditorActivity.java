package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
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
import adjust.PipAdjustFragment;
import blur.BlurFragment;
import ui.blur.BlurEraserFragment;
import collage.CollageSelectorAdapter;
import com.photo.frame.async.MyAsyncTask;
import com.photo.frame.collageFunction.helper.Parameter;
import crop.CropHelper;
import display.LayoutSizes;
import editor.EditorHost;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.EffectFragment;
import eraser.EraserView;
import filter.FilterLoader;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.AdjustPanel;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BorderBitmapFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BrushesFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.CircleSizePaint;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.EffectController;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.PipEffectFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.StickerManager;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import frame.FrameAdapter;
import helper.BottomBarHelper;
import listeners.EditorCallback;
import model.StickerItem;
import motion.MotionOverlayView;
import overlay.OverlayHelper;
import picker.ImagePicker;
import ui.sticker.StickerAdapter;
import support.ActivityHelper;
import tools.ToolPanel;
import utils.AppUtils;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Lint checks calls in this class against API 13.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {

    // Tool button icons, unselected state
    private static final int[] presetIds = {beauty.picshop.filters.selfie.R.drawable.uic_add_frame, beauty.picshop.filters.selfie.R.drawable.ubackground, beauty.picshop.filters.selfie.R.drawable.umagic_wand, beauty.picshop.filters.selfie.R.drawable.ulike, beauty.picshop.filters.selfie.R.drawable.utransparency_white, beauty.picshop.filters.selfie.R.drawable.ublur_white, beauty.picshop.filters.selfie.R.drawable.uwatermark, beauty.picshop.filters.selfie.R.drawable.ueraser_nomal,beauty.picshop.filters.selfie.R.drawable.uic_overlay,beauty.picshop.filters.selfie.R.drawable.ic_echo_select};

    // Tool button icons, selected state
    private static final int[] presetValues = {beauty.picshop.filters.selfie.R.drawable.uic_add_frame_sel, beauty.picshop.filters.selfie.R.drawable.ubackground_blue, beauty.picshop.filters.selfie.R.drawable.umagic_wand_blue, beauty.picshop.filters.selfie.R.drawable.ulike_blue, beauty.picshop.filters.selfie.R.drawable.utransparency, beauty.picshop.filters.selfie.R.drawable.ublur_blue,beauty.picshop.filters.selfie.R.drawable.uwatermark_blue, beauty.picshop.filters.selfie.R.drawable.ueraser_selected,beauty.picshop.filters.selfie.R.drawable.uic_overlay_blue,beauty.picshop.filters.selfie.R.drawable.ic_echo};

    static {
        // The native library loads when the class is first initialized, before any instance
        // exists. If it is absent, the class fails to load.
        System.loadLibrary("NativeImageProcessor");
    }

    private LinearLayout transparentOptionLayout;
    private SeekBar toolSizeSeekBar;
    Bitmap sourceBitmap;
    private TextView transparentLabel;
    private TextView sizeLabel;
    private FrameAdapter frameListAdapter;
    private TextView alphaLabel;
    private RecyclerView framesRecyclerView;
    private CircleSizePaint circlePaint;
    RelativeLayout canvasContainer;
    private RecyclerView stickerRecycler;
    ImageButton eraserButton;
    public Matrix imageMatrix;
    private FrameLayout stickerEditLayout;
    LinearLayout eraserToolsLayout;
    Matrix savedMatrix;
    private FrameLayout shopContainer;
    LinearLayout brushToolsLayout;
    Matrix tempMatrix;
    private LinearLayout bottomPanel3;
    LinearLayout sizeToolsLayout;
    private LinearLayout frameOptionsLayout;
    ImageButton undoButton;
    private RelativeLayout pipPanel;
    ImageButton redoButton;
    private LinearLayout alphaPanel;
    ImageButton doneButton;
    EditorView editorView;
    private LinearLayout blurPanel;
    private int frameColor;
    private Animation slideInAnimation;
    private CollageSelectorAdapter collageAdapter;
    private Bundle extras;
    private Animation slideOutAnimation;
    private SeekBar hardnessSeekBar;
    private LinearLayoutManager frameLayoutManager;
    private Animation fadeInAnimation;
    private EraserView eraserConfig;
    private LinearLayoutManager stickerLayoutManager;
    private Animation fadeOutAnimation;
    private DialogHost dialogHost;
    private RecyclerView overlayRecycler;
    BottomBarHelper bottomBarHelper;
    private RelativeLayout motionBlurPanel;
    private View headerView;
    Button[] toolButtons;
    private LinearLayout pipLayerPanel;
    private boolean isEraserMode;
    FrameLayout stickerContainer;
    private RelativeLayout focalZoomPanel;
    private boolean isBrushMode;
    FrameLayout frameContainer;
    private SeekBar motionDistanceSeek;
    private boolean isBlurMode;
    private SeekBar motionAngleSeek;
    private boolean isMaskMode;
    StickerManager stickerManager;
    private SeekBar overlaySeekBar;
    private View footerView;
    float imageScale;
    private SeekBar focalHorizontalSeek;
    private Bitmap overlayBitmap;
    ViewFlipper pipViewFlipper;
    private SeekBar focalVerticalSeek;
    private ImagePicker imagePicker;
    private ToolPanel toolPanel;
    private Bitmap blurredBitmap;
    private GPUImage gpuImage;
    private AdjustPanel adjustPanel;
    private boolean isSaved;
    private String[] assetNames;
    private ImageView previewImage;
    private ImageView maskImage;
    private DialogHost activeSticker;
    private FilterLoader filterLoader;
    private EffectController effectController;
    private View stickerFooter;
    GPUImage gpuImage2;
    private BrushesFragment brushFragment2;
    private View frameFooter;
    private int selectedToolId;
    private StickerAdapter overlayAdapter;
    private HorizontalScrollView bottomScroll;
    private OverlayHelper overlayHelper;
    private StickerAdapter frameAdapter;
    private CropHelper cropHelper;
    private List<StickerItem> watermarkItems;
    private String framePath;
    private BlurFragment blurFragment;
    private MotionOverlayView motionOverlayView;
    private EffectFragment effectFragment;
    private MyAsyncTask loadTask;
    BorderBitmapFragment borderBitmapFragment;
    private boolean isLoaded;
    PipEffectFragment fullEffectFragment;
    private EditorHost filterPanel;
    private ActivityHelper activityHelper;
    private PipAdjustFragment pipAdjustFragment;
    private BlurEraserFragment eraserFragment;
    int sourceMode;
    private float aspectRatio;
    Bitmap frameBitmap;
    private int headerHeightOverride;
    Bitmap maskBitmap;
    Bitmap deleteIcon;
    private int selectedFrameIndex;
    public Bitmap originalBitmap2;
    Bitmap zoomIcon;
    private Parameter collageParameter;
    private SeekBar eraserSizeSeekBar;
    private String logTag = "Editor";
    int actionSave = 4;
    int actionShare = 5;
    int actionOpen = 3;
    FragmentActivity hostActivity = this;
    Context context = this;
    int columnCount = 2;
    Matrix baseMatrix = new Matrix();
    Matrix baseMatrix2 = new Matrix();
    int offsetX = 0;
    int offsetY = 0;
    /**
     * -1 marks that nothing is selected. The same holds for the other -1 indexes.
     */
    int selectedIndex = -1;
    int fragmentContainerId = beauty.picshop.filters.selfie.R.id.pip_text_view_fragment_container;
    private int selectedToolIndex = -1;
    boolean firstLaunch = true;
    /**
     * 255 is fully opaque, the starting state of the foreground paint's alpha.
     */
    private int foregroundAlpha = 255;

    PipAdjustFragment.AdjustListener pipAdjustListener = new PipAdjustFragment.AdjustListener() {
        @Override
        public void onCancel() {
            t().a().o(pipAdjustFragment).g();
        }

        @Override
        public void onApply(int first, int second, int third, int fourth) {
            editorView.setAdjustValues(first, second, third, fourth);
            // The listener is detached before the fragment leaves, so later callbacks do not reach
            // this activity. Cancel leaves it attached.
            pipAdjustFragment.setAdjustListener(null);
            t().a().o(pipAdjustFragment).g();
            refreshCanvas();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (bar.getId() == beauty.picshop.filters.selfie.R.id.seekbar_sticker_opacity) {
                // Every sticker branch checks dialogHost, because no sticker may be selected while
                // the panel's bars still move.
                if (dialogHost != null) {
                    dialogHost.setBitmapAlpha(progress);
                }
            } else if (bar.getId() == beauty.picshop.filters.selfie.R.id.seekbar_sticker_blur) {
                if (dialogHost != null) {
                    int radius = (int) AppUtils.progressToBlurRadius(progress);
                    dialogHost.setBlurSticker(radius);
                }
            } else if (bar.getId() == beauty.picshop.filters.selfie.R.id.skb_pip_foreground) {
                foregroundAlpha = progress;
                // Progress is used as a Paint alpha (0..255), so the bar needs a max of 255 to
                // reach full opacity. Only the foreground value is kept in a field. The background
                // value lives in its paint alone.
                editorView.foregroundPaint.setAlpha(progress);
                // postInvalidate schedules a redraw and can be called from any thread.
                editorView.postInvalidate();
            } else if (bar.getId() == beauty.picshop.filters.selfie.R.id.skb_pip_background) {
                editorView.backgroundPaint.setAlpha(progress);
                editorView.postInvalidate();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            int id = bar.getId();
            if (id != beauty.picshop.filters.selfie.R.id.pip_blur_seek_bar) {
                if (id != beauty.picshop.filters.selfie.R.id.seekbar_sticker_motion_blur_distance
                        && id != beauty.picshop.filters.selfie.R.id.seekbar_sticker_motion_blur_angle) {
                    if ((id == beauty.picshop.filters.selfie.R.id.seekbar_sticker_focal_zoom_vertical
                            || id == beauty.picshop.filters.selfie.R.id.seekbar_sticker_focal_zoom_horizontal)
                            && dialogHost != null) {
                        // Both focal bars are read together, so moving either one resends both
                        // values.
                        dialogHost.setFocalZoom(focalHorizontalSeek.getProgress(),
                                focalVerticalSeek.getProgress());
                    }
                } else if (dialogHost != null) {
                    // Dividing by 1.0F only converts to float, so the distance equals the raw
                    // progress.
                    float distance = motionDistanceSeek.getProgress() / 1.0F;
                    // progress 0..100 mapped to 0..360 degrees
                    float angle = motionAngleSeek.getProgress() * 3.6F;
                    // With distance progress 40 and angle progress 25, this sends (40.0, 90.0).
                    dialogHost.setMotionBlur(distance, angle);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}
    };

    private List<String> framePaths = new ArrayList<>();
    private boolean hasChanges2 = false;
    private boolean isFilterPanelOpen = false;
    private boolean isEraserOpen = false;
    private boolean isOverlayOpen = false;
    private boolean isFrameHidden = false;
    private boolean isBlurPending = false;
    private boolean showFooter = true;
    private List<StickerItem> downloadedStickers = new ArrayList<>();
    private List<StickerItem> overlayItems = new ArrayList<>();
    private List<StickerItem> frameItems = new ArrayList<>();
    private List<StickerItem> patternItems = new ArrayList<>();
    private boolean isSaving = false;
    private int selectedStickerIndex = -1;
    private boolean isZoomed = false;
    private boolean isDragging = false;
    private ArrayList<View> stickerViews = new ArrayList<>();
    private int selectedOverlayIndex = -1;
    /**
     * Alpha as a fraction from 0 to 1, unlike the 0 to 255 paint alpha used by the seek bars.
     */
    private float overlayAlpha = 0.4F;
    private boolean isOverlayApplied = false;

    private EraserView.UndoRedoListener undoRedoListener = new EraserView.UndoRedoListener() {
        @Override
        public void onRedoAvailable() {
            findViewById(beauty.picshop.filters.selfie.R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoUnavailable() {
            findViewById(beauty.picshop.filters.selfie.R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoAvailable() {
            findViewById(beauty.picshop.filters.selfie.R.id.btn_eraser_undo).setEnabled(true);
        }

        @Override
        public void onUndoUnavailable() {
            findViewById(beauty.picshop.filters.selfie.R.id.btn_eraser_undo).setEnabled(false);
        }
    };

    private DialogHost.DeleteCallback deleteCallback = new DialogHost.DeleteCallback() {
        @Override
        public void onDeleted(DialogHost deleteSticker) {
            // Cleared first so the seek bar listeners stop acting on the deleted sticker.
            dialogHost = null;
            stickerEditLayout.setVisibility(View.GONE);
            bottomPanel3.setVisibility(View.GONE);
            // The pending-change flag is reset and the frame edit saved with false only when the
            // last sticker is gone. clearLayers runs in either case.
            if (!hasStickers()) {

                hasChanges2 = false;
                saveFrameEdit(false);
            }
            clearLayers();
        }

        @Override
        public void onDuplicated(Bitmap bitmap, Matrix matrix) {
            activeSticker = new DialogHost(FrameEditorActivity.this, bitmap, null,
                    deleteIcon, zoomIcon, "", "");
            // The copy gets the same selection and edit-mode listeners, so it can in turn be
            // selected, duplicated or deleted.
            activeSticker.setTextAndStickerSelectedListner(BottomBarHelper.selectionListener(stickerContainer));
            activeSticker.setStickerViewEditModeListener(deleteCallback);

            // place the copy beside the original
            matrix.postTranslate(100.0F, 0.0F);
            activeSticker.setMatix(matrix);
            selectSticker(activeSticker);
            stickerContainer.addView(activeSticker);
        }

        @Override
        public void onSelected(DialogHost sticker) {
            hasChanges2 = true;
            showPanel(10);
            selectedToolId = -1;
            // Makes this sticker the target of the opacity, blur, motion and focal bars.
            dialogHost = sticker;
            stickerEditLayout.setVisibility(View.VISIBLE);
            bottomPanel3.setVisibility(View.VISIBLE);
            // Every other sub-panel is hidden, so only the sticker edit controls stay visible.
            pipPanel.setVisibility(View.GONE);
            alphaPanel.setVisibility(View.GONE);
            blurPanel.setVisibility(View.GONE);
            stickerEditLayout.bringToFront();
            motionBlurPanel.setVisibility(View.GONE);
            pipLayerPanel.setVisibility(View.GONE);
            focalZoomPanel.setVisibility(View.GONE);
            applyColorStickerIndex();
        }
    };

    EditorHost.ResultListener filterResultListener = new EditorHost.ResultListener() {
        @Override
        public void onResult(Bitmap bitmap) {
            editorView.setBlurEraserBitmap(bitmap);
            // As with the adjust panel, the listener is dropped on a result but kept on close.
            filterPanel.setResultListener(null);
            t().a().o(filterPanel).g();
            refreshCanvas();
        }

        @Override
        public void onClose(boolean changed) {
            t().a().o(filterPanel).g();
        }
    };

    EditorHost.ResultListener blurResultListener = new EditorHost.ResultListener() {
        @Override
        public void onResult(Bitmap bitmap) {
            editorView.setBlurEraserBitmap(bitmap);
            t().a().o(blurFragment).g();
            refreshCanvas();
        }

        @Override
        public void onClose(boolean changed) {
            t().a().o(blurFragment).g();
        }
    };

    BlurEraserFragment.ResultListener eraserResultListener = new BlurEraserFragment.ResultListener() {
        @Override
        public void onResult(Bitmap bitmap) {
            editorView.setBlurEraserBitmap(bitmap);
            eraserFragment.setResultListener(null);
            t().a().o(eraserFragment).g();
            // The blur fragment may never have been created when the eraser is opened, hence the
            // null check.
            if (blurFragment != null) {
                t().a().o(blurFragment).g();
            }
        }

        @Override
        public void onClose(boolean changed) {
            t().a().o(eraserFragment).g();
        }
    };

    private void selectAndScroll(int position) {
        if (frameAdapter != null) {
            // Adapter items are offset by one from the caller's position: position 0 selects item
            // 1. The position must therefore be at most the item count minus 2.
            int targetIndex = position + 1;
            StickerItem item = frameAdapter.getItem(targetIndex);
            frameAdapter.setSelectedPosition(targetIndex);
            setResourceBitmap(targetIndex, item.resId);
            // Only items past index 4 trigger a scroll, so position 4 (item 5) is the first that
            // does.
            if (targetIndex > 4) {
                stickerRecycler.getLayoutManager().y1(targetIndex);
            }
        }
    }

    /**
     * These four bars are read directly in onStopTrackingTouch, so this must run before any of
     * them can be released. Otherwise the field reads there would find null.
     */
    private void bindBlurSeekBars() {

        motionBlurPanel = (RelativeLayout) findViewById(beauty.picshop.filters.selfie.R.id.ll_sticker_edit_motion_blur);
        focalZoomPanel = (RelativeLayout) findViewById(beauty.picshop.filters.selfie.R.id.ll_sticker_edit_focal_zoom);

        motionDistanceSeek = (SeekBar) findViewById(beauty.picshop.filters.selfie.R.id.seekbar_sticker_motion_blur_distance);
        motionDistanceSeek.setOnSeekBarChangeListener(seekBarListener);


        motionAngleSeek = (SeekBar) findViewById(beauty.picshop.filters.selfie.R.id.seekbar_sticker_motion_blur_angle);
        motionAngleSeek.setOnSeekBarChangeListener(seekBarListener);


        focalHorizontalSeek = (SeekBar) findViewById(beauty.picshop.filters.selfie.R.id.seekbar_sticker_focal_zoom_horizontal);
        focalHorizontalSeek.setOnSeekBarChangeListener(seekBarListener);


        focalVerticalSeek = (SeekBar) findViewById(beauty.picshop.filters.selfie.R.id.seekbar_sticker_focal_zoom_vertical);
        focalVerticalSeek.setOnSeekBarChangeListener(seekBarListener);
    }

    private void setupPipLayout(Bundle savedInstanceState) {


        FrameLayout markListWrapper = (FrameLayout) findViewById(beauty.picshop.filters.selfie.R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = markListWrapper.getLayoutParams();
        // The shop container takes its height from LayoutSizes and the full parent width.
        layoutParams.height = LayoutSizes.getPanelHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        markListWrapper.setLayoutParams(layoutParams);
        // bringToFront raises each view above its siblings, so the call order sets the stacking.
        // The fragment container is raised last and ends up on top.
        pipViewFlipper.bringToFront();
        findViewById(beauty.picshop.filters.selfie.R.id.rlt_pip_decoration_line).bringToFront();
        bottomScroll = (HorizontalScrollView) findViewById(beauty.picshop.filters.selfie.R.id.pip_footer);
        // The listener removes itself on its first call, so the bar height is recorded once, after
        // the first layout pass. Until then headerHeightOverride stays 0. API 16 renamed the
        // removal method, so older devices take the else branch.
        bottomScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16)
                    bottomScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    bottomScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                headerHeightOverride = bottomScroll.getHeight();
            }
        });
        bottomScroll.bringToFront();
        findViewById(beauty.picshop.filters.selfie.R.id.pip_header).bringToFront();
        findViewById(beauty.picshop.filters.selfie.R.id.rlt_collage_decoration).bringToFront();
        findViewById(fragmentContainerId).bringToFront();

        stickerManager = new StickerManager();
        bottomBarHelper = new BottomBarHelper();
        // restore sticker state after recreation
        if (savedInstanceState != null) {
            if (stickerManager != null)
                stickerManager.restore(hostActivity, stickerContainer, fragmentContainerId);
            if (bottomBarHelper != null)
                bottomBarHelper.restore(hostActivity, stickerContainer);
        }
        transparentOptionLayout = (LinearLayout) findViewById(beauty.picshop.filters.selfie.R.id.ll_frame_transparent_photo);
        transparentLabel = (TextView) findViewById(beauty.picshop.filters.selfie.R.id.txt_frame_transparent_frame);

        SeekBar foregroundSeekBar = (SeekBar) findViewById(beauty.picshop.filters.selfie.R.id.skb_pip_foreground);
        foregroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.tintSeekBar(this, foregroundSeekBar);

        SeekBar backgroundSeekBar = (SeekBar) findViewById(beauty.picshop.filters.selfie.R.id.skb_pip_background);
        backgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.tintSeekBar(this, backgroundSeekBar);

        SeekBar pipBlurSeekBar = (SeekBar) findViewById(beauty.picshop.filters.selfie.R.id.pip_blur_seek_bar);
        pipBlurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.tintSeekBar(this, pipBlurSeekBar);
        TextView blurTextView = (TextView) findViewById(beauty.picshop.filters.selfie.R.id.pip_blur_text_view);

        collageParameter = new Parameter();
        // refreshAll runs off the main thread, concurrently with the calls below. Nothing orders
        // it against initGpuImage.
        new Thread(() -> refreshAll()).start();


        initGpuImage();
        updatePipStickerButton();
    }

    private void resetPipState() {
        removeStickers();
        saveFrameEdit(false);
        hasChanges2 = false;
        // The flipper switches to child 10 only when another child is showing, which avoids a
        // redundant switch.
        if (pipViewFlipper.getDisplayedChild() != 10) {
            showPanel(10);
            selectedToolId = -1;
        }
        // The current sticker is deselected only while its edit panel is shown and a sticker is
        // held.
        if (bottomPanel3.isShown() && dialogHost != null) {
            dialogHost.setViewSelected(false);
        }
    }

}
