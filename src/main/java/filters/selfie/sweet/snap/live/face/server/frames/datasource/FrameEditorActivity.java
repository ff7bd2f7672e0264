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
import ui.blur.BlurEraserFragment;
import app.selector.CollageSelectorAdapter;
import com.photo.frame.async.MyAsyncTask;
import com.photo.frame.collageFunction.helper.Parameter;
import layout.LayoutSizes;
import editor.EditorHost;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.EffectFragment;
import eraser.EraserView;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BorderBitmapFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BrushesFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.CircleSizePaint;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.PipEffectFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.StickerManager;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import u2.FrameAdapter;
import bottombar.BottomBarHelper;
import callback.EditorCallback;
import model.StickerItem;
import motion.MotionOverlayView;
import image.ImagePicker;
import ui.sticker.StickerAdapter;
import helper.ActivityHelper;
import utils.AppUtils;
import java.util.ArrayList;
import java.util.List;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Toast;
import androidx.recyclerview.widget.DefaultItemAnimator;
import ads.AdHelper;
import beauty.picshop.filters.selfie.R;
import com.photo.frame.ads.AdManager;
import com.photo.frame.collageFunction.textsticker.BaseData;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.DecorateView;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextStickerView;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextViewMainFont;
import app.frame.overlay.FrameOverlayFragment;
import ui.glitch.GlitchFragment;
import sticker.StickerStore;
import app.pip.PipFragment;
import prefs.PrefsUtils;
import watermark.WatermarkAdapter;
import watermarks.WatermarkLoader;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.AdSize;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.SaveAndShareActivity;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.StickerView;
import ads.AdsHelper;
import billing.AdChecker;
import crop.view.CropOverlayView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.OverlayFragment;
import sticker.StickerStorage;
import image.BitmapLoader;
import o5.PathResolver;
import p1.BitmapScaler;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import analytics.EventTracker;
import com.photo.frame.collageFunction.textsticker.MyMatrix;
import dialog.DialogUtils;
import ui.effect.FocalBlurFragment;
import matrix.MatrixUtils;
import palette.ColorPalette;
import app.sticker.StickerFragment;
import warmup.ResourceWarmer;
import android.view.Window;
import app.crop.CropFragment;
import filters.selfie.sweet.snap.live.face.imageloader.inter.CutActivity;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;
import com.safedk.android.utils.Logger;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.MatrixHelper;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextRenderer;
import filters.selfie.sweet.snap.live.face.ui.footer.ShopActivity;
import photofilter.FilterItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import subfilter.FilterParam;
import android.graphics.DashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.GestureDetector;
import android.view.MotionEvent;
import filters.selfie.sweet.snap.live.face.http.fragment.StickerData;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextData;
import imaging.BitmapUtils;
import blur.BlurParams;
import blur.BlurProcessor;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Editor screen that loads the working bitmap from the launching intent or from a cached file,
 * then opens the tool, frame or effect panel that the intent extras ask for.
 * <p>
 * Activity responsible for applying frame overlays onto images.
 * <p>
 * TargetApi only silences lint for calls above the minimum SDK; it adds no runtime version check.
 * <p>
 * Lint checks calls in this class against API 13.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {

    // Tool button icons, unselected state
    private static final int[] toolIcons = {beauty.picshop.filters.selfie.R.drawable.uic_add_frame, beauty.picshop.filters.selfie.R.drawable.ubackground, beauty.picshop.filters.selfie.R.drawable.umagic_wand, beauty.picshop.filters.selfie.R.drawable.ulike, beauty.picshop.filters.selfie.R.drawable.utransparency_white, beauty.picshop.filters.selfie.R.drawable.ublur_white, beauty.picshop.filters.selfie.R.drawable.uwatermark, beauty.picshop.filters.selfie.R.drawable.ueraser_nomal,beauty.picshop.filters.selfie.R.drawable.uic_overlay,beauty.picshop.filters.selfie.R.drawable.ic_echo};

    // Tool button icons, selected state
    private static final int[] toolIconsSelected = {beauty.picshop.filters.selfie.R.drawable.uic_add_frame_sel, beauty.picshop.filters.selfie.R.drawable.ubackground_blue, beauty.picshop.filters.selfie.R.drawable.umagic_wand_blue, beauty.picshop.filters.selfie.R.drawable.ulike_blue, beauty.picshop.filters.selfie.R.drawable.utransparency, beauty.picshop.filters.selfie.R.drawable.ublur_blue,beauty.picshop.filters.selfie.R.drawable.uwatermark_blue, beauty.picshop.filters.selfie.R.drawable.ueraser_selected,beauty.picshop.filters.selfie.R.drawable.uic_overlay_blue,beauty.picshop.filters.selfie.R.drawable.ic_echo_select};

    /**
     * Row offering a transparency option. updateTransparentOption shows it only while a frame
     * bitmap is set and switches transparentLabel between the photo and frame strings.
     */
    private LinearLayout transparentOptionLayout;
    private SeekBar toolSizeSeekBar;
    Bitmap sourceBitmap;
    private TextView transparentLabel;
    private TextView sizeLabel;
    private FrameAdapter frameListAdapter;
    private TextView alphaLabel;
    private RecyclerView framesRecyclerView;
    /**
     * Preview circle for the sticker eraser. It shows only while the size or hardness bar is being
     * dragged, and it mirrors the eraser's current size and hardness.
     */
    private CircleSizePaint circlePaint;
    RelativeLayout canvasContainer;
    private RecyclerView stickerRecycler;
    ImageButton eraserButton;
    private FrameLayout stickerEditLayout;
    LinearLayout eraserToolsLayout;
    Matrix savedMatrix;
    private FrameLayout shopContainer;
    LinearLayout brushToolsLayout;
    Matrix tempMatrix;
    private LinearLayout mainToolPanel;
    LinearLayout sizeToolsLayout;
    private LinearLayout frameOptionsLayout;
    ImageButton undoButton;
    private RelativeLayout pipPanel;
    ImageButton redoButton;
    private LinearLayout alphaPanel;
    ImageButton doneButton;
    private LinearLayout blurPanel;
    private int frameColor;
    private Animation slideInAnimation;
    private CollageSelectorAdapter collageAdapter;
    private Bundle extras;
    private Animation slideOutAnimation;
    private LinearLayoutManager frameLayoutManager;
    private Animation fadeInAnimation;
    private EraserView eraserView;
    private LinearLayoutManager stickerLayoutManager;
    private Animation fadeOutAnimation;
    /**
     * Sticker chosen for editing, set by deleteCallback.onSelected and cleared by onDeleted. The
     * edit sub-panels, their seek bars, the color swatches and the eraser all act on this sticker.
     */
    private DialogHost colorStickerView;
    private RecyclerView overlayRecycler;
    BottomBarHelper bottomBarHelper;
    private View headerView;
    /**
     * Filled lazily by initToolButtons. Index i pairs with toolIcons[i], toolIconsSelected[i] and
     * showPanel(i), so the three arrays and the panel numbers share one order of ten tools.
     */
    Button[] toolButtons;
    private LinearLayout pipLayerPanel;
    private boolean isEraserMode;
    private boolean isBrushMode;
    FrameLayout frameContainer;
    private boolean isMaskMode;
    /**
     * Text sticker helper. setupPipLayout creates it and restores its state, onSaveInstanceState
     * and onRestoreInstanceState pass it the bundle, and onBackPressed asks it to close text
     * panels before prompting.
     */
    StickerManager stickerManager;
    private SeekBar overlaySeekBar;
    private View watermarkPanel;
    float imageScale;
    private Bitmap overlayBitmap;
    /**
     * Bottom panel switcher. Its displayed child index is the panel number used by showPanel, with
     * child 10 as the empty panel shown while no tool is open.
     */
    ViewFlipper pipViewFlipper;
    private ImagePicker imagePicker;
    private Bitmap blurredBitmap;
    private GPUImage gpuImage;
    private boolean isSaved;
    private ImageView previewImage;
    private ImageView maskImage;
    /**
     * Sticker most recently created by onItemAdded or by duplication.
     * ImageEditorView.setScaleMatrix turns and flips it with the photo, the eraser-sticker result
     * is written to it, and BlurEraserTask clears it once stickers are flattened.
     */
    private DialogHost activeSticker;
    private View stickerFooter;
    /**
     * Second GPU image instance used only by renderWithColor for sticker tinting, kept apart from
     * gpuImage, which receives the photo on a worker thread in initGpuImage.
     */
    GPUImage gpuImage2;
    private BrushesFragment brushesFragment;
    private View frameFooter;
    private StickerAdapter overlayAdapter;
    private HorizontalScrollView toolScrollView;
    private StickerAdapter frameAdapter;
    private List<StickerItem> watermarkItems;
    private String framePath;
    private MotionOverlayView motionOverlayView;
    private EffectFragment effectFragment;
    private MyAsyncTask loadTask;
    BorderBitmapFragment borderBitmapFragment;
    private boolean isLoaded;
    private EditorHost filterPanel;
    private ActivityHelper activityHelper;
    private PipAdjustFragment pipAdjustFragment;
    private BlurEraserFragment eraserFragment;
    private float aspectRatio;
    Bitmap frameBitmap;
    /**
     * Height of the tool scroll bar, measured once at its first layout. While it is still 0,
     * fitImageToView falls back to the header_height dimension.
     */
    private int headerHeightOverride;
    Bitmap maskBitmap;
    Bitmap deleteIcon;
    private int selectedFrameIndex;
    Bitmap zoomIcon;
    private Parameter collageParameter;
    private SeekBar eraserSizeSeekBar;
    /**
     * Header text shown in save mode. initViews replaces this default with a string resource, and
     * showSaveHeader writes it back after sticker mode.
     */
    private String title = "Editor";
    /**
     * Action codes for saveFrame, read back by SaveImageTask.onPostExecute: 5 (this field) shares,
     * 3 (actionOpen) opens the result screen after an ad, and 4 (actionSave) shows a toast and
     * closes.
     */
    int actionShare = 5;
    Context context = this;
    int columnCount = 2;
    /**
     * Return value of getTransformMatrix. The same object is reset and refilled on every call, so
     * anything holding it sees the next call's contents; applyMatrixToStickers also reads it
     * directly.
     */
    Matrix baseMatrix = new Matrix();
    /**
     * Placement of frameBitmap on screen. fitImageToView rebuilds it as a scale by currentScale
     * followed by a translate to (lastX, lastY), and drawContent draws the frame with it.
     */
    Matrix baseMatrix2 = new Matrix();
    int offsetX = 0;
    int offsetY = 0;
    int selectedIndex = -1;
    /**
     * Container id passed to StickerManager, where text editing opens and from which text stickers
     * are restored.
     */
    int fragmentContainerId = beauty.picshop.filters.selfie.R.id.pip_text_view_fragment_container;
    boolean firstLaunch = true;
    /**
     * Alpha from the foreground bar, 0 to 255, starting opaque. applyBaseBitmap builds a new
     * canvas view and cropBitmap changes the photo, and both reapply this value to bitmapPaint.
     */
    private int foregroundAlpha = 255;

    /**
     * Listener for the adjust fragment. onApply crops the photo to the reported rectangle,
     * detaches itself, removes the fragment and rebuilds the watermark overlay; onCancel only
     * removes the fragment.
     */
    PipAdjustFragment.AdjustListener pipAdjustListener = new PipAdjustFragment.AdjustListener() {
        @Override
        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(pipAdjustFragment).commit();
        }

        @Override
        public void onApply(int first, int second, int third, int fourth) {
            // The four values go in the left, top, right, bottom order cropBitmap expects; it
            // clamps right and bottom to the image size.
            editorView.cropBitmap(first, second, third, fourth);
            pipAdjustFragment.setAdjustListener(null);
            getSupportFragmentManager().beginTransaction().remove(pipAdjustFragment).commit();
            applySelectedFrame();
        }
    };

    /**
     * Shared listener for many bars, told apart by view id. Opacity, sticker blur and the two
     * layer alpha bars apply on every progress change, while the photo blur, motion blur and focal
     * zoom bars apply only when the finger lifts, once per drag.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (bar.getId() == beauty.picshop.filters.selfie.R.id.seekbar_sticker_opacity) {
                // Every sticker branch checks colorStickerView, because no sticker may be selected while
                // the panel's bars still move.
                if (colorStickerView != null) {
                    colorStickerView.setBitmapAlpha(progress);
                }
            } else if (bar.getId() == beauty.picshop.filters.selfie.R.id.seekbar_sticker_blur) {
                if (colorStickerView != null) {
                    // progressToBlurRadius turns bar progress into a radius, which is truncated to
                    // an int before it reaches the sticker.
                    int radius = (int) AppUtils.progressToBlurRadius(progress);
                    colorStickerView.setBlurSticker(radius);
                }
            } else if (bar.getId() == beauty.picshop.filters.selfie.R.id.skb_pip_foreground) {
                // Stored so that a rebuilt canvas view or a cropped photo can reapply the same
                // alpha to its bitmapPaint.
                foregroundAlpha = progress;
                // bitmapPaint draws the photo when no frame is set and the frame bitmap when one
                // is, so in frame mode this bar fades the frame rather than the photo. The redraw
                // happens on the next frame via postInvalidate.
                editorView.bitmapPaint.setAlpha(progress);
                editorView.postInvalidate();
            } else if (bar.getId() == beauty.picshop.filters.selfie.R.id.skb_pip_background) {
                // maskPaint draws frameMask, which only exists in frame mode, so this bar has a
                // visible effect only there. Either paint below 255 makes exportImage write a PNG.
                editorView.maskPaint.setAlpha(progress);
                editorView.postInvalidate();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The nested tests pick one action per released bar: the photo blur bar reblurs the
            // photo, either motion bar sets motion blur from both motion bars, and either focal
            // bar sets focal zoom from both focal bars. Any other bar does nothing here.
            int id = bar.getId();
            if (id != beauty.picshop.filters.selfie.R.id.pip_blur_seek_bar) {
                if (id != beauty.picshop.filters.selfie.R.id.seekbar_sticker_motion_blur_distance
                        && id != beauty.picshop.filters.selfie.R.id.seekbar_sticker_motion_blur_angle) {
                    if ((id == beauty.picshop.filters.selfie.R.id.seekbar_sticker_focal_zoom_vertical
                            || id == beauty.picshop.filters.selfie.R.id.seekbar_sticker_focal_zoom_horizontal)
                            && colorStickerView != null) {
                        colorStickerView.setFocalZoom(focalHorizontalSeek.getProgress(),
                                focalVerticalSeek.getProgress());
                    }
                } else if (colorStickerView != null) {
                    // Distance is the raw progress as a float, so progress 40 gives a distance of
                    // 40.0.
                    float distance = motionDistanceSeek.getProgress() / 1.0F;
                    // progress 0..100 mapped to 0..360 degrees
                    float angle = motionAngleSeek.getProgress() * 3.6F;
                    // With the distance bar at 40 and the angle bar at 50, the sticker receives
                    // setMotionBlur(40.0, 180.0).
                    colorStickerView.setMotionBlur(distance, angle);
                }
            } else {
                // setBlurBitmap does nothing when the level equals the last one applied, so
                // lifting the finger at the same spot costs no new blur.
                editorView.setBlurBitmap(bar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}
    };

    private List<String> framePaths = new ArrayList<>();
    private boolean hasChanges = false;
    private boolean isStickerEditing = false;
    private boolean isEraserOpen = false;
    private boolean isOverlayOpen = false;
    private boolean isFrameHidden = false;
    private boolean isPipEditing = false;
    private boolean showFooter = true;
    private List<StickerItem> overlayItems = new ArrayList<>();
    private List<StickerItem> frameItems = new ArrayList<>();
    private List<StickerItem> patternItems = new ArrayList<>();
    private boolean isSaving = false;
    private int selectedStickerIndex = -1;
    private boolean isZoomed = false;
    private boolean isDragging = false;
    private ArrayList<View> stickerViews = new ArrayList<>();
    private int selectedOverlayIndex = -1;
    private float overlayAlpha = 0.4F;
    private boolean isOverlayApplied = false;

    /**
     * EraserView reports whether undo and redo steps exist; each callback only enables or disables
     * the matching button, so the buttons are enabled only while the eraser reports a step.
     */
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

    /**
     * Given to every DialogHost sticker created here. It keeps colorStickerView and the sticker
     * edit panels in step with selection, deletion and duplication.
     */
    private DialogHost.DeleteCallback deleteCallback = new DialogHost.DeleteCallback() {
        @Override
        public void onDeleted(DialogHost deleteSticker) {
            // Deleting the edited sticker closes its edit panels. When no DialogHost remains, the
            // pending-change flag drops and the header returns to save mode without flattening
            // anything.
            colorStickerView = null;
            stickerEditLayout.setVisibility(View.GONE);
            mainToolPanel.setVisibility(View.GONE);
            if (!hasStickers()) {

                hasChanges = false;
                // saveFrameEdit(false) slides the tool bar back and restores the save header
                // without starting BlurEraserTask, since no sticker is left to flatten.
                saveFrameEdit(false);
            }
            clearLayers();
        }

        @Override
        public void onDuplicated(Bitmap bitmap, Matrix matrix) {
            // The copy takes the duplicated bitmap with the same delete and zoom handle bitmaps,
            // which onItemAdded decodes on first use and keeps in deleteIcon and zoomIcon.
            activeSticker = new DialogHost(FrameEditorActivity.this, bitmap, null,
                    deleteIcon, zoomIcon, "", "");
            activeSticker.setTextAndStickerSelectedListner(BottomBarHelper.createSelectionListener(stickerContainer));
            activeSticker.setStickerViewEditModeListener(deleteCallback);

            // place the copy beside the original
            matrix.postTranslate(100.0F, 0.0F);
            activeSticker.setMatix(matrix);
            // selectSticker clears selection on every other DialogHost, and it runs before
            // addView, so the copy ends up as the only selected sticker.
            selectSticker(activeSticker);
            stickerContainer.addView(activeSticker);
        }

        @Override
        public void onSelected(DialogHost sticker) {
            // Selecting a sticker counts as a pending change. That switches Save in myClickHandler
            // to the flatten path and puts ImageEditorView into free pinch mode.
            hasChanges = true;
            // Child 10 is the empty panel; selectedToolId is reset so the next tool tap is not
            // taken as a second tap that closes its panel.
            showPanel(10);
            selectedToolId = -1;
            colorStickerView = sticker;
            // Only the main edit options show. Every sub-panel is hidden so one left open for a
            // previous sticker does not linger over the new one.
            stickerEditLayout.setVisibility(View.VISIBLE);
            mainToolPanel.setVisibility(View.VISIBLE);
            pipPanel.setVisibility(View.GONE);
            alphaPanel.setVisibility(View.GONE);
            blurPanel.setVisibility(View.GONE);
            stickerEditLayout.bringToFront();
            motionBlurPanel.setVisibility(View.GONE);
            pipLayerPanel.setVisibility(View.GONE);
            focalZoomPanel.setVisibility(View.GONE);
            // Moves the color swatch selection to the newly selected sticker's stored color index.
            applyColorStickerIndex();
        }
    };

    /**
     * Listener for the EditorHost panel from showMotionFragment. A result becomes the new photo,
     * the panel is detached and removed, and the watermark overlay is rebuilt; closing only
     * removes the panel.
     */
    EditorHost.EditorResultListener filterResultListener = new EditorHost.EditorResultListener() {
        @Override
        public void onResult(Bitmap bitmap) {
            editorView.setBlurEraserBitmap(bitmap);
            // The listener is cleared before removal; showMotionFragment sets it again whenever
            // the panel is opened or reused.
            filterPanel.setResultListener(null);
            getSupportFragmentManager().beginTransaction().remove(filterPanel).commit();
            applySelectedFrame();
        }

        @Override
        public void onClose(boolean changed) {
            getSupportFragmentManager().beginTransaction().remove(filterPanel).commit();
        }
    };

    /**
     * Listener for the focal blur fragment from showEffectFragment. A result becomes the new
     * photo, the fragment is removed and the watermark overlay is rebuilt; closing only removes
     * it.
     */
    EditorHost.EditorResultListener blurResultListener = new EditorHost.EditorResultListener() {
        @Override
        public void onResult(Bitmap bitmap) {
            editorView.setBlurEraserBitmap(bitmap);
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
            applySelectedFrame();
        }

        @Override
        public void onClose(boolean changed) {
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
        }
    };

    /**
     * Default listener for BlurEraserFragment in blur and color splash modes. A result becomes the
     * new photo and the fragment is removed, and the focal blur fragment is removed too once one
     * has been created.
     */
    BlurEraserFragment.ResultListener eraserResultListener = new BlurEraserFragment.ResultListener() {
        @Override
        public void onResult(Bitmap bitmap) {
            editorView.setBlurEraserBitmap(bitmap);
            eraserFragment.setResultListener(null);
            getSupportFragmentManager().beginTransaction().remove(eraserFragment).commit();
            if (blurFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
            }
        }

        @Override
        public void onClose(boolean changed) {
            getSupportFragmentManager().beginTransaction().remove(eraserFragment).commit();
        }
    };

    /**
     * The frame list has an extra first item, so a caller's position p maps to adapter index p +
     * 1. For position 4 this selects index 5, decodes its resource into the frame, and scrolls the
     * sticker list because 5 is past 4.
     */
    private void selectAndScroll(int position) {
        if (frameAdapter != null) {
            int targetIndex = position + 1;
            StickerItem item = frameAdapter.getItem(targetIndex);
            frameAdapter.setSelectedPosition(targetIndex);
            setResourceBitmap(targetIndex, item.imageResId);
            if (targetIndex > 4) {
                stickerRecycler.getLayoutManager().scrollToPosition(targetIndex);
            }
        }
    }

    /**
     * Looks up the motion blur and focal zoom panels and routes all four of their bars to
     * seekBarListener, whose release handler reads these fields; initBaseState runs it before any
     * of those bars can be released.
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

    /**
     * Sizes the sticker shop area, raises the overlay layers in z-order, restores sticker and text
     * state after recreation, and wires the foreground, background and photo blur bars to
     * seekBarListener.
     */
    private void setupPipLayout(Bundle savedInstanceState) {


        FrameLayout markListWrapper = (FrameLayout) findViewById(beauty.picshop.filters.selfie.R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = markListWrapper.getLayoutParams();
        // The shop container takes the shared panel height from LayoutSizes at full width.
        layoutParams.height = LayoutSizes.getPanelHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        markListWrapper.setLayoutParams(layoutParams);
        pipViewFlipper.bringToFront();
        findViewById(beauty.picshop.filters.selfie.R.id.rlt_pip_decoration_line).bringToFront();
        toolScrollView = (HorizontalScrollView) findViewById(beauty.picshop.filters.selfie.R.id.pip_footer);
        // The listener removes itself on its first call, so headerHeightOverride is measured once
        // from the bar's laid-out height.
        toolScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions use the earlier
                // method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    toolScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    toolScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                headerHeightOverride = toolScrollView.getHeight();
            }
        });
        // These bringToFront calls run in order, so each later view ends above the earlier ones;
        // reordering them changes which layer covers which.
        toolScrollView.bringToFront();
        findViewById(beauty.picshop.filters.selfie.R.id.pip_header).bringToFront();
        findViewById(beauty.picshop.filters.selfie.R.id.rlt_collage_decoration).bringToFront();
        findViewById(fragmentContainerId).bringToFront();

        // Both helpers are created fresh here; savedInstanceState only decides whether they
        // restore earlier stickers into stickerContainer, which onCreate finds in
        // initViewContainers before this method runs.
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
        AppUtils.initSeekBar(this, foregroundSeekBar);

        SeekBar backgroundSeekBar = (SeekBar) findViewById(beauty.picshop.filters.selfie.R.id.skb_pip_background);
        backgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.initSeekBar(this, backgroundSeekBar);

        SeekBar pipBlurSeekBar = (SeekBar) findViewById(beauty.picshop.filters.selfie.R.id.pip_blur_seek_bar);
        pipBlurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.initSeekBar(this, pipBlurSeekBar);
        TextView blurTextView = (TextView) findViewById(beauty.picshop.filters.selfie.R.id.pip_blur_text_view);

        collageParameter = new Parameter();
        // refreshAll only posts work to the UI thread, so the worker thread itself touches no
        // views.
        new Thread(() -> refreshAll()).start();


        // Besides the GPU image instances, initGpuImage builds the sticker color swatch list.
        initGpuImage();
        // Shows or hides the sticker tool button depending on whether any sticker source exists.
        updatePipStickerButton();
    }

    /**
     * Cancels pending sticker work: removes every DialogHost sticker, restores the save header,
     * clears the change flag and returns to the empty panel.
     */
    private void resetPipState() {
        removeStickers();
        saveFrameEdit(false);
        hasChanges = false;
        // The panel switches only when another panel is showing; selectedToolId is reset with it.
        if (pipViewFlipper.getDisplayedChild() != 10) {
            showPanel(10);
            selectedToolId = -1;
        }
        // mainToolPanel showing means a sticker edit was open, so that sticker is deselected and
        // its handles disappear.
        if (mainToolPanel.isShown() && colorStickerView != null) {
            colorStickerView.setViewSelected(false);
        }
    }

    private int currentMode;
    private boolean gesturesEnabled = true;
    private List<StickerItem> currentPatterns = new ArrayList<>();
    private boolean hasOverlays;
    private RecyclerView patternRecycler;
    private RecyclerView watermarkRecycler;
    private LinearLayout stickerPanel;
    private FrameAdapter frameLoader;
    private FrameOverlayFragment frameImageFragment;
    private PipFragment pipFragment;
    private LinearLayoutManager watermarkLayoutManager;
    private GlitchFragment glitchFragment;
    private View noneWatermarkView;
    private View addBackgroundButton;
    private TextView sizeCountText;
    private TextView hardnessCountText;
    private View addTextWatermarkView;
    private FrameLayout editorContainer;
    private CollageSelectorAdapter colorStickerAdapter;
    private MotionOverlayView motionOverlay;
    Button[] menuButtons;
    // Stickers
    FrameLayout stickerContainer, overlayContainer;
    ImageButton backButton, redrawCutButton, zoomCutButton, eraserCutButton;
    LinearLayout eraserTab, redrawTab, zoomTab;
    private EffectFragment adjustPanel;

    /**
     * Finds the sticker edit panels and eraser controls. The size preview circle starts hidden,
     * and the eraser tab starts selected.
     */
    private void initStickerViews() {
        editorContainer = (FrameLayout) this.findViewById(R.id.fl_sticker_edit);
        stickerEditLayout = (FrameLayout) this.findViewById(R.id.fl_eraser_sticker);
        mainToolPanel = (LinearLayout) this.findViewById(R.id.ll_sticker_edit_option);
        pipPanel = this.findViewById(R.id.ll_sticker_edit_eraser);
        alphaPanel = this.findViewById(R.id.ll_sticker_edit_transparent);
        stickerPanel = this.findViewById(R.id.ll_sticker_skew);
        blurPanel = this.findViewById(R.id.ll_sticker_edit_blur);
        pipLayerPanel = this.findViewById(R.id.ll_sticker_hair_color);
        sizeCountText = (TextView) this.findViewById(R.id.tvSizeCount);
        hardnessCountText = (TextView) this.findViewById(R.id.tvHardnessCount);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        // Starting values before any eraser opens; restoreEraserSettings later loads the saved
        // size and hardness, defaulting to 50 each.
        sizeSeekBar.setProgress(25);
        hardnessSeekBar.setProgress(75);
        alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        circlePaint = findViewById(R.id.circleSize);
        circlePaint.setShow(false);
        backButton = (ImageButton) findViewById(R.id.btnBackEraser);
        eraserTab = (LinearLayout) findViewById(R.id.layout_eraser);
        redrawTab = (LinearLayout) findViewById(R.id.layout_redraw);
        zoomTab = (LinearLayout) findViewById(R.id.layout_zoom);
        zoomCutButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        eraserCutButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        eraserCutButton.setSelected(true);
        redrawCutButton = (ImageButton) findViewById(R.id.btn_redraw_cut);
        // Listeners are attached only after the bars are found, because setupSeekBarListeners
        // dereferences sizeSeekBar, hardnessSeekBar, alphaSeekBar and blurSeekBar.
        setupSeekBarListeners();
        bindClickListeners();
        AppUtils.initSeekBar(this, alphaSeekBar);
    }

    /**
     * Sets text stickers aside before the flatten task. They stay in stickerViews, and
     * BlurEraserTask adds them back after the photo is rebuilt, so they are not drawn into the
     * flattened image.
     */
    private void removeStickerViews() {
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
        i = 0;
        // Collecting first keeps removal out of the index walk above, where removing a child would
        // shift the ones after it.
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

    /**
     * Loads the watermark items for hostActivity, which is this activity, and fills the horizontal
     * watermark list.
     */
    private void initWatermarkViews() {
        this.addTextWatermarkView = this.findViewById(R.id.addTextWaterMarkView);
        this.watermarkLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.noneWatermarkView = this.findViewById(R.id.imvNone);
        this.watermarkPanel = this.findViewById(R.id.watermarkView);
        this.watermarkRecycler = (RecyclerView) this.findViewById(R.id.recyclerView_Watermark);
        this.watermarkRecycler.setLayoutManager(this.watermarkLayoutManager);
        this.watermarkItems = WatermarkLoader.loadWatermarks(this.hostActivity);
        this.setupWatermarkAdapter();
    }

    /**
     * A null bitmap clears the frame, hides the transparency row and rebuilds the watermark
     * overlay from the photo. A decoded bitmap becomes the frame with a black mask of the same
     * size, and the overlay is rebuilt on that frame.
     */
    private void setEditorBitmap(Bitmap bitmap, int mode) {
        if (bitmap == null) {
            this.setFrameBitmaps(mode, null, null);
            this.updateTransparentOption(true);
            this.applySelectedFrame();
        } else {
            // createBlackBitmap sizes the mask to the frame, so a 600x800 frame gets a 600x800
            // opaque mask and the photo fills the whole frame rectangle under SRC_IN.
            this.setFrameBitmaps(mode, bitmap, this.createBlackBitmap(bitmap));
            this.updateTransparentOption(false);
            this.addMotionOverlay(bitmap);
        }
    }

    /**
     * Finds the sticker and watermark containers and raises both above the canvas.
     */
    private void initViewContainers() {
        this.stickerContainer = this.findViewById(R.id.sticker_view_container);
        this.stickerContainer.bringToFront();
        // Set before any sticker is added, so every DecorateView added later gets the touch-up
        // hook.
        this.stickerContainer.setOnHierarchyChangeListener(new HierarchyChangeListener());
        this.overlayContainer = (FrameLayout) this.findViewById(R.id.watermark_view_container);
        this.overlayContainer.bringToFront();
    }

    private void selectFrameOverlayTab() {
        this.selectedToolId = R.id.button_frame_overlay;
        this.showPanel(0);
    }

    /**
     * Builds the background list in one of two modes. Asset mode lists groups, one icon per folder
     * with the folder names attached, and a tap opens that group; item mode lists one group's
     * images, and a tap loads that background.
     */
    private void setupPatternList(List<StickerItem> items, boolean isAssetMode) {
        LinearLayout patternContainer = this.findViewById(R.id.pattern_container);
        // Group lists and image lists use different item layouts.
        int layoutRes = isAssetMode ? R.layout.uitem_frame_03 : R.layout.uitem_frame_02;
        this.frameLoader = new FrameAdapter(items, this.hostActivity, isAssetMode, layoutRes);
        if (isAssetMode) {
            this.frameLoader.setFolderNames(this.cutFolderNames);
        }
        // The lambdas capture isAssetMode, so each rebuilt adapter keeps its own mode.
        this.frameLoader.setOnItemClickListener((s, position) -> FrameEditorActivity.this.onPatternSelected(isAssetMode, s, position));
        this.frameLoader.setOnSelectionChangedListener((prev, curr) -> FrameEditorActivity.this.updatePatternSelection(prev, curr));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                this, R.anim.ulayout_animation_fall_down);
        // The add-background button (the shop) shows beside the group list and hides inside a
        // group, where back_frame takes its place.
        if (isAssetMode) {
            this.addBackgroundButton.setVisibility(View.VISIBLE);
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
     * Returns to the empty panel and opens the EditorHost filter panel over the photo.
     */
    private void resetToNoneTab() {
        showPanel(10);
        selectedToolId = -1;
        showMotionFragment();
    }

    /**
     * The activity finishes right after the show call returns.
     */
    private void finishAfterAd() {
        AdHelper.show(this);
        finish();
    }

    /**
     * Closes any open sticker eraser, dropping its strokes, before switching to the sticker panel
     * (child 3).
     */
    private void selectStickerTab() {
        editorView.clearEraser();
        showPanel(3);
        selectedToolId = R.id.button_pip_sticker;
    }

    /**
     * Overlays come from StickerStore.items. With none, the method returns before the overlay
     * button is shown, so overlayAdapter stays null and no list or seek bar is wired.
     */
    private void setupOverlayList() {
        List<StickerItem> items = StickerStore.items;
        this.hasOverlays = items != null && items.size() > 0;
        if (!this.hasOverlays) {
            return;
        }
        this.findViewById(R.id.button_overlay).setVisibility(View.VISIBLE);
        LinearLayout overlayOptionsPanel = this.findViewById(R.id.ll_editor_overlay_transparent);
        this.overlayAdapter = new StickerAdapter(items, this, R.layout.uitem_overlay_pattern);
        this.overlayAdapter.setRoundedCorners(false);
        this.overlayAdapter.setShowBackground(false);
        this.overlayAdapter.setCropEnabled(true);
        // Taps go to onOverlaySelected together with the options panel it shows or hides.
        this.overlayAdapter.setItemClickListener((item, position) -> FrameEditorActivity.this.onOverlaySelected(overlayOptionsPanel, item, position));
        // Kept in a field so restoreEditorState can scroll to a preselected overlay.
        this.frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView overlayRecycler = (RecyclerView) this.findViewById(R.id.rcv_overlay_list);
        overlayRecycler.setLayoutManager(this.frameLayoutManager);
        overlayRecycler.setAdapter(this.overlayAdapter);
        SeekBar opacitySeekBar = this.findViewById(R.id.skb_overlay_transparent);
        AppUtils.initSeekBar(this, opacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Opacity reaches adjustPanel only when the finger lifts, not while dragging.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int val = seekBar.getProgress();
                FrameEditorActivity.this.adjustPanel.setOverlayAlpha(val);
            }
        });
    }

    /**
     * Discard confirmed: an interstitial is shown and the activity finishes from its callback.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        AdManager.showInterstitial(this, () -> FrameEditorActivity.this.finishAfterAd());
    }

    /**
     * Opens, or reuses by tag, the frame overlay fragment on the current photo. A result replaces
     * the photo and rebuilds the watermark overlay; finishing only removes the fragment.
     */
    private void setupFrameImageFragment() {
        FrameOverlayFragment.FrameCallback callback = new FrameOverlayFragment.FrameCallback() {
            @Override
            public void onFrameRendered(Bitmap resultBitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(resultBitmap);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.frameImageFragment).commit();
                FrameEditorActivity.this.applySelectedFrame();
            }

            @Override
            public void onFinished(boolean wasModified) {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.frameImageFragment).commit();
            }
        };
        FrameLayout container = (FrameLayout) this.findViewById(R.id.frame_image_fragment_container);
        container.bringToFront();
        this.frameImageFragment = (FrameOverlayFragment) this.getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        if (this.frameImageFragment == null) {
            this.frameImageFragment = new FrameOverlayFragment();
            // previewBitmap carries applied effects. It is used only while it exists, is not
            // recycled, and sourceMode is 0 or 2; otherwise the fragment gets originalBitmap2.
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.frameImageFragment.setBaseBitmap(this.previewBitmap);
            } else {
                this.frameImageFragment.setBaseBitmap(this.originalBitmap2);
            }
            this.frameImageFragment.setCallback(callback);
            this.frameImageFragment.setArguments(this.getIntent().getExtras());
            // commitAllowingStateLoss lets the add go through even after the activity state was
            // saved, with the add lost if the activity is then recreated.
            this.getSupportFragmentManager().beginTransaction().add(R.id.frame_image_fragment_container, this.frameImageFragment, "frameImageFragment").commitAllowingStateLoss();
        } else {
            this.frameImageFragment.setCallback(callback);
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.frameImageFragment.setBaseBitmap(this.previewBitmap);
            } else {
                this.frameImageFragment.setBaseBitmap(this.originalBitmap2);
            }
        }
    }

    /**
     * Builds the watermark list with the first item preselected and wires the None button to clear
     * the selection.
     */
    private void setupWatermarkAdapter() {
        final WatermarkAdapter adapter = new WatermarkAdapter(this.watermarkItems, this, R.layout.uitem_watermark);
        adapter.setRoundedCorners(true);
        adapter.setFadeIn(false);
        adapter.setShowBackground(false);
        adapter.setSelectedPosition(0);
        adapter.setItemClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(StickerItem s, int position) {
                adapter.setSelectedPosition(position);
                // Picking a watermark turns off interaction on motionOverlay, which must
                // already be set when a click arrives.
                FrameEditorActivity.this.motionOverlay.setInteractionEnabled(false);
            }
        });
        this.watermarkRecycler.setAdapter(adapter);
        this.watermarkRecycler.setItemAnimator(new DefaultItemAnimator());
        // With no frame chosen this builds motionOverlay from the photo, before any watermark
        // click can reach it.
        this.applySelectedFrame();
        this.noneWatermarkView.setOnClickListener(v -> FrameEditorActivity.this.onWatermarkNoneClick(adapter, v));
    }

    /**
     * Group taps open that group's images; image taps load the chosen background.
     */
    private void onPatternSelected(boolean isAssetMode, StickerItem selected, int position) {
        if (isAssetMode) {
            // cutFolderNames must line up with the adapter's items, since the clicked position indexes
            // both.
            this.currentPatterns = this.loadFrameItems(this.cutFolderNames.get(position), selected.getType());
            this.setupPatternList(this.currentPatterns, false);
        } else {
            // Inside a group the tap loads that background on a worker thread.
            this.loadFrameAsync(selected, position);
        }
    }

    /**
     * Same pattern as setupFrameImageFragment, in the motion container with tag glitch_fragment: a
     * result replaces the photo and rebuilds the watermark overlay, closing only removes the
     * fragment.
     */
    private void setupGlitchFragment() {
        EditorHost.EditorResultListener callback = new EditorHost.EditorResultListener() {
            @Override
            public void onResult(Bitmap resultBitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(resultBitmap);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.glitchFragment).commit();
                FrameEditorActivity.this.applySelectedFrame();
            }

            @Override
            public void onClose(boolean wasModified) {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.glitchFragment).commit();
            }
        };
        FrameLayout container = (FrameLayout) this.findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        this.glitchFragment = (GlitchFragment) this.getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (this.glitchFragment == null) {
            this.glitchFragment = new GlitchFragment();
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.glitchFragment.setBitmap(this.previewBitmap);
            } else {
                this.glitchFragment.setBitmap(this.originalBitmap2);
            }
            this.glitchFragment.setResultListener(callback);
            this.glitchFragment.setArguments(this.getIntent().getExtras());
            this.getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, this.glitchFragment, "glitch_fragment").commitAllowingStateLoss();
        } else {
            this.glitchFragment.setResultListener(callback);
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.glitchFragment.setBitmap(this.previewBitmap);
            } else {
                this.glitchFragment.setBitmap(this.originalBitmap2);
            }
        }
    }

    /**
     * Only when gestures are enabled: hides the bottom bars, switches the save button to a done
     * icon and the title to Sticker, and starts the motion overlay if it was stopped.
     */
    private void showStickerHeader() {
        if (this.gesturesEnabled) {
            hideBottomPanels();
            ((ImageButton) this.findViewById(R.id.button_save_pip_image))
                    .setImageDrawable(this.getResources().getDrawable(R.drawable.uic_done));
            ((TextViewMainFont) this.findViewById(R.id.textView_header)).setText("Sticker");
            this.toggleMotionPlayback();
        }
    }

    /**
     * Moves the selection marker between rows; a row without a bound view holder is skipped.
     */
    private void updatePatternSelection(int oldIndex, int newIndex) {
        FrameAdapter.FrameViewHolder oldHolder =
                (FrameAdapter.FrameViewHolder) this.patternRecycler.findViewHolderForAdapterPosition(oldIndex);
        if (oldHolder != null) {
            oldHolder.selectionIndicator.setVisibility(View.INVISIBLE);
        }
        FrameAdapter.FrameViewHolder newHolder =
                (FrameAdapter.FrameViewHolder) this.patternRecycler.findViewHolderForAdapterPosition(newIndex);
        if (newHolder != null) {
            newHolder.selectionIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens or reuses the PIP fragment (tag pip_fragment) in the motion container after returning
     * to the empty panel. A result replaces the photo and rebuilds the watermark overlay.
     */
    private void setupPipFragment() {
        this.showPanel(10);
        this.selectedToolId = -1;
        EditorHost.EditorResultListener callback = new EditorHost.EditorResultListener() {
            @Override
            public void onResult(Bitmap resultBitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(resultBitmap);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.pipFragment).commit();
                FrameEditorActivity.this.applySelectedFrame();
            }

            @Override
            public void onClose(boolean wasModified) {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.pipFragment).commit();
            }
        };
        FrameLayout container = (FrameLayout) this.findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        this.pipFragment = (PipFragment) this.getSupportFragmentManager().findFragmentByTag("pip_fragment");
        if (this.pipFragment == null) {
            this.pipFragment = new PipFragment();
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.pipFragment.setSourceBitmap(this.previewBitmap);
            } else {
                this.pipFragment.setSourceBitmap(this.originalBitmap2);
            }
            this.pipFragment.setSaveCallback(callback);
            this.pipFragment.setArguments(this.getIntent().getExtras());
            this.getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, this.pipFragment, "pip_fragment").commitAllowingStateLoss();
        } else {
            this.pipFragment.setSaveCallback(callback);
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled() && (this.sourceMode == 0 || this.sourceMode == 2)) {
                this.pipFragment.setSourceBitmap(this.previewBitmap);
            } else {
                this.pipFragment.setSourceBitmap(this.originalBitmap2);
            }
        }
    }

    /**
     * Reverse of showStickerHeader: save icon, screen title, and motion playback stops if the last
     * toggle started it.
     */
    private void showSaveHeader() {
        if (this.gesturesEnabled) {
            ((ImageButton) this.findViewById(R.id.button_save_pip_image))
                    .setImageBitmap(BitmapFactory.decodeResource(
                            this.getResources(), R.drawable.uic_save));
            ((TextViewMainFont) this.findViewById(R.id.textView_header)).setText(this.title);
            this.stopMotionPlayback();
        }
    }

    /**
     * Index 0 is the no-overlay item: it drops previewBitmap so the plain photo draws and hides
     * the opacity panel. Other indexes feed the item's resource to adjustPanel, whose bitmap
     * listener later sets previewBitmap. Tapping the already selected item does nothing.
     */
    private void onOverlaySelected(LinearLayout optionsPanel, StickerItem item, int index) {
        if (this.overlayAdapter.getSelectedPosition() != index) {
            if (index == 0) {
                this.previewBitmap = null;
                if (this.editorView != null) {
                    this.editorView.postInvalidate();
                }
                optionsPanel.setVisibility(View.GONE);
            } else {
                // Holds the overlay's resource id, not a list position.
                this.activeStickerIndex = item.imageResId;
                this.adjustPanel.setResourceOverlay(true, this.activeStickerIndex);
                this.adjustPanel.startProcessing();
                optionsPanel.setVisibility(View.VISIBLE);
            }
            this.overlayAdapter.setSelectedPosition(index);
        }
    }

    /**
     * Moves the swatch selection to the selected sticker's color index; does nothing without a
     * sticker or adapter.
     */
    private void applyColorStickerIndex() {
        if (this.colorStickerView != null && this.colorStickerAdapter != null) {
            this.colorStickerAdapter.setSelectedIndex(this.colorStickerView.getColorStickerIndex());
        }
    }

    /**
     * true when no frame is set: hides the transparency row and labels it for the photo. false
     * when a frame is set: shows the row labeled for the frame.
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

    /**
     * Clears the watermark selection and deselects every item on the motion overlay.
     */
    private void onWatermarkNoneClick(WatermarkAdapter adapter, View v) {
        adapter.setSelectedPosition(-1);
        this.motionOverlay.deselectAll();
    }

    /**
     * An out-of-range position falls back to 0, so asking for 7 in a five-item group loads item 0;
     * the list must hold at least one item.
     */
    private void selectPatternAt(int position) {
        if (position >= this.currentPatterns.size()) {
            position = 0;
        }
        this.loadFrameAsync(this.currentPatterns.get(position), position);
    }

    private void checkImageLoaded() {
        if (this.originalBitmap2 == null) {
            Toast toast = Toast.makeText(this.context,
                    this.getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            // The toast is centered, with half the default offsets passed as x and y.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            // finish() does not stop this method's caller: onCreate stops itself after this check.
            this.finish();
        }
    }

    /**
     * Runs 50 ms after startPipEdit creates the eraser view. It reselects the eraser tab, loads
     * the saved size and hardness (default 50), and sets both on the eraser.
     */
    private void restoreEraserSettings() {
        this.eraserCutButton.setSelected(true);
        this.zoomCutButton.setSelected(false);
        this.redrawCutButton.setSelected(false);
        int eraserSize = PrefsUtils.getInt(this, "sizeEraserSticker", 50);
        int hardness = PrefsUtils.getInt(this, "hardnessEraser", 50);
        this.sizeSeekBar.setProgress(eraserSize);
        this.hardnessSeekBar.setProgress(hardness);
        // When the saved size differs from the bar's value, setProgress's listener has already set
        // a size from the content view width; this line then sets it from the preview image width.
        // Progress 50 on a 400 px wide image maps onto 0..80 and gives 40.
        this.eraserView.setSizeEraser((int) this.mapProgress(eraserSize, 0.0F, this.colorStickerView.previewImage.getWidth() / 5));
        this.eraserView.setHardnessEraser(hardness);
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
                                // The value stored is baseMatrix itself, which getTransformMatrix
                                // resets on every call.
                                data.setImageSaveMatrix(FrameEditorActivity.this.getTransformMatrix());
                            }
                        });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    private int editMode;
    private RecyclerView frameList;
    private View progressView;
    private boolean isCompactLayout;
    private boolean isShared;
    private boolean isPaused;
    /**
     * 140 dp in pixels, set in initViews.
     */
    float panelHeight;
    private Bitmap backgroundBitmap;
    private BorderBitmapFragment borderFragment;
    private boolean isAdShown;
    private ImageView backFrameView;
    private ImageView overlayPreview;
    private CropOverlayView cropOverlay;
    private boolean hasMotionOverlay;
    private EditorHost editorHost;
    /**
     * Smart banner height in pixels when ads are enabled, otherwise 0.
     */
    private float bannerHeight;
    Bitmap frameMask;
    private int frameCount;
    int spanCount = 3;
    FragmentActivity activity = this;
    /**
     * Filled in initViews from the default display. ImageEditorView sizes its fit and export from
     * them, so initViews must run before any canvas view is built.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    private int selectedToolIndex = -1;
    /**
     * Folder names parallel to the items loadFrameList builds, one per item in the same order;
     * group taps and selectFrameByName index both lists with one position.
     */
    private List<String> cutFolderNames = new ArrayList<>();
    private boolean isLayerPanelOpen = false;
    private boolean isAlphaPanelOpen = false;
    private boolean isBlurPanelOpen = false;
    /**
     * True when loadFrameList found exactly one group; loadFrameItems then keeps the back arrow
     * hidden.
     */
    private boolean hasSingleFrame = false;
    private boolean isImageChanged = false;
    private boolean isFrameChanged = false;
    private int selectedEffectIndex = -1;
    private float overlayOpacity = 0.4F;
    private boolean hasCustomBitmap = false;

    /**
     * Applies the same margins to all five sticker edit panels.
     */
    private void setToolMargins(int left, int top, int right, int bottom) {
        setViewMargins(this.stickerPanel, left, top, right, bottom);
        setViewMargins(this.mainToolPanel, left, top, right, bottom);
        setViewMargins(this.alphaPanel, left, top, right, bottom);
        setViewMargins(this.blurPanel, left, top, right, bottom);
        setViewMargins(this.pipLayerPanel, left, top, right, bottom);
    }

    /**
     * Adds the cached bitmap as a sticker and commits it at once (addToStack true).
     */
    private void showBitmap(Bitmap bitmap) {
        addBitmapSticker(bitmap, true);
    }

    /**
     * Views whose layout params carry no margins are left unchanged.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Opens the shop with request 2313, whose result in onActivityResult reloads the background
     * groups and selects one by name.
     */
    private void onOverlayButtonClick(View view) {
        openShop(2313);
    }

    /**
     * True when the cut asset folder lists anything; a listing error counts as none.
     */
    private boolean hasCutAssets() {
        boolean hasAssets = false;
        try {
            String[] cutAssets = getAssets().list("cut");
            if (cutAssets.length > 0) {
                hasAssets = true;
            }
            return hasAssets;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The back arrow inside a group rebuilds and shows the group list.
     */
    private void onFrameListClick(View view) {
        setupPatternList(loadFrameList(), true);
    }

    /**
     * Restores the previous button to its plain icon and title color, then highlights the new one;
     * -1 or any out-of-range index only clears. Going from tool 3 to tool 1 resets button 3 and
     * highlights button 1.
     */
    private void selectTool(int i) {
        // The buttons are looked up on first use.
        if (this.toolButtons == null) {
            initToolButtons();
        }

        if (this.selectedToolIndex >= 0) {
            Button button = this.toolButtons[this.selectedToolIndex];
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, toolIcons[this.selectedToolIndex]), null, null);
            button.setTextColor(ContextCompat.getColor(this, beauty.picshop.filters.selfie.R.color.main_title_text));
        }

        // Only indexes with a selected icon are highlighted, so 0 to 9.
        if (i >= 0 && i < toolIconsSelected.length) {
            Button button = this.toolButtons[i];
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, toolIconsSelected[i]), null, null);
            button.setTextColor(ContextCompat.getColor(this, beauty.picshop.filters.selfie.R.color.colorAccent));
        }

        this.selectedToolIndex = i;
    }

    /**
     * The button shows when bundled or default stickers exist, or when the downloaded sticker
     * folder holds a valid-named subfolder with more than one file; otherwise it hides. A listing
     * error leaves it as it was.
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
        updateLayers(loadAllFrameItems(), true);
    }

    /**
     * Runs on the worker thread from setupPipLayout; both calls post their work to the UI thread.
     */
    private void refreshAll() {
        refreshStickers();
        refreshToolbar();
    }

    /**
     * Calls refresh on each StickerView child of the sticker container.
     */
    private void resetStickerViews() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View child = this.stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).refresh();
            }
        }
    }

    /**
     * Measures the screen, finds the canvas container, sets up the banner slot and writes the
     * title.
     */
    private void initViews() {
        this.gesturesEnabled = true;
        this.activityHelper = new ActivityHelper(this);
        // 140 dp converted with the display density, so density 3 gives 420 px.
        this.panelHeight = getResources().getDisplayMetrics().density * 140.0f;

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Display.getSize needs API 13; older versions read width and height directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            this.screenWidth = size.x;
            this.screenHeight = size.y;
        } else {
            this.screenWidth = display.getWidth();
            this.screenHeight = display.getHeight();
        }

        this.canvasContainer = findViewById(beauty.picshop.filters.selfie.R.id.layout_pip_main);

        // Without ads the sponsor slot's height is forced to 0, so it takes no space.
        if (AdsHelper.isEnabled()) {
            this.bannerHeight = (float) AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            this.bannerHeight = 0.0f;
            findViewById(beauty.picshop.filters.selfie.R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }

        // Premium users get the slot hidden; others get a banner only while ads are enabled.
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

    /**
     * Runs on the main thread after loadFrameBitmap. The chosen background becomes the new photo
     * and any frame is dropped.
     */
    private void onBitmapLoaded(int position) {
        // A background that failed to decode leaves the picture as it was.
        if (this.backgroundBitmap == null) {
            return;
        }
        // Set to -1 before applyBaseBitmap so that its applySelectedFrame takes the no-frame path.
        this.activeFrameIndex = -1;
        applyBaseBitmap(this.backgroundBitmap);
        setFrameBitmaps(position, null, null);
        updateTransparentOption(true);
    }

    /**
     * Snaps the tool bar down by its own height with zero duration, then slides it and the flipper
     * back to 0 over 200 ms.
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

        this.pipViewFlipper.animate()
                .translationY(0.0F)
                .setDuration(200L)
                .start();
    }

    /**
     * Copies the bitmap into originalBitmap2 and previewBitmap, reapplies texture, filter and
     * effect in the effect panel, and swaps in a fresh ImageEditorView at index 0 so the overlays
     * stay above it.
     */
    private void applyBaseBitmap(Bitmap bitmap) {
        createBitmapCopies(bitmap);

        if (this.adjustPanel != null) {
            this.adjustPanel.setSourceBitmap(this.originalBitmap2);
            // Texture and overlay parameters are reapplied only when one of them is selected, that
            // is when either index is not 0.
            if (this.collageParameter.selectedTextureIndex != 0 || this.collageParameter.selectedOverlayIndex != 0) {
                this.adjustPanel.applyParameter(this.collageParameter);
            }
            this.adjustPanel.applyFilter(this.lastFilterIndex, this.collageParameter);

            // Effect index 0 means no effect, so nothing is reapplied then.
            if (this.selectedEffectIndex > 0) {
                this.adjustPanel.applyEffect(this.adjustPanel.getCurrentEffect(), this.selectedEffectIndex);
                this.adjustPanel.startProcessing();
            }
        }

        // The new view recomputes its fit and guides from the new photo in its constructor.
        this.canvasContainer.removeView(this.editorView);
        this.editorView = new ImageEditorView(this.activity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Carries the foreground alpha over to the new view's paint.
        this.editorView.bitmapPaint.setAlpha(this.foregroundAlpha);
        this.canvasContainer.addView(this.editorView, 0, params);
        applySelectedFrame();
    }

    private void loadFrameBitmap(StickerItem item, int position) {
        // Type 3 items hold an asset path and type 0 items a file path, matching what
        // loadFrameList builds. Any other type leaves backgroundBitmap as it was, so the previous
        // background is reused. Each tap's thread decodes into its own local, so one tap's rebuild
        // never takes another tap's bitmap.
        Bitmap decoded = null;
        if (item.getType() == 3) {
            decoded = decodeAssetBitmap(item.getPath());
        } else if (item.getType() == 0) {
            decoded = BitmapFactory.decodeFile(item.getPath());
        }
        final Bitmap loaded = decoded;

        // Fields the UI reads are updated on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (item.getType() == 3 || item.getType() == 0) {
                this.backgroundBitmap = loaded;
            }
            this.onBitmapLoaded(position);
        });
    }

    /**
     * Stops playback only if the last toggleMotionPlayback call started it.
     */
    private void stopMotionPlayback() {
        if (this.hasMotionOverlay) {
            if (this.motionOverlay != null) {
                this.motionOverlay.setPlaying(false);
            }
        }
    }

    /**
     * Order must match toolIcons, toolIconsSelected and the showPanel indexes 0 to 9.
     */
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

    /**
     * Deselects every StickerView child; used after a cut-mode sticker is added.
     */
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

    /**
     * Returns from the blur sub-panel to the main sticker options; the blur itself was applied
     * live by seekBarListener.
     */
    private void hideBlurPanel() {
        this.isBlurPanelOpen = false;
        this.mainToolPanel.setVisibility(View.VISIBLE);
        this.blurPanel.setVisibility(View.GONE);
    }

    /**
     * Erase tab: mode 2 goes to the eraser view, while the redraw tab passes 3 and the zoom tab 4;
     * only the erase button shows as selected.
     */
    private void onEraseModeClick(View view) {
        if (this.eraserView != null) {
            this.eraserView.setMode(2);
        }

        this.eraserCutButton.setSelected(true);
        this.redrawCutButton.setSelected(false);
        this.zoomCutButton.setSelected(false);
    }

    /**
     * Both fields come from Bitmap.createBitmap of the same source; the platform may return the
     * source itself when it is immutable.
     */
    private void createBitmapCopies(Bitmap bitmap) {
        this.originalBitmap2 = Bitmap.createBitmap(bitmap);
        this.previewBitmap = Bitmap.createBitmap(bitmap);
    }

    private void hideLayerPanel() {
        this.isLayerPanelOpen = false;
        this.mainToolPanel.setVisibility(View.VISIBLE);
        this.pipLayerPanel.setVisibility(View.GONE);
    }

    private void onRedrawModeClick(View view) {
        if (this.eraserView != null) {
            this.eraserView.setMode(3);
        }

        this.eraserCutButton.setSelected(false);
        this.zoomCutButton.setSelected(false);
        this.redrawCutButton.setSelected(true);
    }

    // Replaces the frame bitmaps; without both bitmaps the frame is cleared
    private void setFrameBitmaps(int index, Bitmap frame, Bitmap overlay) {
        // A negative index is clamped to 0, so -1 with both bitmaps set becomes frame index 0.
        if (index < 0) {
            index = 0;
        }

        if (frame == null || overlay == null) {
            this.frameBitmap = null;
            this.frameMask = null;
            this.activeFrameIndex = -1;

            if (this.editorView != null) {
                this.editorView.fitImageToView();
                this.editorView.invalidate();
            }
        } else {
            this.activeFrameIndex = index;
            // The old frame and mask are recycled before replacement, so callers must not keep
            // drawing them.
            if (this.frameBitmap != null) {
                this.frameBitmap.recycle();
            }
            this.frameBitmap = frame;

            if (this.frameMask != null) {
                this.frameMask.recycle();
            }
            this.frameMask = overlay;

            if (this.editorView != null) {
                this.editorView.fitImageToView();
                this.editorView.invalidate();
            }
            // AppUtils is told only when a frame is set, not when it is cleared.
            AppUtils.onFrameChanged(this.context);
        }
    }

    /**
     * Closes the sticker eraser. With showInStrip the erased bitmap replaces the sticker and its
     * transform resets; otherwise the strokes are dropped. It returns at once when no eraser is
     * open, which myClickHandler and clearEraser rely on.
     */
    private void finishPipEdit(boolean showInStrip) {
        if (this.eraserView == null) {
            return;
        }

        if (showInStrip) {
            this.colorStickerView.setBitmapSticker(this.eraserView.getSourceBitmap());
            this.colorStickerView.resetTransform(0.0F, 0.0F, 0, 0, 0);
        }

        this.eraserView.finishEditing();
        resetStickerViews();
        // Carries the alpha set in the eraser back to the sticker.
        this.colorStickerView.setBitmapAlpha(this.eraserView.getBitmapAlpha());
        this.editorContainer.removeView(this.eraserView);
        this.eraserView = null;

        this.pipPanel.setVisibility(View.GONE);
        this.mainToolPanel.setVisibility(View.VISIBLE);

        // With gestures disabled, motion playback started by startPipEdit stops again.
        if (!this.gesturesEnabled) {
            stopMotionPlayback();
        }
    }

    /**
     * Zoom tab: mode 4 goes to the eraser view and only the zoom button shows as selected.
     */
    private void onZoomModeClick(View view) {
        this.eraserCutButton.setSelected(false);
        this.zoomCutButton.setSelected(true);
        this.redrawCutButton.setSelected(false);

        if (this.eraserView != null) {
            this.eraserView.setMode(4);
        }
    }

    /**
     * Closes the skew overlay. With applyChanges the overlay's result becomes the sticker's source
     * and its transform resets; otherwise the sticker is left as it was.
     */
    private void finishStickerEdit(boolean applyChanges) {
        if (this.cropOverlay == null) {
            return;
        }

        if (applyChanges) {
            this.colorStickerView.setStickerSource(this.cropOverlay.getSourceBitmap());
            this.colorStickerView.resetTransform(0.0F, 0.0F, 0, 0, 0);
        }

        // Alpha goes back to 255 because startStickerEdit hid the sticker with 0 while the overlay
        // drew it.
        this.colorStickerView.setBitmapAlpha(255);
        this.editorContainer.removeView(this.cropOverlay);
        this.cropOverlay = null;
        this.stickerPanel.setVisibility(View.GONE);
        this.mainToolPanel.setVisibility(View.VISIBLE);
        this.isStickerEditing = false;
    }

    /**
     * Opens the background group whose name contains the package extra and loads its first item.
     */
    private void restoreFromPackage() {
        selectFrameByName(this.extras.getString("package"));
        selectPatternAt(0);
    }

    private void hideAlphaPanel() {
        this.isAlphaPanelOpen = false;
        this.mainToolPanel.setVisibility(View.VISIBLE);
        this.alphaPanel.setVisibility(View.GONE);
    }

    /**
     * Applies the shop's package to the frame overlay fragment and picks its first item;
     * restoreEditorState calls this 100 ms after adding the fragment.
     */
    private void restoreFrameFragment() {
        String frameName = this.extras.getString("package");
        this.frameImageFragment = (FrameOverlayFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        // Only a found fragment for which isVisible() holds is updated and set to item 0.
        if (this.frameImageFragment != null && this.frameImageFragment.isVisible()) {
            this.frameImageFragment.setPackageName(frameName);
            this.frameImageFragment.selectItem(0);
        }
    }

    /**
     * The bar starts at the sticker's current blur converted to progress.
     */
    private void showBlurPanel() {
        this.isBlurPanelOpen = true;
        this.mainToolPanel.setVisibility(View.GONE);
        this.blurPanel.setVisibility(View.VISIBLE);
        this.blurSeekBar.setProgress(AppUtils.toProgress(this.colorStickerView.getBlurSticker()));
    }

    /**
     * Opens the sticker panel on the pack named by the package extra.
     */
    private void restoreSelectedFrame() {
        openFrameSticker(this.extras.getString("package"));
    }

    private void showLayerPanel() {
        this.isLayerPanelOpen = true;
        this.mainToolPanel.setVisibility(View.GONE);
        this.pipLayerPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Opens flipper child 1 with the frame button marked as the open tool.
     */
    private void selectDefaultTool() {
        showPanel(1);
        this.selectedToolId = beauty.picshop.filters.selfie.R.id.button_pip;
    }

    /**
     * Opens the eraser over the selected sticker. It copies the sticker's alpha, reports undo and
     * redo, and receives the photo matrix and canvas view for placement.
     */
    private void startPipEdit() {
        this.isPipEditing = true;
        this.eraserView = null;
        this.eraserView = new EraserView(this, this.colorStickerView);
        this.eraserView.setBitmapAlpha(this.colorStickerView.getBitmapAlpha());
        this.eraserView.setUndoRedoStageChangeListener(this.undoRedoListener);
        this.eraserView.setPipMatrix(this.imageMatrix);
        this.eraserView.setPipView(this.editorView);
        // Saved eraser size and hardness load 50 ms after this call.
        this.eraserView.postDelayed(() -> this.restoreEraserSettings(), 50L);

        this.editorContainer.addView(this.eraserView);

        // reset is called on every DialogHost sticker before editing starts.
        resetStickers();
        this.pipPanel.setVisibility(View.VISIBLE);
        this.pipPanel.bringToFront();
        // INVISIBLE keeps the panel's space in the layout, unlike GONE.
        this.mainToolPanel.setVisibility(View.INVISIBLE);

        if (!this.gesturesEnabled) {
            toggleMotionPlayback();
        }
    }

    /**
     * Scrolls the tool bar by the measured width of child 1, or child 0 in compact layout;
     * restoreEditorState pairs it with scrollToStart a second later.
     */
    private void scrollToLayout(LinearLayout layout) {
        toolScrollView.scrollTo(layout.getChildAt(!isCompactLayout ? 1 : 0).getMeasuredWidth(), 0);
    }

    /**
     * The overlay draws the sticker's source bitmap while the sticker itself is hidden with alpha
     * 0; finishStickerEdit restores the alpha.
     */
    private void startStickerEdit() {
        this.isStickerEditing = true;
        this.cropOverlay = new CropOverlayView(this, this.colorStickerView, this.colorStickerView.sourceBitmap);
        this.colorStickerView.setBitmapAlpha(0);
        this.editorContainer.addView(this.cropOverlay);
        this.stickerPanel.setVisibility(View.VISIBLE);
        this.mainToolPanel.setVisibility(View.INVISIBLE);
    }

    private void scrollToStart() {
        toolScrollView.fullScroll(View.FOCUS_LEFT);
    }

    /**
     * The bar starts at the sticker's current alpha; moving it sets the alpha live through
     * seekBarListener.
     */
    private void showAlphaPanel() {
        this.isAlphaPanelOpen = true;
        this.mainToolPanel.setVisibility(View.GONE);
        this.alphaPanel.setVisibility(View.VISIBLE);
        this.alphaSeekBar.setProgress(this.colorStickerView.getBitmapAlpha());
    }

    /**
     * Called when the motion overlay is tapped. While the add-text view is visible, taps are
     * ignored; otherwise the watermark panel and flipper child 6 toggle together.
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
     * Looks for an icon first among image files at the cut root whose name contains the category,
     * then takes the first file inside cut/category. The result is relative to the cut folder, or
     * null when nothing is found.
     */
    private String findCutAsset(String categoryName) {
        try {
            String[] files = getAssets().list("cut");
            for (int i = 0; i < files.length; i++) {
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
     * Passes the saved image's URI as a string under KEY_CHOOSE to the save-and-share screen; a
     * null URI does nothing.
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
     * Builds the group list: one type-3 item per non-empty folder under cut, with an icon from
     * findCutAsset, then one type-0 item per downloaded background folder. cutFolderNames is
     * rebuilt in the same order.
     */
    private List<StickerItem> loadFrameList() {
        this.backFrameView.setVisibility(View.GONE);
        this.cutFolderNames.clear();

        List<StickerItem> frames = new ArrayList<>();
        try {
            // Errors listing the cut root are swallowed, which leaves only the downloaded groups.
            String[] cutFolders = getAssets().list("cut");
            if (cutFolders != null && cutFolders.length > 0) {
                for (int i = 0; i < cutFolders.length; i++) {
                    // Image files at the cut root are skipped here because findCutAsset uses them
                    // as group icons.
                    if (!AppUtils.isImageFile(cutFolders[i])) {
                        try {
                            String[] subFiles = getAssets().list("cut/" + cutFolders[i]);
                            // Listing a file gives an empty array, so only folders with files pass.
                            if (subFiles != null && subFiles.length > 0) {
                                String iconAsset = findCutAsset(cutFolders[i]);
                                StickerItem item = new StickerItem(-1, "cut/" + iconAsset);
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
        // list returns null when the folder is missing, which skips the loop.
        String[] bgFolders = bgFolder.list();
        if (bgFolders != null && bgFolders.length > 0) {
            for (int i = 0; i < bgFolders.length; i++) {
                File subFolder = new File(bgFolder, bgFolders[i]);
                String[] subFiles = subFolder.list();
                // Only directories list non-null, so plain files in the bg folder are skipped;
                // each group's icon is a file named after the folder with .dat appended, in the bg
                // root.
                if (subFiles != null) {
                    StickerItem item = new StickerItem(-1, bgFolder.getAbsolutePath() + "/" + bgFolders[i] + ".dat");
                    item.setType(0);
                    frames.add(item);
                    this.cutFolderNames.add(bgFolders[i]);
                }
            }
        }

        return frames;
    }

    /**
     * Marks the item selected at once, then decodes it off the UI thread.
     */
    private void loadFrameAsync(StickerItem item, int position) {
        this.frameLoader.setSelectedPosition(position);

        new Thread(() -> loadFrameBitmap(item, position)).start();
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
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

    /**
     * Tabs of the eraser panel; the back button runs the same path as the system back key.
     */
    private void bindClickListeners() {
        this.backButton.setOnClickListener(view -> onBackClick(view));
        this.eraserTab.setOnClickListener(view -> onEraseModeClick(view));
        this.redrawTab.setOnClickListener(view -> onRedrawModeClick(view));
        this.zoomTab.setOnClickListener(view -> onZoomModeClick(view));
    }

    private String selectedImagePath;
    private boolean hasOverlays2;
    private boolean isCutMode;
    private SeekBar alphaSeekBar, hardnessSeekBar, blurSeekBar;
    private String[] frameFolders;
    private boolean isOverlayVisible = false;
    private boolean hasPendingFrame = false;
    private OverlayFragment overlayFragment;
    private boolean hasTextChange;



    /**
     * Resolves the returned URI to a file path, reads its EXIF orientation (0 when unreadable),
     * loads the file scaled and rotates it by that orientation.
     */
    private Bitmap decodeBitmapFromIntent(Intent data) {
        String filePath = PathResolver.getPath(this, data.getData());

        int currentOrientation;

        try {
            currentOrientation = AppUtils.getExifOrientation(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            currentOrientation = 0;
        }

        Bitmap b = BitmapScaler.loadScaled(filePath, 1000);
        b = AppUtils.rotateBitmap(b, filePath, currentOrientation);

        return b;
    }


    /**
     * The size and hardness bars update the eraser, the count labels and the preview circle, and
     * store the value under the same keys restoreEraserSettings reads. Nothing happens while no
     * eraser is open.
     */
    private void setupSeekBarListeners() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserView != null) {
                    // Size maps progress onto 0..contentWidth/5, so 25 on a 500 px wide content
                    // view gives 25.
                    eraserView.setSizeEraser((int) mapProgress(progress, 0, colorStickerView.contentView.getWidth() / 5));

                    sizeCountText.setText(progress + "");

                    circlePaint.setSize(progress);

                    s3.AdManager.putInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            // The preview circle appears with the eraser's current hardness and size when a drag
            // starts and hides when it ends.
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eraserView != null) {
                    circlePaint.setShow(true);
                    circlePaint.setHardness(eraserView.getHardness());
                    circlePaint.setSize(eraserView.getSizeEraser());
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePaint.setShow(false);
            }

        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserView != null) {
                    eraserView.setHardnessEraser(progress);

                    hardnessCountText.setText(progress + "");

                    circlePaint.setHardness(progress);

                    s3.AdManager.putInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eraserView != null) {
                    circlePaint.setShow(true);
                    circlePaint.setHardness(eraserView.getHardness());
                    circlePaint.setSize(eraserView.getSizeEraser());
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePaint.setShow(false);
            }

        });
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private Bitmap decodeBitmap(String path, int orientation, boolean fromUri) {
        Bitmap bitmap;
        // loadScaled turns by degrees, so the EXIF orientation is mapped first.
        int degrees = BitmapLoader.rotationFor(orientation);

        if (fromUri) {
            bitmap = BitmapLoader.loadScaled(this, Uri.parse(path), degrees, 1500);
        } else {
            bitmap = BitmapLoader.loadScaled(this, Uri.parse(path), degrees, 1500);
        }

        return bitmap;
    }

    /**
     * Marks the adapter position and decodes the drawable as the new frame; a resource that fails
     * to decode clears the frame instead.
     */
    private void setResourceBitmap(int id, int frameId) {
        if (frameAdapter != null) {
            frameAdapter.setSelectedPosition(id);
        }
        Bitmap resource = BitmapFactory.decodeResource(getResources(), frameId);
        setEditorBitmap(resource, id);
    }

    /**
     * Picks the start photo. Modes -3 and -6 of the fromFrame extra read the cached file; other
     * modes decode selectedImagePath and enlarge images narrower than 500.
     */
    private void initBitmaps() {
        isCutMode = hasCutAssets();
        boolean fromGallery = getIntent().getExtras().getBoolean("fromFile");
        boolean fromShop = this.extras.getBoolean("shop", false);
        // sourceType 1 means a shop background request, for which cut mode starts from a blank
        // 500x500 bitmap.
        int sourceType = (fromShop && this.extras.getString("typeItem").equals("background")) ? 1 : 0;

        // Modes -3 and -6 start from the bitmap cached in the app's private files
        if (alignment == -3 || alignment == -6) {
            if (isCutMode) {
                Bitmap baseBitmap;
                if (sourceType != 0) {
                    baseBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
                } else {
                    baseBitmap = loadCutBitmapFromAssets();
                }
                createBitmapCopies(baseBitmap);
                // Cut mode turns gestures off, which changes back handling, skips free pinch and
                // keeps the sticker header unchanged.
                gesturesEnabled = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }

            isFrameHidden = true;

            try (InputStream cached = openFileInput("tmp191119")) {
                Bitmap frameBitmap = BitmapFactory.decodeStream(cached);
                // -6 uses the cached image as the photo itself and sets hasCustomBitmap, which
                // exportImage passes to saveImage. -3 adds it as a sticker in a posted task, which
                // runs after onCreate has built the canvas and sticker container.
                if (alignment == -6) {
                    originalBitmap2 = frameBitmap;
                    hasCustomBitmap = true;
                } else {
                    new Handler().post(() -> showBitmap(frameBitmap));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inMutable = true;
                originalBitmap2 = decodeBitmap(selectedImagePath, currentMode, fromGallery);
                // An image under 500 px wide goes through AppUtils.enlarge.
                if (originalBitmap2.getWidth() < 500) {
                    originalBitmap2 = AppUtils.enlarge(originalBitmap2);
                }
            } catch (Exception e) {
                // A failure leaves originalBitmap2 null, and checkImageLoaded then finishes the
                // screen.
                e.printStackTrace();
            }
        }
        checkImageLoaded();
    }

    /**
     * Opens BlurEraserFragment in blur mode on the preview when it is valid and the source mode is
     * 0 or 2, otherwise on the original, after returning to the empty panel.
     */
    private void applyBlurEffect() {
        showPanel(10);
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            showBlurFragment("blur", originalBitmap2, null);
        } else {
            if (sourceMode == 0 || sourceMode == 2) {
                showBlurFragment("blur", previewBitmap, null);
            } else {
                showBlurFragment("blur", originalBitmap2, null);
            }
        }
        selectedToolId = -1;
    }

    /**
     * Color splash opens on the preview only when it is valid and the source mode is 0 or 2;
     * otherwise it opens on the original.
     */
    private void applyColorSplashEffect() {
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            if (sourceMode == 0 || sourceMode == 2) {
                showBlurFragment("colorSplash", previewBitmap, null);
                return;
            }
        }
        showBlurFragment("colorSplash", originalBitmap2, null);
    }

    /**
     * Lists one group's images as items of the given type: cut assets for type 3, files in the
     * downloaded folder for type 0 with names containing .io skipped. Any other type gives an
     * empty list. The back arrow shows unless there is only one group.
     */
    private List<StickerItem> loadFrameItems(String frameFolder, int frameType) {
        if (!hasSingleFrame) {
            backFrameView.setVisibility(View.VISIBLE);
        }
        List<StickerItem> items = new ArrayList<>();

        if (frameType == 3) {
            try {
                for (String fileName : getAssets().list("cut/" + frameFolder)) {
                    StickerItem item = new StickerItem(-1, "cut/" + frameFolder + "/" + fileName);
                    item.setType(3);
                    items.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (frameType == 0) {
            File bgDir = new File("/data/data/beauty.picshop.filters.selfie/files/bg/" + frameFolder);
            String[] fileNames = bgDir.list();

            for (String fileName : fileNames) {
                if (!fileName.contains(".io")) {
                    StickerItem item = new StickerItem(-1, "/data/data/beauty.picshop.filters.selfie/files/bg/" + frameFolder + "/" + fileName);
                    item.setType(0);
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Applies intent extras once views are ready: shop returns first, then the first open-on-start
     * tool in priority order, then hidden buttons and an optional tool bar scroll.
     */
    private void restoreEditorState() {
        boolean isFrameFromShop = false;
        if (this.extras.getBoolean("shop", false)) {
            String itemType = this.extras.getString("typeItem");
            if (itemType.equals("background")) {
                final FrameEditorActivity context = this;
                // Posted with no delay, so it runs after onCreate returns and the views are laid
                // out in order.
                new Handler().postDelayed(() -> context.restoreFromPackage(), 0);
            } else if (itemType.equals("frame")) {
                frameImageFragment = (FrameOverlayFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                if (frameImageFragment == null || !frameImageFragment.isVisible()) {
                    setupFrameImageFragment();
                }
                final FrameEditorActivity context = this;
                // restoreFrameFragment acts only on a visible fragment, so it runs 100 ms after
                // the fragment is added.
                new Handler().postDelayed(() -> context.restoreFrameFragment(), 100);
                isFrameFromShop = true;
            } else if (itemType.equals("sticker")) {
                isOverlayVisible = true;
                final FrameEditorActivity context = this;
                // isOverlayVisible set here keeps the hasOverlays2 branch below from opening the
                // frame overlay fragment.
                new Handler().postDelayed(() -> context.restoreSelectedFrame(), 50);
            }
        }

        if (alignment == -3) {
            final FrameEditorActivity context = this;
            new Handler().postDelayed(() -> context.selectDefaultTool(), 100);
        }

        // hasPendingFrame opens the sticker tab unless a shop frame was just applied.
        if (hasPendingFrame && !isFrameFromShop) {
            selectStickerTab();
        }

        boolean fromMotion = this.extras.getBoolean("openMotion", false);
        boolean isOpenStamp = this.extras.getBoolean("openPIP", false);
        boolean isOpenGlitch = this.extras.getBoolean("openGlitch", false);
        boolean isOpenColorSplash = this.extras.getBoolean("openSplash", false);
        boolean isOpenBrush = this.extras.getBoolean("openBrush", false);
        boolean isOpenCrop = this.extras.getBoolean("openCrop", false);
        boolean isOpenBlur = this.extras.getBoolean("openBlur", false);
        hasTextChange = this.extras.getBoolean("openOverlay", false);
        String selectedSticker = this.extras.getString("selectedSticker", null);

        // Only the first true entry in this chain opens its tool; with openPIP and openBlur both
        // set, only the PIP fragment opens.
        if (fromMotion) {
            resetToNoneTab();
        } else if (isOpenStamp) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            setupPipFragment();
        } else if (isOpenGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            setupGlitchFragment();
        } else if (isOpenColorSplash) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            applyColorSplashEffect();
        } else if (isOpenBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            showBrushFragment();
        } else if (isOpenCrop) {
            showCropFragment();
            selectStickerTab();
        } else if (isOpenBlur) {
            applyBlurEffect();
        } else if (hasOverlays2) {
            if (!isOverlayVisible) {
                showPanel(10);
                selectedToolId = -1;
                setupFrameImageFragment();
            }
        } else if (hasTextChange) {
            showOverlayFragment();
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
            if (selectedSticker.equals("_default_overlay")) {
                if (overlayAdapter != null) {
                    showPanel(8);
                    int selectedPos = extras.getInt("selectedStickerPos", -1);
                    // The position from the extras defaults to -1 and is checked against
                    // StickerStore.items before it is used, so a stale index opens the panel
                    // with no overlay applied.
                    if (selectedPos >= 0) {
                        List<StickerItem> stickers = StickerStore.items;
                        if (stickers != null && stickers.size() > selectedPos) {
                            StickerItem item = stickers.get(selectedPos);
                            adjustPanel.setResourceOverlay(true, item.imageResId);
                            adjustPanel.startProcessing();
                            overlayAdapter.setSelectedPosition(selectedPos);
                            if (frameLayoutManager != null) {
                                frameLayoutManager.scrollToPosition(selectedPos);
                            }
                        }
                    }
                }
            } else {
                selectStickerTab();
            }
        } else {
            // Fallback when nothing else was requested: frame type 0 selects the frame resource
            // and the frame tab, 2 only the tab, and -2 the empty panel.
            int frameType = this.extras.getInt("selectedFrameType", -1);
            this.extras.getString("selectedPackFrame", null);
            if (frameType == 0) {
                selectAndScroll(extras.getInt("selectedFrameRes", 0));
                selectFrameOverlayTab();
                // Inside the type-0 branch only the second test can hold, so canvasHeight becomes
                // -2, which keeps downloaded stickers from being selected as they are added.
                if (frameType == 1) {
                    canvasHeight = -1;
                } else if (frameType == 0) {
                    canvasHeight = -2;
                }
            } else if (frameType == 2) {
                selectFrameOverlayTab();
            } else if (frameType == -2) {
                showPanel(10);
            }
        }

        boolean hideEffect = this.extras.getBoolean("hideEffect", false);
        boolean hideBlur = this.extras.getBoolean("hideBlur", false);
        boolean hideGlitch = this.extras.getBoolean("hideGlitch", false);

        if (hideEffect) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        }

        if (hideBlur) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }

        if (hideGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }

        // With gestures on, the sticker edit panels lose their margins.
        if (gesturesEnabled) {
            setToolMargins(0, 0, 0, 0);
        }

        // When stickers are saved, the tool bar scrolls right at 500 ms and back to the start at
        // 1500 ms.
        if (StickerStorage.hasSavedStickers(this)) {
            final LinearLayout innerContainer = (LinearLayout) findViewById(R.id.square_footer_inner_container);
            final FrameEditorActivity context = this;
            toolScrollView.postDelayed(() -> context.scrollToLayout(innerContainer), 500);
            toolScrollView.postDelayed(() -> context.scrollToStart(), 1500);
        }
    }

    /**
     * Adds back the text stickers set aside by removeStickerViews.
     */
    private void addPendingViews() {
        for (int i = 0; i < stickerViews.size(); i++) {
            stickerContainer.addView(stickerViews.get(i));
        }
    }

    /**
     * Lists every file in frames/folder as type-3 items and shows the group preview image.
     */
    private List<StickerItem> loadAssetFrameItems(String folderName) {
        previewImage.setVisibility(View.VISIBLE);
        List<StickerItem> items = new ArrayList<>();
        try {
            String[] fileNames = this.getAssets().list("frames/" + folderName);
            for (String fileName : fileNames) {
                StickerItem item = new StickerItem(-1, "frames/" + folderName + "/" + fileName);
                item.setType(3);
                items.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    private void selectFrameByName(String keyword) {
        int folderIndex = -1;

        // The first folder whose name contains the keyword wins. cutFolderNames and frameItems are
        // indexed together, so they must share order and length. With no match, the pattern list
        // is left unchanged.
        for (int i = 0; i < cutFolderNames.size(); i++) {
            if (cutFolderNames.get(i).contains(keyword)) {
                folderIndex = i;
                break;
            }
        }

        if (folderIndex != -1) {
            currentPatterns = loadFrameItems(cutFolderNames.get(folderIndex),
                    frameItems.get(folderIndex).getType());
            setupPatternList(currentPatterns, false);
        }
    }

    /**
     * First file of the first cut folder, in listing order; an IO error returns null.
     */
    private Bitmap loadCutBitmapFromAssets() {
        try {
            String[] categories = this.getAssets().list("cut");
            String categoryName = categories[0];
            String[] fileNames = this.getAssets().list("cut/" + categoryName);
            String fileName = fileNames[0];
            try (InputStream in = getAssets().open("cut/" + categoryName + "/" + fileName)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the border fragment on the current photo. Confirming replaces the photo and rebuilds
     * the watermark overlay; cancelling only removes the fragment.
     */
    private void showBorderFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();
        borderBitmapFragment = (BorderBitmapFragment) getSupportFragmentManager().findFragmentByTag("borderBitmapFragment");
        if (borderBitmapFragment == null) {
            borderBitmapFragment = BorderBitmapFragment.newInstance();
        }
        borderBitmapFragment.setCallback(new BorderBitmapFragment.Callback() {
            @Override
            public void onConfirm(Bitmap bitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(borderBitmapFragment).commit();
                applySelectedFrame();
            }

            @Override
            public void onCancel(boolean hasChanged) {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(borderBitmapFragment).commit();
            }
        });
        // Same bitmap choice as the other openers: preview when valid and source mode 0 or 2, else
        // the original.
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            borderBitmapFragment.setBitmap(originalBitmap2);
        } else {
            if (sourceMode == 0 || sourceMode == 2) {
                borderBitmapFragment.setBitmap(this.previewBitmap);
            } else {
                borderBitmapFragment.setBitmap(originalBitmap2);
            }
        }
        borderBitmapFragment.setArguments(this.getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container,
                borderBitmapFragment, "borderBitmapFragment").commitAllowingStateLoss();
    }

    /**
     * One type-3 item per folder under frames, using the folder's first file as its icon; the
     * folder names are also stored in frameFolders for initOverlayButtons.
     */
    private List<StickerItem> loadAllFrameItems() {
        previewImage.setVisibility(View.GONE);

        List<StickerItem> items = new ArrayList<>();

        try {
            frameFolders = this.getAssets().list("frames");
            if (frameFolders != null && frameFolders.length > 0) {
                for (int i = 0; i < frameFolders.length; i++) {
                    try {
                        String[] fileNames = this.getAssets().list("frames/" + frameFolders[i]);
                        int viewType = 3;

                        StickerItem item = new StickerItem(-1, "frames/" + frameFolders[i] + "/" + fileNames[0]);
                        item.setType(viewType);
                        items.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }

        return items;
    }

    /**
     * Opens the brushes fragment on the current photo. Confirming replaces the photo and rebuilds
     * the watermark overlay; cancelling only removes it.
     */
    private void showBrushFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();
        brushesFragment = (BrushesFragment) getSupportFragmentManager().findFragmentByTag("brushFragment");
        if (brushesFragment == null) {
            brushesFragment = BrushesFragment.newInstance();
        }
        brushesFragment.setCallback(new BrushesFragment.BrushCallback() {
            @Override
            public void onConfirm(Bitmap bitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(brushesFragment).commit();
                applySelectedFrame();
            }

            @Override
            public void onCancel() {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(brushesFragment).commit();
            }
        });
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            brushesFragment.setBitmap(originalBitmap2);
        } else {
            if (sourceMode == 0 || sourceMode == 2) {
                brushesFragment.setBitmap(this.previewBitmap);
            } else {
                brushesFragment.setBitmap(originalBitmap2);
            }
        }
        brushesFragment.setArguments(this.getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container,
                brushesFragment, "brushFragment").commitAllowingStateLoss();
    }

    /**
     * Stores the extras and reads fromFrame into alignment, the image path and orientationImage
     * into currentMode; initBitmaps and restoreEditorState read these, so the intent must carry
     * extras.
     */
    private void readIntentExtras() {
        this.extras = this.getIntent().getExtras();
        alignment = extras.getInt("fromFrame", 0);
        selectedImagePath = this.extras.getString("selectedImagePath");
        this.extras.getInt("MAX_SIZE");
        currentMode = this.extras.getInt("orientationImage");
        isFrameHidden = this.extras.getBoolean("hideFrame", false);
        gesturesEnabled = true;
    }

    /**
     * Confirming replaces the whole photo through applyBaseBitmap, which builds a new canvas view;
     * cancelling only removes the fragment. A fragment found by tag keeps the listener and bitmap
     * it was given before.
     */
    private void showOverlayFragment() {
        findViewById(R.id.blur_fragment_container).bringToFront();

        overlayFragment = (OverlayFragment) getSupportFragmentManager().findFragmentByTag("overlayFragment");
        if (overlayFragment == null) {
            overlayFragment = new OverlayFragment();
            overlayFragment.setBitmap(originalBitmap2);
            overlayFragment.setEditable(hasTextChange);
            overlayFragment.setListener(new BlurEraserFragment.EditListener() {

                @Override
                public void onConfirm(Bitmap bitmap) {
                    applyBaseBitmap(bitmap);
                    getSupportFragmentManager().beginTransaction().remove(overlayFragment).commit();
                }

                @Override
                public void onCancel(boolean hasChanged) {
                    getSupportFragmentManager().beginTransaction().remove(overlayFragment).commit();
                }
            });
        }
        // replace swaps out whatever the blur container holds, unlike the other openers, which
        // add.
        getSupportFragmentManager().beginTransaction().replace(R.id.blur_fragment_container,
                overlayFragment, "overlayFragment").commit();
    }

    /**
     * Returns 0 for a null URI or unreadable EXIF data.
     */
    private int getImageOrientation(Uri imageUri) {
        int orientation = 0;
        if (imageUri != null) {
            String filePath = PathResolver.getPath(this, imageUri);
            try {
                orientation = AppUtils.getExifOrientation(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return orientation;
    }

    LinearLayout primaryLayout;
    LinearLayout secondaryLayout;
    ImageButton actionButton;
    private Animation inAnimation;
    private Animation outAnimation;
    private Animation bottomStartAnim;
    private Animation bottomExitAnim;
    private StickerFragment shopFragment;
    private PipEffectFragment fullEffectFragment;
    private FocalBlurFragment blurFragment;
    /**
     * Source mode read by the filter and focal blur openers, separate from sourceMode; 0 and 2 let
     * them use previewBitmap.
     */
    int mode = 2;
    boolean isFirstLaunch = true;
    /**
     * Scale applied after fitting a new sticker to the screen, so stickers start at 40% of the
     * fitted size.
     */
    private float defaultStickerZoom = 0.4f;

    /**
     * Flattens DialogHost stickers into the photo. The bitmap is built in the background, then the
     * sticker container is cleared, set-aside text stickers are added back and the result becomes
     * the new photo; a loading indicator covers the run.
     */
    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Builds the bitmap with the same crop and scale as an export, drawing the photo or
            // frame composition and each DialogHost.
            return editorView.createOutputBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            activityHelper.hideLoading();
            stickerContainer.removeAllViews();
            // Text stickers set aside by removeStickerViews come back on top of the new photo.
            if (!stickerViews.isEmpty()) {
                addPendingViews();
            }
            // The flattened stickers are gone, so rotate and flip no longer have an active sticker
            // to turn.
            activeSticker = null;
            editorView.setBlurEraserBitmap(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activityHelper.showLoading();
        }
    }

    /**
     * Opens or reuses the focal blur fragment (tag effect_fragment) in the motion container; the
     * preview is used when valid and mode is 0 or 2.
     */
    private void showEffectFragment() {
        FrameLayout container = findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        blurFragment = (FocalBlurFragment) getSupportFragmentManager().findFragmentByTag("effect_fragment");
        if (blurFragment == null) {
            blurFragment = FocalBlurFragment.newInstance();
            blurFragment.setListener(blurResultListener);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                if (mode == 0 || mode == 2) {
                    blurFragment.setSourceBitmap(previewBitmap);
                } else {
                    blurFragment.setSourceBitmap(originalBitmap2);
                }
            } else {
                blurFragment.setSourceBitmap(originalBitmap2);
            }
            blurFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, blurFragment, "effect_fragment").commitAllowingStateLoss();
        } else {
            blurFragment.setListener(blurResultListener);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                if (mode == 0 || mode == 2) {
                    blurFragment.setSourceBitmap(previewBitmap);
                    return;
                }
            }
            blurFragment.setSourceBitmap(originalBitmap2);
        }
    }

    /**
     * True as soon as one DialogHost child exists; text stickers do not count.
     */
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
     * Loads the named sticker pack into the shop fragment when both exist and scrolls to it, then
     * shows the sticker panel.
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
     * Creates the effect panel once. Its bitmap callbacks set previewBitmap and redraw, so effect
     * output shows in place of the original while the source mode allows it.
     */
    private void initBlurFragment() {
        if (adjustPanel == null) {
            adjustPanel = EffectFragment.newInstance();
            adjustPanel.setSourceBitmap(originalBitmap2);
            adjustPanel.setForceRender(true);
            adjustPanel.attachActivity(this);
            // Both callbacks do the same thing, so intermediate and final effect bitmaps both show
            // as they arrive.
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

    /**
     * reset is called on every DialogHost child before the eraser opens.
     */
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
     * Brings the tool bar back and restores the save header; with fitSticker the stickers are also
     * flattened by BlurEraserTask.
     */
    private void saveFrameEdit(boolean fitSticker) {
        animateToolScroll();
        if (fitSticker) {
            new BlurEraserTask().execute();
        }
        showSaveHeader();
    }

    /**
     * This only ever starts playback. hasMotionOverlay records whether a start happened on this
     * call.
     */
    private void toggleMotionPlayback() {
        if (motionOverlay != null) {
            hasMotionOverlay = !motionOverlay.isPlaying();
            if (hasMotionOverlay) {
                motionOverlay.play();
            }
        }
    }

    /**
     * Opens or reuses the EditorHost filter panel (tag motion_fragment); a reused panel gets the
     * listener and the current bitmap again.
     */
    private void showMotionFragment() {
        FrameLayout container = findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        filterPanel = (EditorHost) getSupportFragmentManager().findFragmentByTag("motion_fragment");
        if (filterPanel == null) {
            filterPanel = EditorHost.newInstance();
            filterPanel.setListener(filterResultListener);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                if (mode == 0 || mode == 2) {
                    filterPanel.setSourceBitmap(previewBitmap);
                } else {
                    filterPanel.setSourceBitmap(originalBitmap2);
                }
            } else {
                filterPanel.setSourceBitmap(originalBitmap2);
            }
            filterPanel.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, filterPanel, "motion_fragment").commitAllowingStateLoss();
        } else {
            filterPanel.setListener(filterResultListener);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                if (mode == 0 || mode == 2) {
                    filterPanel.setSourceBitmap(previewBitmap);
                    return;
                }
            }
            filterPanel.setSourceBitmap(originalBitmap2);
        }
    }

    /**
     * Slides the tool bar and flipper down by the bar's height over 200 ms; animateToolScroll
     * brings them back.
     */
    private void hideBottomPanels() {
        int h = toolScrollView.getHeight();
        toolScrollView.animate().translationY(h).setDuration(200).start();
        pipViewFlipper.animate().translationY(h).setDuration(200).start();
    }

    /**
     * Collects DialogHost children first and removes them afterwards, so indexes do not shift
     * during the scan; text stickers stay.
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
     * onItemAdded returns.
     */
    private void addBitmapSticker(Bitmap bitmap, boolean addToStack) {
        StickerItem item = new StickerItem();
        item.setBitmap(bitmap);
        item.setType(3);
        onItemAdded(item, 0);
        if (addToStack) {
            // applyEdit is called on the sticker onItemAdded just created.
            activeSticker.applyEdit();
            clearLayers();
        }
        // In cut mode the new sticker is deselected along with all others.
        if (isCutMode) {
            clearStickerSelection();
        }
    }

    /**
     * With exactly one frame group, the group list and its back button are skipped and the
     * patterns open directly. This needs cutFolderNames to hold at least one entry. An empty frame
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
            currentPatterns = loadFrameItems(cutFolderNames.get(0), frameItems.get(0).getType());
            setupPatternList(currentPatterns, false);
        } else {
            setupPatternList(frameItems, true);
        }
    }

    /**
     * Rebuilds the watermark overlay over the current image: the photo when no frame is chosen, or
     * the chosen adapter item's drawable. An item without a resource (-1) or a missing adapter
     * leaves the overlay as it was.
     */
    private void applySelectedFrame() {
        if (activeFrameIndex == -1) {
            addMotionOverlay(originalBitmap2);
        } else if (frameAdapter != null && activeFrameIndex >= 0) {
            StickerItem item = frameAdapter.getItem(activeFrameIndex);
            if (item.imageResId != -1) {
                addMotionOverlay(BitmapFactory.decodeResource(getResources(), item.imageResId));
            }
        }
    }

    /**
     * gpuImage receives the photo on a worker thread on first launch; gpuImage2 serves
     * renderWithColor. The color swatch list is also built here.
     */
    private void initGpuImage() {
        gpuImage2 = new GPUImage(this);
        gpuImage = new GPUImage(this);
        if (isFirstLaunch) {
            new Thread() {
                @Override
                public void run() {
                    // With no photo loaded yet, isFirstLaunch stays true.
                    if (originalBitmap2 != null) {
                        gpuImage.setImage(originalBitmap2);
                        isFirstLaunch = false;
                    }
                }
            }.start();
        }
        RecyclerView rcv = findViewById(R.id.rcv_frame_hair_color);
        colorStickerAdapter = new CollageSelectorAdapter(this, rcv, ColorPalette.colors);
        colorStickerAdapter.setSelectionListener(new CollageSelectorAdapter.SelectionListener() {
            @Override
            public void onSelectedIndex(int position, int extra) {
                colorStickerView.setColorStickerIndex(position);
                // The swatch at position shows colors[position].
                int color = ColorPalette.colors[position];
                colorStickerView.setColorBitmap(renderWithColor(colorStickerView.sourceBitmap, color));
            }

            @Override
            public void onSelected(int color) {
                colorStickerView.setColorBitmap(renderWithColor(colorStickerView.sourceBitmap, color));
            }
        });
        rcv.setClipToPadding(false);
        rcv.setClipChildren(false);
        rcv.setLayoutManager(new LinearLayoutManager(FrameEditorActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rcv.setAdapter(colorStickerAdapter);
    }

    /**
     * Replaces the overlay view with a new one for the given bitmap, placed at the canvas view's
     * content offset and fit scale. Tapping it toggles the watermark panel. editorView must exist
     * when this runs.
     */
    private void addMotionOverlay(Bitmap bitmap) {
        // Playback state is read from the old view before it is discarded, so a playing overlay
        // keeps playing.
        boolean playing = motionOverlay != null && motionOverlay.isPlaying();
        overlayContainer.removeView(motionOverlay);
        motionOverlay = null;
        FrameEditorActivity activity = FrameEditorActivity.this;
        motionOverlay = new MotionOverlayView(FrameEditorActivity.this.hostActivity, bitmap, editorView.lastX, editorView.lastY, editorView.fitScaleWidth, playing, () -> activity.toggleWatermarkPanel());
        overlayContainer.addView(motionOverlay);
        motionOverlay.invalidate();
    }

    private void setFlipperAnimations(Animation in, Animation out) {
        pipViewFlipper.setInAnimation(in);
        pipViewFlipper.setOutAnimation(out);
    }

    /**
     * Builds the first canvas view centered in the container; its constructor reads
     * originalBitmap2 and the screen size, so both must be set. The four flipper animations that
     * showPanel uses are loaded here.
     */
    private void initEditCanvas() {
        editorView = new ImageEditorView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        canvasContainer.addView(editorView, params);
        pipViewFlipper = findViewById(R.id.pip_view_flipper);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.uslide_top_bottom_for_start);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.uslide_top_bottom_for_exit);
        bottomStartAnim = AnimationUtils.loadAnimation(this, R.anim.uslide_bottom_top_for_start);
        bottomExitAnim = AnimationUtils.loadAnimation(this, R.anim.uslide_bottom_top_for_exit);
    }

    /**
     * New stickers start at defaultStickerZoom of their fitted size.
     */
    private void scaleStickerToDefault(DialogHost stickerView) {
        fitStickerMatrix(stickerView, defaultStickerZoom);
    }

    /**
     * Unless frames are hidden, shows the overlay and blender buttons when bundled frame folders
     * or downloaded ones exist. With exactly one bundled folder its items are listed directly and
     * the group preview hides.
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
                findViewById(R.id.button_pip_blender).setVisibility(View.VISIBLE);
                FrameEditorActivity activity = this;
                previewImage.setOnClickListener(view -> activity.onPipListClick(view));
                if (downloadedStickers.size() == 1) {
                    previewImage.setVisibility(View.GONE);
                    // frameFolders was filled by the loadAllFrameItems call above.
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
     * Fits the sticker's saved bitmap to the screen with MatrixUtils, then scales by zoom about
     * its mapped center.
     */
    private void fitStickerMatrix(DialogHost stickerView, float zoom) {
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        Matrix matrix = MatrixUtils.createFitMatrix(stickerView.getSavedStickerBitmap(), screenW, screenH);
        float[] point = new float[2];
        point[0] = stickerView.getSavedStickerBitmap().getWidth() / 2.0F;
        point[1] = stickerView.getSavedStickerBitmap().getHeight() / 2.0F;
        matrix.mapPoints(point);
        // The center is found by mapping (w/2, h/2), such as (100, 50) for a 200x100 bitmap, so
        // the sticker shrinks toward its own center.
        matrix.postScale(zoom, zoom, point[0], point[1]);
        stickerView.setMatix(matrix);
    }

    /**
     * Runs the export task with the action code; events are logged for open (3) and save (4) only.
     */
    public void saveFrame(int action) {
        new SaveImageTask().execute(action);
        if (action == actionOpen) {
            EventTracker.logEvent(this, "Frame-SaveNormal");
        } else if (action == actionSave) {
            EventTracker.logEvent(this, "Frame-SaveQuit");
        }
    }

    /**
     * Asks before discarding; confirming shows an interstitial and then finishes.
     */
    public void confirmDiscard() {
        FrameEditorActivity activity = FrameEditorActivity.this;
        DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true, (dialog, which) -> activity.onExitConfirmed(dialog, which));
    }

    /**
     * The result screen opens from the interstitial's callback.
     */
    void showAdThenLoadUri(Uri uri) {
        FrameEditorActivity activity = FrameEditorActivity.this;
        AdManager.showInterstitial(this, () -> activity.shareResult(uri));
    }

    /**
     * Exactly one DialogHost ends up selected: every child is cleared first.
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
     * Only DecorateView children follow the photo; DialogHost stickers keep their own matrix. A
     * child with no saved matrix is left untouched. The matrix a child ends with is its canvas
     * matrix followed by baseMatrix.
     */
    void applyMatrixToStickers(Matrix matrix) {
        // The argument is only null-checked; the matrix appended is the baseMatrix field, which
        // the callers' getTransformMatrix has just filled.
        if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
            int count = stickerContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                if (!(stickerContainer.getChildAt(i) instanceof DecorateView)) continue;
                DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(i);
                BaseData data = decorateView.getData();
                MyMatrix myMatrix = data.getImageSaveMatrix();
                if (myMatrix != null) {
                    decorateView.setMatrix(myMatrix);
                    MyMatrix canvasMatrix = new MyMatrix(data.getCanvasMatrix());
                    canvasMatrix.postConcat(baseMatrix);
                    decorateView.setMatrix(canvasMatrix);
                    decorateView.postInvalidate();
                }
            }
        }
    }

    // Child 10 of the flipper is the panel shown while no tool is selected.
    void showPanel(int panel) {
        // Each call first highlights the matching tool button, even when the panel already shows.
        // Panels 2 to 7 use inAnimation with bottomExitAnim when coming from the empty panel and
        // the bottom-up pair otherwise; panel 1 uses the bottom-up pair only from panel 0; panels
        // 0, 8 and 9 always use inAnimation; panel 10 always uses bottomStartAnim with
        // outAnimation. Other values do nothing.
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
                if (currentIndex == 9) return;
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
     * Shows or hides the full effect fragment only when its state differs, then raises its
     * container; the fragment must exist.
     */
    void toggleEffectFragment(boolean show) {
        if (show && fullEffectFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(fullEffectFragment).commitAllowingStateLoss();
        }
        if (!show && fullEffectFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(fullEffectFragment).commitAllowingStateLoss();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Opaque black bitmap the size of the reference, used as the frame mask; under SRC_IN the
     * photo then fills the whole frame rectangle.
     */
    public Bitmap createBlackBitmap(Bitmap refBitmap) {
        Bitmap blackBitmap = Bitmap.createBitmap(refBitmap.getWidth(), refBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blackBitmap);
        canvas.drawColor(Color.BLACK);
        return blackBitmap;
    }

    Matrix drawMatrix = new Matrix();
    boolean isFirstLoad = true;
    /**
     * View id of the tool whose panel is open, or -1. Tapping the same tool again closes its panel
     * in myClickHandler.
     */
    private int selectedToolId;
    /**
     * -1 and -2 are checked as special values that stop a downloaded sticker from being selected
     * when it is added.
     */
    // Sizes
    int canvasHeight;
    private ImagePicker photoPicker;
    /**
     * Action code 3: export and open the result screen; myClickHandler's plain save uses it.
     */
    int actionOpen = 3;
    private CropFragment cropFragment;

    /**
     * Turns a chosen item into a DialogHost sticker: type 0 loads an asset path, type 2 a
     * downloaded file, and any other type uses the item's bitmap. A failed load shows a toast, yet
     * the change flag and sticker header are still set.
     */
    @Override
    public void onItemAdded(StickerItem stickerItem, int itemType) {
        // The handle bitmaps are decoded once and reused by every sticker.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.uic_delete);
        }

        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.uic_zoom);
        }

        // type 0: bundled asset sticker, type 2: downloaded sticker file
        if (stickerItem.getType() == 0) {
            Bitmap assetImage = BitmapLoader.loadAsset(this, stickerItem.getPath(), -1);
            if (assetImage != null) {
                activeSticker = new DialogHost(this, assetImage, null, this.deleteIcon,
                        this.zoomIcon,
                        stickerItem.getName(), null);
                this.activeSticker.setTextAndStickerSelectedListner(BottomBarHelper.createSelectionListener(
                        this.stickerContainer));
                this.activeSticker.setStickerViewEditModeListener(deleteCallback);
                this.selectSticker(this.activeSticker);
                this.stickerContainer.addView(this.activeSticker);
                // Here the sticker is scaled after addView, while the bitmap branch scales before;
                // either way fitStickerMatrix works from the sticker's saved bitmap.
                scaleStickerToDefault(activeSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            }
        } else if (stickerItem.getType() == 2) {
            Bitmap downloadedImage = BitmapLoader.loadFromFile(stickerItem.getLocalPath(),
                    -1);
            if (downloadedImage != null) {
                this.activeSticker = new DialogHost(this, downloadedImage, null, this.deleteIcon,
                        this.zoomIcon,
                        stickerItem.getName(), stickerItem.getLocalPath());
                this.activeSticker.setTextAndStickerSelectedListner(BottomBarHelper.createSelectionListener(
                        this.stickerContainer));
                this.activeSticker.setStickerViewEditModeListener(this.deleteCallback);
                // canvasHeight -1 or -2 adds the downloaded sticker without selecting it.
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
                        stickerItem.getName(), null);
                this.activeSticker.setTextAndStickerSelectedListner(BottomBarHelper.createSelectionListener(
                        this.stickerContainer));
                this.activeSticker.setStickerViewEditModeListener(deleteCallback);
                // Mode -3 adds the cached cut image without selecting it.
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
        // Every path ends with a pending change and the sticker header, including the failed
        // loads.
        hasChanges = true;
        showStickerHeader();
    }

    /**
     * Sets baseMatrix to imageMatrix followed by drawMatrix, which is reset to identity here, so
     * the result equals imageMatrix. The same object is returned on every call.
     */
    Matrix getTransformMatrix() {
        this.baseMatrix.reset();
        this.drawMatrix.reset();
        this.baseMatrix.set(this.imageMatrix);
        this.baseMatrix.postConcat(this.drawMatrix);
        return this.baseMatrix;
    }

    /**
     * Click handler for the tool bar buttons. It closes any open eraser, deselects the edited
     * sticker, then dispatches by view id; tapping the open tool again returns to the empty panel.
     */
    public void myClickHandler(View view) {
        finishPipEdit(false);
        if (colorStickerView != null) {
            colorStickerView.setViewSelected(false);
        }
        int viewId = view.getId();
        // Second tap on the open tool closes its panel.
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
            // With gestures on, entering stickers drops any frame.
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
            // Save: in cut mode (gestures off) changes are ignored and the image exports at once.
            // Otherwise pending sticker changes are flattened first and the screen stays; with
            // none the image exports with action 3.
            if (!gesturesEnabled) {
                hasChanges = false;
            }
            // clearEditState hides the guides so they are not drawn into the flattened image.
            if (hasChanges) {
                this.editorView.clearEditState();
                hasChanges = false;
                removeStickerViews();
                saveFrameEdit(true);
            } else {
                saveFrame(this.actionOpen);
            }
        } else if (viewId == R.id.button_cancel_pip_image) {
            // Cancel: pending sticker work is rolled back by resetPipState; with nothing pending
            // the discard dialog opens, as it always does in cut mode.
            if (!gesturesEnabled) {
                hasChanges = false;
            }
            if (hasChanges) {
                this.editorView.clearEditState();
                resetPipState();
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
            // rotates right, 4 flips horizontally and 5 flips vertically.
            editorView.setScaleMatrix(3);
        } else if (viewId == R.id.button_straighten_rotate_right) {
            editorView.setScaleMatrix(2);
        } else if (viewId == R.id.button_straighten_flip_horizontal) {
            editorView.setScaleMatrix(4);
        } else if (viewId == R.id.button_straighten_flip_vertical) {
            editorView.setScaleMatrix(5);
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
        } else if (fullEffectFragment != null && fullEffectFragment.isVisible()) {
            this.fullEffectFragment.myClickHandler(view);
        }
    }

    /**
     * Opens BlurEraserFragment (tag blur_fragment) in the given mode. eraser_sticker mode edits
     * the selected sticker and writes the result to activeSticker; other modes replace the photo
     * through eraserResultListener. A reused fragment ignores mode and sourceBitmap and gets the
     * preview or original by sourceMode.
     */
    public void showBlurFragment(String mode, Bitmap sourceBitmap, Bitmap originalBitmap) {
        FrameLayout container = this.findViewById(R.id.blur_fragment_container);
        container.bringToFront();
        eraserFragment = (BlurEraserFragment) this.getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (eraserFragment == null) {
            eraserFragment = BlurEraserFragment.newInstance(mode);
            // The default listener is set first; eraser_sticker mode replaces it below.
            eraserFragment.setEditListener(eraserResultListener);
            if (mode.equalsIgnoreCase("eraser_sticker")) {
                eraserFragment.setStickerView(colorStickerView);
                eraserFragment.setOffset(editorView.getOffsetX(),
                        editorView.getOffsetY());
                eraserFragment.setEditListener(new BlurEraserFragment.EditListener() {
                    @Override
                    public void onEdited(Bitmap editedBitmap) {
                        FrameEditorActivity.this.isPipEditing = false;
                        FrameEditorActivity.this.activeSticker.setBitmapSticker(editedBitmap);
                        eraserFragment.setBitmap(null);
                        getSupportFragmentManager().beginTransaction().remove(
                                eraserFragment)
                                .commit();
                    }

                    @Override
                    public void onCancelled(boolean wasCancelled) {
                        eraserFragment.setBitmap(null);
                        getSupportFragmentManager().beginTransaction().remove(
                                eraserFragment)
                                .commit();
                    }
                });
            }
            if (originalBitmap != null) {
                eraserFragment.setOriginalBitmap(originalBitmap);
            }
            eraserFragment.setBitmap(sourceBitmap);
            getSupportFragmentManager().beginTransaction().add(R.id.blur_fragment_container,
                          eraserFragment,
                          "blur_fragment")
                    .commitAllowingStateLoss();
        } else {
            // A reused fragment gets the default listener again, even if it was opened in sticker
            // mode.
            eraserFragment.setEditListener(eraserResultListener);
            if (previewBitmap != null && !previewBitmap.isRecycled() &&
                    (sourceMode == 0 || sourceMode == 2)) {
                eraserFragment.setBitmap(previewBitmap);
            } else {
                eraserFragment.setBitmap(originalBitmap2);
            }
        }
    }

    /**
     * Gives the full effect fragment the original photo and current parameters, then shows it.
     */
    public void applyEffectToOriginal() {
        fullEffectFragment.setImage(originalBitmap2, collageParameter);
        toggleEffectFragment(true);
    }

    /**
     * Routes results by request code: 2311 sticker shop, 9 gallery pick for cutting, 10 cut
     * result, 1 photo picker, 216 new photo, 2312 frame shop, 2313 background shop, and 8181 and
     * 8228 images for the overlay fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 2311 is the code openShop uses from the sticker panel's shop button.
        if (requestCode == 2311 && resultCode == RESULT_OK) {
            if (intent != null) {
                String selectedStickerName = intent.getStringExtra("is_use_sticker");
                boolean isDownloadCompleted = intent.getBooleanExtra("is_download_completed", false);

                // A finished download reloads the stickers and scrolls to the used one; otherwise
                // only the named sticker is selected.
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
            // The orientation is read before the picker copies the file and is passed to the cut
            // screen with from -2; the cut result comes back as request 10.
            final int orientation = getImageOrientation(intent.getData());
            final ImagePicker imagePicker = new ImagePicker(this);
            imagePicker.setListener(new ImagePicker.ImagePickerListener() {
                @Override
                public void onImagePicked() {
                    Intent cutIntent = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
                    cutIntent.putExtra("path", imagePicker.filePath);
                    cutIntent.putExtra("orientationImage", orientation);
                    cutIntent.putExtra("from", -2);
                    safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(FrameEditorActivity.this, cutIntent, 10);
                }

                @Override
                public void onPickStarted() {
                    activityHelper.showLoading();
                }

                @Override
                public void onPickCancelled() {
                    activityHelper.hideLoading();
                }
            });
            imagePicker.handleActivityResult(intent, 9);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // The cut screen leaves its output in the private cached file, which is added here as
            // a committed sticker.
            try (InputStream cut = this.openFileInput("tmp191119")) {
                addBitmapSticker(BitmapFactory.decodeStream(cut), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (photoPicker != null) {
                photoPicker.handleActivityResult(intent, 1);
            }
        } else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            // cancelled gallery pick: nothing to do
        } else {
            if (requestCode == 216 && resultCode == RESULT_OK) {
                // 216 replaces the photo: both bitmap fields, the active sticker's scale, the
                // cleared background selection, the canvas matrix reset and the rebuilt watermark
                // overlay.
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
                    frameImageFragment = (FrameOverlayFragment) this.getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                    if (frameImageFragment != null && frameImageFragment.isVisible()) {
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
                        // A finished download rebuilds frameItems and cutFolderNames, so
                        // selectFrameByName can find new groups.
                        this.frameItems = loadFrameList();
                    }
                    String frameName = intent.getStringExtra("is_use_sticker");
                    if (frameName != null && !frameName.equals("")) {
                        selectFrameByName(frameName);
                    }
                }
            } else if (requestCode == 8181 && resultCode == RESULT_OK) {
                // 8181 sets the overlay fragment's background from the picked image; 8228 adds the
                // picked image to it. Both are ignored while no overlay fragment exists.
                if (this.overlayFragment != null) {
                    this.overlayFragment.setBackgroundImage(decodeBitmapFromIntent(intent));
                }
            } else if (requestCode == 8228 && resultCode == RESULT_OK &&
                    this.overlayFragment != null) {
                this.overlayFragment.addImage(decodeBitmapFromIntent(intent), null);
            }
        }
    }

    /**
     * Back closes the innermost open thing first. In cut mode open sub-panels close and return;
     * then pending sticker changes are rolled back; otherwise each visible tool fragment handles
     * back in turn, ending with the discard dialog on the empty panel.
     */
    @Override
    public void onBackPressed() {
        // In cut mode the change flag is dropped, so the later steps see no pending changes.
        if (!gesturesEnabled) {
            hasChanges = false;
            if (isStickerEditing) {
                if (cropOverlay != null) {
                    finishStickerEdit(false);
                }
                return;
            } else if (isPipEditing) {
                isPipEditing = false;
                if (eraserView != null) {
                    finishPipEdit(false);
                }
                return;
            } else if (isBlurPanelOpen) {
                isBlurPanelOpen = false;
                hideBlurPanel();
                return;
            } else if (isAlphaPanelOpen) {
                isAlphaPanelOpen = false;
                hideAlphaPanel();
                return;
            } else if (isLayerPanelOpen) {
                isLayerPanelOpen = false;
                hideLayerPanel();
                return;
            }
        }

        // Pending sticker work: an open sub-editor or sub-panel closes first, otherwise every
        // DialogHost sticker is removed through resetPipState.
        if (hasChanges) {
            this.editorView.clearEditState();
            if (isPipEditing) {
                isPipEditing = false;
                finishPipEdit(false);
            } else if (isStickerEditing) {
                finishStickerEdit(false);
            } else if (isBlurPanelOpen) {
                isBlurPanelOpen = false;
                hideBlurPanel();
            } else if (isAlphaPanelOpen) {
                isAlphaPanelOpen = false;
                hideAlphaPanel();
            } else if (isLayerPanelOpen) {
                isLayerPanelOpen = false;
                hideLayerPanel();
            } else {
                resetPipState();
            }
        } else {
            // The helpers are recreated if missing, so the chain below can ask them about open
            // text panels.
            if (bottomBarHelper == null) {
                bottomBarHelper = new BottomBarHelper();
            }
            if (this.stickerManager == null) {
                this.stickerManager = new StickerManager();
            }

            // Fragments are asked in a fixed order; the first visible one handles back and nothing
            // else runs.
            if (cropFragment != null && cropFragment.isVisible()) {
                this.cropFragment.handleBackPressed();
            } else if (filterPanel != null && filterPanel.isVisible()) {
                filterPanel.handleBackPressed();
            } else if (pipFragment != null && pipFragment.isVisible()) {
                this.pipFragment.handleBackPressed();
            } else if (glitchFragment != null && glitchFragment.isVisible()) {
                this.glitchFragment.handleBackPressed();
            } else if (this.frameImageFragment != null && this.frameImageFragment.isVisible()) {
                this.frameImageFragment.handleBackPressed();
            } else if (this.eraserFragment == null || !this.eraserFragment.isVisible()) {
                if (this.stickerManager == null || !this.stickerManager.closeTextEditor(this.hostActivity)) {
                    if (this.blurFragment == null || !this.blurFragment.isVisible()) {
                        if (this.borderBitmapFragment == null || !this.borderBitmapFragment.isVisible()) {
                            if (this.brushesFragment == null || !this.brushesFragment.isVisible()) {
                                if (this.overlayFragment == null || !this.overlayFragment.isVisible()) {
                                    if (this.fullEffectFragment == null || !this.fullEffectFragment.isVisible()) {
                                        // On any tool panel, back returns to the empty panel
                                        // before any exit prompt.
                                        if (pipViewFlipper.getDisplayedChild() != 10) {
                                            showPanel(10);
                                            selectedToolId = -1;
                                        } else if (this.stickerManager == null || !this.stickerManager.closeTextPanel(this.hostActivity)) {
                                            if (this.bottomBarHelper == null || !this.bottomBarHelper.handleBackPressed()) {
                                                // A selected text sticker only hides mainToolPanel
                                                // instead of prompting to discard.
                                                if (this.stickerManager == null || this.stickerContainer == null ||
                                                        !StickerManager.hasTextSelected(this.stickerContainer)) {
                                                    confirmDiscard();
                                                } else if (this.mainToolPanel.getVisibility() == View.VISIBLE) {
                                                    this.mainToolPanel.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    } else if (!fullEffectFragment.isSubPanelOpen()) {
                                        toggleEffectFragment(false);
                                    } else if (this.fullEffectFragment != null &&
                                            this.fullEffectFragment.isVisible()) {
                                        this.fullEffectFragment.closeSubPanel();
                                    }
                                } else {
                                    this.overlayFragment.handleBackPressed();
                                }
                            } else {
                                this.brushesFragment.handleBackPressed();
                            }
                        } else {
                            this.borderBitmapFragment.handleBackPressed();
                        }
                    } else {
                        this.blurFragment.handleBackPressed();
                    }
                }
            } else {
                eraserFragment.handleBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uactivity_frame);

        // initViews must come first: the screen size and canvasContainer it sets are read when the
        // canvas view is built.
        initViews();
        initStickerViews();
        // Fills extras and alignment before initFrameViews, initBitmaps and restoreEditorState
        // read them.
        readIntentExtras();
        // Binds the sticker blur bars and adds the shop tab and the hidden full effect fragment.
        initBaseState();
        initFrameViews();
        initBitmaps();
        // An unreadable photo has already finished the screen in checkImageLoaded.
        if (originalBitmap2 == null) {
            return;
        }
        // Everything after this point needs a loaded photo.
        initEditCanvas();
        initBlurFragment();
        initViewContainers();
        setupOverlayList();
        initOverlayButtons();
        initWatermarkViews();

        // Defaults are set first so that setupPipLayout can overwrite them with saved
        // values. Reordering these three calls would let the defaults win after a recreation.
        resetEditState();
        setupPipLayout(savedInstanceState);
        restoreEditorState();
    }

    /**
     * Action code 4: export, show a toast and close.
     */
    int actionSave = 4;

    private Bitmap colorBitmap;
    private SeekBar sizeSeekBar, focalHorizontalSeek, focalVerticalSeek, motionDistanceSeek, motionAngleSeek;
    private RelativeLayout motionBlurPanel, focalZoomPanel;
    private MyAsyncTask saveTask;

    /**
     * Filter index last reported by the full effect fragment, -1 until then; applyBaseBitmap and
     * cropBitmap reapply it to a new photo.
     */
    private int lastFilterIndex = -1;

    private List<StickerItem> downloadedStickers = new ArrayList<StickerItem>();

    /**
     * Recycles the frame, mask, photo and the last color render before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (frameMask != null) {
            frameMask.recycle();
        }
        frameMask = null;
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
        if (originalBitmap2!=null){
            originalBitmap2.recycle();
        }
        originalBitmap2=null;

        if (colorBitmap!=null){
            colorBitmap.recycle();
        }
        super.onDestroy();
    }


    /**
     * Cancels the save task held in saveTask, when one is set, as the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (saveTask != null) {
            saveTask.cancel(true);
        }
    }

    /**
     * Buttons of the sticker edit panel. Each open button hides mainToolPanel and shows its
     * sub-panel loaded with the sticker's current value; each done button reverses that.
     */
    public void onEditStickerBtnClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_sticker_skew) {
            startStickerEdit();
        } else if (viewId == R.id.apply_skew) {
            finishStickerEdit(true);
        } else if (viewId == R.id.resetSkew) {
            cropOverlay.syncFromState();
        } else if (viewId == R.id.btn_sticker_blur) {
            showBlurPanel();
        } else if (viewId == R.id.btn_blur_sticker_done) {
            hideBlurPanel();
        } else if (viewId == R.id.btn_sticker_transparent) {
            showAlphaPanel();
        } else if (viewId == R.id.btn_transparent_sticker_done) {
            hideAlphaPanel();
        } else if (viewId == R.id.btn_sticker_eraser) {
            startPipEdit();
        } else if (viewId == R.id.btn_eraser_sticker_done) {
            finishPipEdit(true);
        } else if (viewId == R.id.btn_eraser_redo) {
            eraserView.redo();
        } else if (viewId == R.id.btn_eraser_undo) {
            eraserView.undo();
        } else if (viewId == R.id.btn_sticker_focal_zoom) {

            mainToolPanel.setVisibility(View.GONE);
            focalZoomPanel.setVisibility(View.VISIBLE);
            focalHorizontalSeek.setProgress(colorStickerView.getFocalZoomHorizontal());
            focalVerticalSeek.setProgress(colorStickerView.getFocalZoomVertical());

        } else if (viewId == R.id.btn_focal_zoom_sticker_done) {
            mainToolPanel.setVisibility(View.VISIBLE);
            focalZoomPanel.setVisibility(View.GONE);
        } else if (viewId == R.id.btn_sticker_motion_blur) {
            mainToolPanel.setVisibility(View.GONE);
            motionBlurPanel.setVisibility(View.VISIBLE);

            // The distance bar takes the stored distance directly; both bars range 0 to 100.
            int distanceProgress = (int) colorStickerView.getMotionBlurDistance();
            motionDistanceSeek.setProgress(distanceProgress);
            motionDistanceSeek.setMax(100);

            // The angle is kept in degrees; the bar holds degrees / 3.6 (see seekBarListener).
            int angleProgress = (int) (colorStickerView.getMotionBlurAngle() / 3.6F);
            // A stored angle of 90 degrees puts the angle bar at 25.
            motionAngleSeek.setProgress(angleProgress);
            motionAngleSeek.setMax(100);
        } else if (viewId == R.id.btn_frame_hair_color_none) {
            // The none swatch restores the sticker's default color bitmap.
            colorStickerView.setColorBitmap(colorStickerView.defaultColorBitmap);
        } else if (viewId == R.id.btn_frame_hair_color_back) {
            hideLayerPanel();
        } else if (viewId == R.id.btn_frame_hair_color) {
            showLayerPanel();
        } else if (viewId == R.id.btn_motion_blur_sticker_done) {
            mainToolPanel.setVisibility(View.VISIBLE);
            motionBlurPanel.setVisibility(View.GONE);
        }
    }

    // Maps a 0..100 progress value linearly onto the range [from, to].
    public float mapProgress(int p, float from, float to) {
        // mapProgress(30, 10, 50) gives 40 * 30 / 100 + 10 = 22.
        return (to - from) * p / 100f + from;
    }

    /**
     * Makes sure the helpers and containers exist, then restores text stickers into
     * stickerContainer; a helper created here is a TextRenderer.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (stickerManager == null) {
            stickerManager = new TextRenderer();
        }
        if (bottomBarHelper == null) {
            bottomBarHelper = new BottomBarHelper();
        }

        if (stickerContainer == null) {
            stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }
        if (overlayContainer == null) {
            overlayContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
            overlayContainer.bringToFront();
        }

        // Restored text stickers go into the same container and fragment container used for
        // editing.
        if (stickerManager != null) {
            stickerManager.restoreState(hostActivity, savedInstanceState, stickerContainer, fragmentContainerId, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Sticker state is written before the superclass saves its own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (stickerManager != null) {
            stickerManager.saveState(outState, stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens a chooser for any image; when no app can handle it, a toast shows instead.
     */
    public void pickImageFromGallery(int requestCode) {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            this.safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(
                    this, Intent.createChooser(photoPickerIntent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens or reuses the crop fragment; cropListener crops the photo to the chosen rectangle.
     */
    void showCropFragment() {
        final FrameLayout cropContainer = (FrameLayout) this.findViewById(R.id.crop_fragment_container);
        cropContainer.bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setListener(cropListener);
            if (previewBitmap != null && !previewBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                cropFragment.setBitmap(previewBitmap);
            } else {
                cropFragment.setBitmap(originalBitmap2);
            }
            Bundle args = getIntent().getExtras();
            cropFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
        } else {
            cropFragment.setListener(cropListener);
            if (previewBitmap != null && !previewBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                cropFragment.setBitmap(previewBitmap);
            } else {
                cropFragment.setBitmap(originalBitmap2);
            }
        }
    }

    /**
     * The request code is sent both as the request extra and as the result code, and
     * onActivityResult routes on it.
     */
    public void openShop(int requestCode) {
        Intent filterShopIntent = new Intent(this, ShopActivity.class);
        filterShopIntent.putExtra("request", requestCode);
        this.safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(this, filterShopIntent, requestCode);
    }


    /**
     * Sets up the full effect fragment once: found by tag or added, then hidden and given a
     * listener. Applying sets previewBitmap and stores the parameter; cancelling hides it.
     */
    void showFullEffectFragment() {
        if (fullEffectFragment == null) {
            fullEffectFragment = (PipEffectFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (fullEffectFragment == null) {
                fullEffectFragment = new PipEffectFragment();
                fullEffectFragment.setArguments(getIntent().getExtras());
                fullEffectFragment.setSourceBitmap(originalBitmap2);
                try {
                    getSupportFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container, fullEffectFragment, "FULL_FRAGMENT").commitAllowingStateLoss();
                } catch (Exception e) {
                }
            } else {
                // A fragment found by tag gets the current photo and parameters.
                fullEffectFragment.updateBitmap(originalBitmap2, collageParameter);
            }
            try {
                getSupportFragmentManager().beginTransaction().hide(fullEffectFragment).commitAllowingStateLoss();
            } catch (Exception e) {
            }
            fullEffectFragment.setFullEffectListener(new PipEffectFragment.FullEffectListener() {
                @Override
                public void onApplied(Bitmap resultBitmap, Parameter appliedParam) {
                    previewBitmap = resultBitmap;
                    if (adjustPanel != null) {
                        // An applied effect turns off the effect panel's resource overlay.
                        adjustPanel.setUseResourceOverlay(false);
                    }
                    editorView.setEditParameter(appliedParam);
                    editorView.postInvalidate();
                    getSupportFragmentManager().beginTransaction().hide(fullEffectFragment).commitAllowingStateLoss();
                }

                @Override
                public void onFilterIndexChanged(int index) {
                    lastFilterIndex = index;
                }

                @Override
                public void onCancel() {
                    toggleEffectFragment(false);
                    editorView.postInvalidate();
                }
            });
            runOnUiThread(() -> {
                bringPipEffectToFront();
            });
        }
    }

    /**
     * Adds the sticker shop tab once, reusing one found by tag; later calls do nothing while
     * shopFragment is set.
     */
    void showShopFragment() {
        if (shopFragment == null) {
            shopFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (shopFragment == null) {
                shopFragment = StickerFragment.newInstance(getIntent().getExtras(), false);
                getSupportFragmentManager().beginTransaction().add(R.id.fml_sticker_shop_container, shopFragment, "ShopFragmentTab").commitAllowingStateLoss();
            }
        }
    }

    /**
     * Tints a sticker: a bitmap filled with the color is blended onto the source by a color blend
     * filter, and a FilterItem with a FilterParam of 50 processes a copy of the blend. colorBitmap
     * holds the solid color layer and is recycled in onDestroy.
     */
    public Bitmap renderWithColor(Bitmap source, int color) {
        gpuImage2.setImage(source);
        colorBitmap = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(colorBitmap);
        GPUImageTwoInputFilter blendFilter = new GPUImageColorBlendFilter();
        blendFilter.setBitmap(colorBitmap);
        gpuImage2.setFilter(blendFilter);
        canvas.drawColor(color);
        // The filtered result is copied to a mutable ARGB_8888 bitmap before further processing.
        Bitmap temp = gpuImage2.getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
        FilterItem filter = new FilterItem();

        FilterParam params = new FilterParam(50);
        filter.add(params);


        // The returned bitmap goes straight to the sticker's color bitmap in the swatch listeners.
        return filter.process(temp.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Exports in the background, then keeps the progress spinner for at least a second before
     * showing the save button. The action decides what follows: 4 toasts and finishes, 5 shares to
     * one app package, 3 opens the result screen after an ad.
     */
    private class SaveImageTask extends MyAsyncTask<Object, Object, Object> {
        int action = 0;
        Uri savedUri = null;

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // The first parameter is the action code, boxed as an Integer.
                action = ((Integer) params[0]).intValue();
            }
            savedUri = editorView.exportImage();
            return null;
        }

        @Override
        public void onPreExecute() {
            findViewById(R.id.pgb_frame_save).setVisibility(View.VISIBLE);
            findViewById(R.id.button_save_pip_image).setVisibility(View.GONE);
            startTime = System.currentTimeMillis();
        }

        long startTime;

        @Override
        public void onPostExecute(Object result) {
            // An export under one second, such as 300 ms, brings the button back 1000 ms after
            // completion; a slower one brings it back at once.
            if (System.currentTimeMillis() - startTime < 1000) {
                new Handler(Looper.getMainLooper()).postDelayed(SaveImageTask.this::showSaveButton, 1000);
            } else {
                findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
            }
            // Only the save action finishes the screen.
            if (action == actionSave) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(context, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                finish();
            } else if (action == actionShare) {
                try {
                    Intent shareintent = new Intent(Intent.ACTION_SEND);
                    shareintent.setType("image/*");
                    if (android.os.Build.VERSION.SDK_INT
                            >= android.os.Build.VERSION_CODES.N) {
                        shareintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareintent.putExtra(Intent.EXTRA_STREAM, savedUri);
                    shareintent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.hashtag_twitter) + " ");
                    // When that app is not installed, starting the activity throws, and the catch
                    // shows a toast and falls back to the result screen.
                    shareintent.setPackage("com.instagram.android");
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(FrameEditorActivity.this, shareintent);
                } catch (Exception ex) {
                    Toast toast = Toast.makeText(context, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();

                    showAdThenLoadUri(savedUri);
                }
            } else if (action == actionOpen) {
                showAdThenLoadUri(savedUri);
            }
        }

        /**
         * Skipped once the activity is finishing.
         */
        private void showSaveButton() {
            if (!isFinishing()) {
                try {
                    findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                    findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Canvas view for the photo. Without a frame it draws the photo scaled to fit; with one it
     * draws the mask, the photo clipped to it with SRC_IN, then the frame. It handles pan, pinch
     * and rotate, and renders the same layers plus stickers into export bitmaps.
     */
    public class ImageEditorView extends View {
        float lastTouchX;
        private int activePointer = -1;
        RectF displayRect = new RectF();
        /**
         * Set on each touch down from displayRect; when true, moves are not handled as pans.
         */
        boolean touchOutsideFrame = true;
        PointF centerPoint = new PointF();
        /**
         * True while a rotation is near a right angle; drawContent then draws the center guides.
         */
        boolean isDragging = false;
        /**
         * Scale that fits the photo without a frame, or equals currentScale with one;
         * addMotionOverlay passes it to the watermark overlay.
         */
        private float fitScaleWidth;
        private float fitScaleHeight;
        private float fitTranslateX, fitTranslateY;

        /**
         * Rotates the photo about its mapped center by the change since the last event, and turns
         * the guides on when the result is within snapThreshold of 0, ±90 or ±180.
         */
        MatrixHelper.RotationListener rotationListener = new MatrixHelper.RotationListener() {
            @Override
            public void onRotation(MatrixHelper rotationDetector) {
                // snapThreshold is the snap distance, in degrees (4 by
                // default).
                float angle = rotationDetector.getAngle();
                float currentImageRotationAngle = getRotation(imageMatrix);
                float diff;
                // Snap the rotation when it comes close to a right angle
                if (currentImageRotationAngle == 0 || currentImageRotationAngle == 90 || currentImageRotationAngle == 180 || currentImageRotationAngle == -180 || currentImageRotationAngle == -90) {
                    // At an exact right angle, twists smaller than snapThreshold are ignored: at
                    // 90 with threshold 4, a detector angle moving from 0 to 3 leaves the photo at
                    // 90, and at 5 it turns by 5 at once because currentAngle was not updated.
                    diff = Math.abs(currentAngle - angle);
                    if (diff < snapThreshold) {
                        isDragging = true;
                        return;
                    }
                }
                // Guides show when any of the right angles below is near.
                isDragging = false;
                // Each of these tests compares the photo's rotation combined with the detector
                // angle against one right angle.
                diff = Math.abs(((currentImageRotationAngle) + angle) - currentAngle);
                if (diff < snapThreshold) {
                    isDragging = true;
                }
                diff = Math.abs(90 - (currentImageRotationAngle + angle) + currentAngle);
                if (diff < snapThreshold) {
                    isDragging = true;
                }
                diff = Math.abs(180 - (currentImageRotationAngle + angle) + currentAngle);
                if (diff < snapThreshold) {
                    isDragging = true;
                }
                diff = Math.abs(-180 - (currentImageRotationAngle + angle) + currentAngle);
                if (diff < snapThreshold) {
                    isDragging = true;
                }
                diff = Math.abs(-90 - (currentImageRotationAngle + angle) + currentAngle);
                if (diff < snapThreshold) {
                    isDragging = true;
                }
                PointF center = getCenterOfImage();
                // currentAngle holds the detector angle from the previous event and is reset to 0
                // when a finger lifts.
                imageMatrix.postRotate(currentAngle - angle, center.x, center.y);
                currentAngle = angle;
                invalidate();
            }
        };

        /**
         * Last blur level applied by setBlurBitmap; it starts at 0, so a first request of 0 does
         * nothing.
         */
        public int blurLevel = 0;
        /**
         * Sum of the 90-degree turns since the last refit, so two right turns give 180.
         */
        private int netRotation = 0;
        /**
         * Matrix that resetMatrix restores; saveMatrix stores the current imageMatrix into it, and
         * it is identity until then.
         */
        private Matrix rotationMatrix = new Matrix();

        RectF imageBounds2 = new RectF();    // Image bounds on screen
        RectF canvasBounds = new RectF();        // Image bounds in bitmap coordinates
        Paint maskedImagePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG); // Paint for the image inside the mask

        float[] maskCenter = new float[2];       // Center of the mask on screen
        /**
         * Set by fitImageToView: fitWidth over the content width when the content fits the
         * available height, otherwise the available height over the content height.
         */
        float currentScale;                 // Scale used when the frame doesn't fit
        RectF clipBounds = new RectF();          // Layer bounds for drawing the mask
        Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);  // Paint for the mask

        // Hold 2-point touches for updating image
        private ScaleGestureDetector scaleDetector;  // For pinch resizing action
        private GestureDetector gestureDetector;    // For double tapping or dragging screen
        /**
         * lastX and lastY are the top-left of the fitted content on screen; frame-mode export
         * crops from there.
         */
        float lastX, lastY, lastTouchY;             // lastX and lastY hold the frame's offset

        // Size restrictions
        private float availableHeight;
        /**
         * Set to the screen width by the constructor and fitImageToView.
         */
        float fitWidth;                             // Width the image is fitted to
        float maxWidth, maxHeight; // Bounds the frame is fitted to
        float imageWidth, imageHeight; // Image size (real)
        /**
         * Requested output size, passed to AppUtils.getMaxImageSize, which returns the size
         * actually used.
         */
        int maxBitmapSize = 1_280; // Requested size of the exported bitmap
        private MatrixHelper matrixHelper;

        // Borders and drawings
        private RectF imageBounds = new RectF(); // Coordinate of image
        float currentAngle = 0;                 // Current rotation angle
        Paint borderPaint = new Paint();        // Paint for the dashed guidelines
        Path screenVerticalGuide = new Path();  // Vertical guideline on screen
        Path screenHorizontalGuide = new Path(); // Horizontal guideline on screen
        Path verticalGuide = new Path();       // Vertical center line used for alignment
        Path horizontalGuide = new Path();     // Horizontal center line used for alignment

        /**
         * Renders the photo or frame composition plus every DialogHost sticker into a new bitmap
         * whose longer side is the device's max size. Without a frame the crop origin is the
         * photo's fitted screen position; with one it is (lastX, lastY). Mode -6 adds 850 px on
         * each side and runs BitmapUtils.prepareResult.
         */
        public Bitmap createOutputBitmap() {
            int maxSize = AppUtils.getMaxImageSize(context, maxBitmapSize);
            float left, top, scale;
            Canvas canvas;
            Bitmap resultBitmap;
            if (activeFrameIndex == -1) {
                int imgW = originalBitmap2.getWidth();
                int imgH = originalBitmap2.getHeight();

                if (fitsHeight(originalBitmap2)) {
                    scale = fitWidth / originalBitmap2.getWidth();
                    // left is truncated to an int before it is used.
                    left = (int) ((screenWidth - maxWidth) / 2);
                } else {
                    scale = availableHeight / originalBitmap2.getHeight();
                    left = screenWidth / 2f - originalBitmap2.getWidth() * scale / 2f;
                }

                // top uses the same formula as fitImageToView's vertical placement.
                top = (screenHeight + bottomPadding) / 2f - (originalBitmap2.getHeight() * scale / 2f);

                imgW *= scale;
                imgH *= scale;
                // A 1000x2000 photo with fitWidth 1080 and an available height of 1500 does not
                // fit by width, so scale is 0.75 and the on-screen size 750x1500; with maxSize
                // 1280 the output scale is about 0.853, giving about 640x1280.
                scale = maxSize / (float) Math.max(imgH, imgW);

                // Final scaled dimensions for the bitmap
                int destW = (int) (imgW * scale);
                int destH = (int) (imgH * scale);
                // A result of 0 keeps the on-screen size instead.
                if (destW > 0) {
                    imgW = destW;
                }
                if (destH > 0) {
                    imgH = destH;
                }

                // Create the output bitmap at the scaled size
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                if (alignment == -6) {
                    // Leave an 850 px margin on each side
                    imgW += 1700;
                    imgH += 1700;
                    resultBitmap = Bitmap.createBitmap(imgW, imgH, config);

                    // The margin is in output pixels, so it is divided by the output scale to move
                    // the origin in screen units; at scale 0.5 the origin shifts 1700 screen px up
                    // and left.
                    float marginInView = 850 / scale;
                    left = -(marginInView - left);
                    top = -(marginInView - top);
                } else {
                    resultBitmap = Bitmap.createBitmap(imgW, imgH, config);
                }

                // Set up the canvas and apply transformations
                canvas = new Canvas(resultBitmap);
                Matrix transformationMatrix = new Matrix();
                transformationMatrix.reset();
                // Translating then scaling maps the screen point (left, top) to output (0, 0).
                transformationMatrix.postTranslate(-left, -top);  // Offset to crop correctly
                transformationMatrix.postScale(scale, scale);     // Apply scaling
                canvas.setMatrix(transformationMatrix);
            } else {
                left = lastX;
                top = lastY;
                int imgW = frameBitmap.getWidth();
                int imgH = frameBitmap.getHeight();

                // Content that fits uses the smaller of the width and height ratios to the view
                // bounds; otherwise the last currentScale.
                if (fitsHeight(frameBitmap)) {
                    scale = Math.min(maxWidth / frameBitmap.getWidth(), maxHeight / frameBitmap.getHeight());
                } else {
                    scale = currentScale;
                }

                imgW *= scale;
                imgH *= scale;
                scale = maxSize / (float) Math.max(imgH, imgW);

                // Final scaled dimensions for the bitmap
                int destW = (int) (imgW * scale);
                int destH = (int) (imgH * scale);
                if (destW > 0) {
                    imgW = destW;
                }
                if (destH > 0) {
                    imgH = destH;
                }

                // Create the output bitmap at the scaled size
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                if (alignment == -6) {
                    // Leave an 850 px margin on each side
                    imgW += 1700;
                    imgH += 1700;
                    resultBitmap = Bitmap.createBitmap(imgW, imgH, config);

                    float marginInView = 850 / scale;
                    left = -(marginInView - left);
                    top = -(marginInView - top);
                } else {
                    resultBitmap = Bitmap.createBitmap(imgW, imgH, config);
                }

                // Set up the canvas and apply transformations
                canvas = new Canvas(resultBitmap);
                Matrix transformationMatrix = new Matrix();
                transformationMatrix.reset();
                transformationMatrix.postTranslate(-left, -top);  // Offset to crop correctly
                transformationMatrix.postScale(scale, scale);     // Apply scaling
                canvas.setMatrix(transformationMatrix);
            }


            // Content
            drawContent(canvas);

            Matrix matrix;
            View view;

            Bitmap bitmap;

            // Save current canvas matrix
            canvas.save();

            // Draw stickers
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                // Get temporary variables
                matrix = new Matrix();
                view = stickerContainer.getChildAt(i);

                if (view instanceof DialogHost) {
                    // Each sticker's own canvas matrix is shifted by the same origin and scaled by
                    // the same factor as the photo, so it lands where it appeared on screen.
                    DialogHost sticker = (DialogHost) view;
                    StickerData data = sticker.getStickerData();

                    // Alter rotation and scaling
                    matrix.set(data.getCanvasMatrix());
                    // The translate comes before the scale, as in the photo's transform.
                    matrix.postTranslate(-left, -top);
                    matrix.postScale(scale, scale);

                    canvas.setMatrix(matrix);

                    // Just draw bitmap from saved version
                    bitmap = sticker.getSavedStickerBitmap();

                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, data.xPos, data.yPos, sticker.stickerPaint);
                    }
                }
            }

            // Restore canvas orientation to '0" (for normal text)
            canvas.restore();

            // prepareResult runs only in mode -6, after the margin was added.
            if (alignment == -6)
                resultBitmap = BitmapUtils.prepareResult(resultBitmap);

            return resultBitmap;
        }

        // Export image to output (big bitmap)
        private Uri exportImage() {
            // Same crop and scale as createOutputBitmap, without the alignment margin. The bitmap
            // is saved to a file and recycled before returning.
            int maxSize = maxBitmapSize;
            maxSize = AppUtils.getMaxImageSize(context, maxSize);
            float left, top, scale;
            Canvas canvas;

            Bitmap resultBitmap;

            if (activeFrameIndex == -1) {
                int imgW = originalBitmap2.getWidth();
                int imgH = originalBitmap2.getHeight();

                if (fitsHeight(originalBitmap2)) {
                    scale = fitWidth / originalBitmap2.getWidth();
                    left = (int) ((screenWidth - maxWidth) / 2);
                } else {
                    scale = availableHeight / originalBitmap2.getHeight();
                    left = screenWidth / 2f - originalBitmap2.getWidth() * scale / 2f;
                }

                top = (screenHeight + bottomPadding) / 2f - (originalBitmap2.getHeight() * scale / 2f);

                imgW *= scale;
                imgH *= scale;
                scale = maxSize / (float) Math.max(imgH, imgW);

                // Final scaled dimensions for the bitmap
                int destW = (int) (imgW * scale);
                int destH = (int) (imgH * scale);

                // Create the output bitmap at the scaled size
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                // A computed size of 0 falls back to the on-screen size.
                resultBitmap = Bitmap.createBitmap(destW > 0 ? destW : imgW, destH > 0 ? destH : imgH, config);

                // Set up the canvas and apply transformations
                canvas = new Canvas(resultBitmap);
                Matrix transformationMatrix = new Matrix();
                transformationMatrix.reset();
                transformationMatrix.postTranslate(-left, -top);  // Offset to crop correctly
                transformationMatrix.postScale(scale, scale);     // Apply scaling
                canvas.setMatrix(transformationMatrix);

            } else {
                left = lastX;
                top = lastY;
                int imgW = frameBitmap.getWidth();
                int imgH = frameBitmap.getHeight();

                if (fitsHeight(frameBitmap)) {
                    scale = Math.min(maxWidth / frameBitmap.getWidth(), maxHeight / frameBitmap.getHeight());
                } else {
                    scale = currentScale;
                }

                imgW *= scale;
                imgH *= scale;
                scale = maxSize / (float) Math.max(imgH, imgW);

                // Final scaled dimensions for the bitmap
                int destW = (int) (imgW * scale);
                int destH = (int) (imgH * scale);

                // Create the output bitmap at the scaled size
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                resultBitmap = Bitmap.createBitmap(destW > 0 ? destW : imgW, destH > 0 ? destH : imgH, config);

                // Set up the canvas and apply transformations
                canvas = new Canvas(resultBitmap);
                Matrix transformationMatrix = new Matrix();
                transformationMatrix.reset();
                transformationMatrix.postTranslate(-left, -top);  // Offset to crop correctly
                transformationMatrix.postScale(scale, scale);     // Apply scaling
                canvas.setMatrix(transformationMatrix);

            }


            // Content
            drawContent(canvas);

            Matrix matrix;
            View view;

            Bitmap bitmap;

            // Save current canvas matrix
            canvas.save();

            // Draw stickers
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                // Get temporary variables
                matrix = new Matrix();
                view = stickerContainer.getChildAt(i);

                if (view instanceof DialogHost) {
                    DialogHost sticker = (DialogHost) view;
                    StickerData data = sticker.getStickerData();

                    // Alter rotation and scaling
                    matrix.set(data.getCanvasMatrix());
                    matrix.postTranslate(-left, -top);
                    matrix.postScale(scale, scale);

                    canvas.setMatrix(matrix);

                    // Just draw bitmap from saved version
                    bitmap = sticker.getSavedStickerBitmap();

                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, data.xPos, data.yPos, sticker.stickerPaint);
                    }
                } else if (view instanceof TextStickerView) {
                    // Unlike createOutputBitmap, the saved image also draws text stickers.
                    TextStickerView textSticker = (TextStickerView) view;
                    TextData data = textSticker.getTextData(); // Gets the text data from the sticker

                    // Adjust matrix based on the data
                    if (!data.getSnapMode()) {
                        // Text in snap mode skips its canvas matrix, so only the crop transform
                        // applies.
                        matrix.set(data.getCanvasMatrix());
                    }
                    // Same crop transform as the photo and bitmap stickers.
                    matrix.postTranslate(-left, -top);
                    matrix.postScale(scale, scale);

                    canvas.setMatrix(matrix);

                    // Draw the styled text directly onto the canvas
                    TextRenderer.renderText(canvas, data, screenWidth);
                }
            }

            // Restore canvas orientation to '0" (for normal text)
            canvas.restore();

            // Add watermark if not empty
            if (motionOverlay != null && !motionOverlay.isEmptyOverlay()) {
                // After restore the canvas uses the crop transform again, so the watermark's
                // screen position maps into the output.
                canvas.drawText(motionOverlay.getWaterMarkText(), motionOverlay.getWaterMarkPositionX(), motionOverlay.getWaterMarkPositionY(), motionOverlay.getWaterMarkTextPaint());
            }

            // Choose file name and format (PNG when anything is translucent)
            String fileName = String.valueOf(System.currentTimeMillis());
            // If either paint is translucent the output has see-through pixels, which JPEG cannot
            // store, so PNG is used. Once set, hasCustomBitmap is also passed to saveImage on
            // later exports.
            if (editorView.bitmapPaint.getAlpha() < 255 || editorView.maskPaint.getAlpha() < 255) {
                // A foreground alpha of 200, for example, makes the file a PNG named with the
                // current milliseconds.
                hasCustomBitmap = true;
                fileName += ".png";
            } else {
                fileName += ".jpg";
            }

            // Save image locally
            Uri targetFileUri = BitmapLoader.saveImage(FrameEditorActivity.this, resultBitmap, fileName, "/" + getString(R.string.directory), hasCustomBitmap);
            // The rendered bitmap is recycled after saving, so only the saved file remains.
            resultBitmap.recycle();

            return targetFileUri;
        }

        // Draw content on desired canvas
        private void drawContent(Canvas canvas) {

            // Shared by onDraw and both exports, so the screen and the output use one drawing
            // path.
            if (activeFrameIndex != -1) {
                clipBounds.set(0, 0, screenWidth, screenHeight);

                if (frameMask != null && !frameMask.isRecycled()) {
                    // The layer keeps SRC_IN from blending against anything drawn earlier, so only
                    // the mask decides which photo pixels show.
                    final int saved = canvas.saveLayer(clipBounds, null, Canvas.ALL_SAVE_FLAG);

                    // Draw the mask
                    canvas.drawBitmap(frameMask, frameMatrix, maskPaint);

                    // Photo pixels land only where the mask is opaque.
                    if (originalBitmap2 != null && !originalBitmap2.isRecycled()) {
                        if (previewBitmap != null && !previewBitmap.isRecycled()) {
                            if (sourceMode == 0 || sourceMode == 2) {
                                canvas.drawBitmap(previewBitmap, imageMatrix, maskedImagePaint);
                            } else {
                                canvas.drawBitmap(originalBitmap2, imageMatrix, maskedImagePaint);
                            }
                        } else {
                            canvas.drawBitmap(originalBitmap2, imageMatrix, maskedImagePaint);
                        }
                    }

                    // Restoring the layer composites the masked photo onto the canvas.
                    canvas.restoreToCount(saved);
                }

                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    // The frame is drawn last, on top of the masked photo.
                    canvas.drawBitmap(frameBitmap, baseMatrix2, bitmapPaint);
                }
            } else {
                if (originalBitmap2 != null && !originalBitmap2.isRecycled()) {
                    if (previewBitmap != null && !previewBitmap.isRecycled())
                        // Draw image
                        if (sourceMode == 0 || sourceMode == 2) {
                            canvas.drawBitmap(previewBitmap, imageMatrix, bitmapPaint);
                        } else {
                            canvas.drawBitmap(originalBitmap2, imageMatrix, bitmapPaint);
                        }
                    else
                        canvas.drawBitmap(originalBitmap2, imageMatrix, bitmapPaint);
                }
            }

            // Guides show only while a rotation is near a right angle.
            if (isDragging) {
                // Transform original path using current matrix
                verticalGuide.transform(imageMatrix, screenVerticalGuide);
                // Guides are built in image coordinates and mapped through imageMatrix on each
                // draw.
                horizontalGuide.transform(imageMatrix, screenHorizontalGuide);

                // Draw guidelines
                canvas.drawPath(screenVerticalGuide, borderPaint);
                canvas.drawPath(screenHorizontalGuide, borderPaint);
            }
        }



        // Recompute bounds after the image matrix changed
        private void refreshMatrix() {
            // Screen bounds of the photo after its current transform.
            imageBounds2.set(0, 0, originalBitmap2.getWidth(), originalBitmap2.getHeight());
            imageMatrix.mapRect(imageBounds2);

            canvasBounds.set(0, 0, originalBitmap2.getWidth(), originalBitmap2.getHeight());

            // Stickers follow every photo move through this call.
            applyMatrixToStickers(getTransformMatrix());
        }

        // Reset the image matrix
        public void resetMatrix() {
            // rotationMatrix is identity unless saveMatrix stored a matrix.
            imageMatrix.set(rotationMatrix);
            refreshMatrix();

            invalidate();
        }

        // Check if image fits in view's height when fitted to its width
        public boolean fitsHeight(Bitmap bitmap) {
            // With fitWidth 1080, a 1000x1400 bitmap scales to 1512 tall, which fits only when the
            // available height is at least 1512.
            float cur = fitWidth / bitmap.getWidth();
            return availableHeight >= bitmap.getHeight() * cur;
        }

        // Apply matrix to the image and use the result
        void applyMatrix(Matrix matrix) {
            // Get final bitmap
            Bitmap bitmap = Bitmap.createBitmap(originalBitmap2, 0, 0, originalBitmap2.getWidth(),
                    originalBitmap2.getHeight(), matrix, true);

            // Set bitmap to load
            applyBaseBitmap(bitmap);
        }

        // Get angle (degrees) from transform matrix
        float getRotation(Matrix matrix) {
            // A matrix rotated by +90 has MSCALE_X 0 and MSKEW_X -1, so it reads as -90 here.
            float[] floats = new float[9];
            matrix.getValues(floats);

            // 57.29577951308232 converts radians to degrees
            return Math.round(Math.atan2(floats[Matrix.MSKEW_X], floats[Matrix.MSCALE_X]) * 57.29577951308232);
        }

        // Return offset (x and y) of image
        public float getOffsetX() {
            return lastX;
        }

        public float getOffsetY() {
            return lastY;
        }

        // Build center guidelines for the image
        private void initGuides() {
            // Guides extend a fifth beyond each edge; for a 1000x500 image the vertical guide runs
            // at x=500 from y=-100 to 600.
            verticalGuide.reset();
            horizontalGuide.reset();

            verticalGuide.moveTo(imageWidth / 2, -imageHeight / 5);
            verticalGuide.lineTo(imageWidth / 2, imageHeight * 6 / 5);

            horizontalGuide.moveTo(-imageWidth / 5, imageHeight / 2);
            horizontalGuide.lineTo(imageWidth * 6 / 5, imageHeight / 2);
        }

        // Temporary variable for getting center of image/bounds
        float[] centerPoints = new float[2];

        // Return center point of image (projected onto canvas)
        PointF getCenterOfImage() {
            // Reuses centerPoint and centerPoints between calls, so the returned PointF changes on
            // the next call.
            if (centerPoint == null) {
                centerPoint = new PointF();
            }

            if (centerPoints == null) {
                centerPoints = new float[2];
            }

            centerPoints[0] = imageWidth / 2;
            centerPoints[1] = imageHeight / 2;

            imageMatrix.mapPoints(centerPoints);
            centerPoint.set(centerPoints[0], centerPoints[1]);

            return centerPoint;
        }

        // Return center point of mask (projected onto canvas)
        float[] getCenterOfMask() {
            // Needs frameMask to be set; the result is the mask's center on screen through
            // frameMatrix.
            maskCenter[0] = frameMask.getWidth() / 2f;
            maskCenter[1] = frameMask.getHeight() / 2f;
            frameMatrix.mapPoints(maskCenter);
            return maskCenter;
        }

        /**
         * Reads the screen size and originalBitmap2, so both must be set before a view is built.
         */
        public ImageEditorView(Context context) {
            super(context);

            // Draw the image only where the mask is
            maskedImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // Fit width starts at the screen width; updateViewSize then sets the bounds the fit
            // uses.
            fitWidth = screenWidth;
            updateViewSize();

            fitImageToView();


            // Initialize scale and touch gesture detectors
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            gestureDetector = new GestureDetector(context, new GestureListener());


            // Initialize image size
            imageWidth = originalBitmap2.getWidth();
            imageHeight = originalBitmap2.getHeight();

            // Initialize matrix helper
            matrixHelper = new MatrixHelper(rotationListener);


            // Initialize image size
            imageBounds.set(0, 0, imageWidth, imageHeight);

            // Dash length is a fortieth of the screen width (5 if that is not positive) and stroke
            // width a sixth of it; 1080 px gives 27 px dashes and a 4.5 px stroke.
            float limit = screenWidth / 40f;
            limit = limit > 0 ? limit : 5f;
            float mid = limit / 6;
            mid = mid > 0 ? mid : 5f;

            // Dashed guideline paint
            borderPaint.setStrokeWidth(mid);
            borderPaint.setPathEffect(new DashPathEffect(new float[]{limit, limit}, 0));
            borderPaint.setStyle(Paint.Style.STROKE);

            initGuides();   // Build guideline paths
        }


        // Listener for dragging gestures on image in canvas
        private class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Scroll distances are the opposite of the finger's motion, so they are negated to pan
             * the photo.
             */
            @Override
            public boolean onScroll(MotionEvent e, MotionEvent e1, float distanceX, float distanceY) {
                // Panning moves only imageMatrix, so in frame mode the photo slides under the
                // fixed mask.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                refreshMatrix();
                invalidate();

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }
        }
        /**
         * Paint for the photo without a frame and for the frame bitmap with one; its alpha comes
         * from the foreground bar.
         */
        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG); // Paint to display image
        /**
         * Degrees within which the rotation listener treats the photo as at a right angle.
         */
        float snapThreshold = 4.0f;
        private float pinchCenterX = 0.0f;
        private float pinchCenterY = 0.0f;

        /**
         * In free mode, with pending changes and gestures on, scaling follows the pinch midpoint
         * without clamping; otherwise each step's factor is clamped to 0.1..5 about the mask
         * center, which needs a frame mask.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // pinchCenterX and pinchCenterY come from onTouchEvent, which stores the
                // two-finger midpoint in this mode.
                if (FrameEditorActivity.this.hasChanges && FrameEditorActivity.this.gesturesEnabled) {
                    // scale around the pinch center
                    FrameEditorActivity.this.imageMatrix.postScale(scaleFactor, scaleFactor, ImageEditorView.this.pinchCenterX, ImageEditorView.this.pinchCenterY);
                    ImageEditorView.this.refreshMatrix();
                    ImageEditorView.this.invalidate();
                    return true;
                } else if (detector.isInProgress()) {
                    // A factor of 7 in one step is clamped to 5, and 0.05 to 0.1.
                    float[] center = ImageEditorView.this.getCenterOfMask();
                    float scale = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    FrameEditorActivity.this.imageMatrix.postScale(scale, scale, center[0], center[1]);
                } else {
                    float[] center2 = ImageEditorView.this.getCenterOfMask();
                    float scale2 = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    FrameEditorActivity.this.imageMatrix.postScale(scale2, scale2, center2[0], center2[1]);
                }
                ImageEditorView.this.refreshMatrix();
                ImageEditorView.this.invalidate();
                return true;
            }
        }

        // Crops the current bitmap to the given bounds and re-applies the active effects.
        public void cropBitmap(int left, int top, int right, int bottom) {
            // Crops to the given rectangle and reapplies texture, filter and effect to the new
            // photo. Right and bottom are clamped to the image; a crop without width or height
            // does nothing. (100, 50, 2000, 400) on a 1200x800 photo becomes a 1100x350 crop.
            Bitmap source = FrameEditorActivity.this.originalBitmap2;
            if (right > this.imageWidth) {
                right = (int) this.imageWidth;
            }
            if (bottom > this.imageHeight) {
                bottom = (int) this.imageHeight;
            }
            int width = right - left;
            if (width > 0) {
                int height = bottom - top;
                if (height > 0) {
                    // Preview and original become the same bitmap object, so the crop drops any
                    // earlier preview.
                    FrameEditorActivity.this.originalBitmap2 = Bitmap.createBitmap(source, left, top, width, height);
                    FrameEditorActivity.this.previewBitmap = FrameEditorActivity.this.originalBitmap2;
                    if (FrameEditorActivity.this.adjustPanel != null) {
                        FrameEditorActivity.this.adjustPanel.setSourceBitmap(FrameEditorActivity.this.originalBitmap2);
                        if (FrameEditorActivity.this.collageParameter.selectedTextureIndex != 0
                                || FrameEditorActivity.this.collageParameter.selectedOverlayIndex != 0) {
                            FrameEditorActivity.this.adjustPanel.applyTextureOverlay(FrameEditorActivity.this.collageParameter);
                        }
                        FrameEditorActivity.this.adjustPanel.applyFilter(FrameEditorActivity.this.lastFilterIndex, FrameEditorActivity.this.collageParameter);
                        if (FrameEditorActivity.this.selectedEffectIndex > 0) {
                            FrameEditorActivity.this.adjustPanel.applyEffect(FrameEditorActivity.this.adjustPanel.getCurrentEffect(),
                                    FrameEditorActivity.this.selectedEffectIndex);
                            FrameEditorActivity.this.adjustPanel.startProcessing();
                        }
                    }
                    FrameEditorActivity.this.editorView.bitmapPaint.setAlpha(FrameEditorActivity.this.foregroundAlpha);
                    // The old photo is recycled only when cropping produced a new object.
                    if (source != FrameEditorActivity.this.originalBitmap2) {
                        source.recycle();
                    }
                    this.imageHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
                    this.imageWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
                    this.imageBounds.set(0.0f, 0.0f, this.imageWidth, this.imageHeight);
                    updateViewSize();
                    initGuides();
                    // setScaleMatrix(0) refits the view to the cropped size.
                    setScaleMatrix(0);
                }
            }
        }

        /**
         * Recomputes every placement matrix: the fit scale and offset for the content (frame
         * bitmap if any, else photo), imageMatrix for the photo, baseMatrix2 for the frame and
         * frameMatrix for the mask, then pushes the result to the stickers.
         */
        public void fitImageToView() {

            if (FrameEditorActivity.this.originalBitmap2 == null) {
                return;
            }

            updateViewSize();
            netRotation = 0;

            // Width fitting always uses the full screen width.
            this.fitWidth = FrameEditorActivity.this.screenWidth;

            float baseWidth;
            float baseHeight;
            if (FrameEditorActivity.this.frameMask == null) {
                baseWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
                baseHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
            } else {
                baseWidth = FrameEditorActivity.this.frameMask.getWidth();
                baseHeight = FrameEditorActivity.this.frameMask.getHeight();
            }

            float previewWidth = (float) FrameEditorActivity.this.originalBitmap2.getWidth();
            float previewHeight = (float) FrameEditorActivity.this.originalBitmap2.getHeight();

            // scale makes the photo cover the mask like a center crop; a 1000x1000 photo under a
            // 500x800 mask gets max(0.5, 0.8) = 0.8.
            float scale = Math.max(baseWidth / previewWidth, baseHeight / previewHeight);

            // The measured tool bar height replaces the header dimension once known.
            float headerHeight = (float) ((FrameEditorActivity.this.headerHeightOverride == 0) ? getResources().getDimension(R.dimen.header_height) : FrameEditorActivity.this.headerHeightOverride);

            // Available height is the screen height less the padding dimension, bottom padding,
            // the header height and the tool bar height.
            availableHeight = (float) (FrameEditorActivity.this.screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - FrameEditorActivity.this.bottomPadding - getResources().getDimension(R.dimen.header_height) - headerHeight);

            // True when content fitted to the screen width also fits the available height.
            boolean fitsWidth = fitsHeight(FrameEditorActivity.this.frameBitmap == null ? FrameEditorActivity.this.originalBitmap2 : FrameEditorActivity.this.frameBitmap);
            float previewW = (float) (FrameEditorActivity.this.frameBitmap == null ? FrameEditorActivity.this.originalBitmap2.getWidth() : FrameEditorActivity.this.frameBitmap.getWidth());
            float previewH = (float) (FrameEditorActivity.this.frameBitmap == null ? FrameEditorActivity.this.originalBitmap2.getHeight() : FrameEditorActivity.this.frameBitmap.getHeight());
            if (fitsWidth) {
                // A 1000x1000 photo on a 1080 px screen gets currentScale 1.08, and lastX is 0
                // because maxWidth equals the screen width.
                this.currentScale = this.fitWidth / previewW;
                this.lastX = (float) ((int) ((((float) FrameEditorActivity.this.screenWidth) - this.maxWidth) / 2.0f));
            } else {
                this.currentScale = this.availableHeight / previewH;
                this.lastX = (((float) FrameEditorActivity.this.screenWidth) / 2.0f) - ((previewW * this.currentScale) / 2.0f);
            }
            // lastY centers the content vertically; a 2000 px screen with content 1080 px tall
            // after scaling gives 460.
            this.lastY = ((FrameEditorActivity.this.screenHeight + FrameEditorActivity.this.bottomPadding) / 2.0f) - ((previewH * this.currentScale) / 2.0f);

            float translateY;

            // Without a frame the photo gets its own fit: scale, then translate to center.
            if (FrameEditorActivity.this.activeFrameIndex == -1) {
                if (FrameEditorActivity.this.imageMatrix == null) {
                    FrameEditorActivity.this.imageMatrix = new Matrix();
                }
                FrameEditorActivity.this.imageMatrix.reset();
                if (fitsHeight(FrameEditorActivity.this.originalBitmap2)) {
                    this.fitScaleWidth = this.fitWidth / ((float) FrameEditorActivity.this.originalBitmap2.getWidth());
                    this.fitTranslateX = (float) ((int) ((((float) FrameEditorActivity.this.screenWidth) - this.maxWidth) / 2.0f));
                } else {
                    this.fitScaleWidth = this.availableHeight / ((float) FrameEditorActivity.this.originalBitmap2.getHeight());
                    this.fitTranslateX = (((float) FrameEditorActivity.this.screenWidth) / 2.0f) - (((float) FrameEditorActivity.this.originalBitmap2.getWidth()) * this.fitScaleWidth / 2.0f);
                }
                translateY = ((FrameEditorActivity.this.screenHeight + FrameEditorActivity.this.bottomPadding) / 2.0f) - ((((float) FrameEditorActivity.this.originalBitmap2.getHeight()) * this.fitScaleWidth) / 2.0f);
                this.fitTranslateY = translateY;

                FrameEditorActivity.this.imageMatrix.postScale(this.fitScaleWidth, this.fitScaleWidth);

                FrameEditorActivity.this.imageMatrix.postTranslate(this.fitTranslateX, translateY);

            } else {
                if (FrameEditorActivity.this.imageMatrix == null) {
                    FrameEditorActivity.this.imageMatrix = new Matrix();
                }
                this.fitScaleWidth = this.currentScale;

                // In frame mode imageMatrix starts with the cover scale; the content scale and
                // offset follow below.
                FrameEditorActivity.this.imageMatrix.reset();
                FrameEditorActivity.this.imageMatrix.postScale(scale, scale);
            }

            // Center-crop offsets: with scale 0.8, the 800 px width over a 500 px mask gives
            // offsetX -150, and 800 over 800 gives offsetY 0.
            float offsetX = -((scale * previewWidth) - baseWidth) / 2.0f;
            float offsetY = -((scale * previewHeight) - baseHeight) / 2.0f;

            // The frame bitmap is placed at the content fit and position.
            FrameEditorActivity.this.baseMatrix2 = new Matrix();
            FrameEditorActivity.this.baseMatrix2.reset();
            FrameEditorActivity.this.baseMatrix2.postScale(this.currentScale, this.currentScale);

            FrameEditorActivity.this.baseMatrix2.postTranslate(this.lastX, this.lastY);

            // The mask gets the same fit and position as the frame bitmap.
            FrameEditorActivity.this.frameMatrix = new Matrix();
            FrameEditorActivity.this.frameMatrix.reset();
            FrameEditorActivity.this.frameMatrix.postScale(this.currentScale, this.currentScale);
            if (FrameEditorActivity.this.activeFrameIndex != -1) {
                FrameEditorActivity.this.imageMatrix.postScale(this.currentScale, this.currentScale);
            }

            float translateX = this.lastX;

            translateY = this.lastY;

            FrameEditorActivity.this.frameMatrix.postTranslate(translateX, translateY);

            // Frame mode: imageMatrix is already scale, then currentScale, so this translate
            // matches frameMatrix plus the center-crop offset. Moving this before the scales would
            // scale the translation too. This branch reads frameMask, so frame mode needs it
            // non-null.
            if (FrameEditorActivity.this.activeFrameIndex != -1) {
                FrameEditorActivity.this.imageMatrix.postTranslate(translateX + offsetX, translateY + offsetY);

                this.displayRect.set(0.0f, 0.0f, FrameEditorActivity.this.frameMask.getWidth(), FrameEditorActivity.this.frameMask.getHeight());
                FrameEditorActivity.this.frameMatrix.mapRect(this.displayRect);

            }

            // Stickers are updated after each refit so they stay in step with the photo.
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getTransformMatrix());
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            // Both detectors see every event before any early return.
            this.scaleDetector.onTouchEvent(motionEvent);

            this.gestureDetector.onTouchEvent(motionEvent);
            // In free-transform mode the event is consumed here and matrixHelper never sees it.
            // The two-finger midpoint is stored for onScale: pinchCenterX holds x and pinchCenterY
            // holds y.
            if (FrameEditorActivity.this.hasChanges && FrameEditorActivity.this.gesturesEnabled) {
                if (motionEvent.getPointerCount() == 2) {
                    this.pinchCenterX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
                    this.pinchCenterY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
                }
                return true;
            }
            // matrixHelper handles rotation. Without a frame the event is not consumed after this
            // point.
            this.matrixHelper.handleTouch(motionEvent);
            int action = motionEvent.getAction();
            // Only frame mode goes on to single-finger panning below.
            if (FrameEditorActivity.this.activeFrameIndex == -1) {
                return false;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();

                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    this.activePointer = motionEvent.getPointerId(0);

                    RectF rectF = this.displayRect;
                    // A touch outside the frame rectangle sets touchOutsideFrame, and the MOVE case then
                    // returns false without panning. Only a touch inside the frame drags the
                    // image.
                    if (x < rectF.left || x > rectF.right || y < rectF.top || y > rectF.bottom) {
                        this.touchOutsideFrame = true;
                        break;
                    } else {
                        this.touchOutsideFrame = false;
                        break;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.activePointer = -1;
                    this.isDragging = false;

                    break;
                case MotionEvent.ACTION_MOVE:
                    // A pan starts only when the finger went down inside the frame rectangle.
                    if (!this.touchOutsideFrame) {
                        int pointerIndex = motionEvent.findPointerIndex(this.activePointer);
                        float x2 = motionEvent.getX(pointerIndex);
                        float y2 = motionEvent.getY(pointerIndex);

                        // The photo moves by the finger's change since the last event; the stored
                        // point then advances.
                        FrameEditorActivity.this.imageMatrix.postTranslate(x2 - this.lastTouchX, y2 - this.lastTouchY);
                        refreshMatrix();

                        this.lastTouchX = x2;
                        this.lastTouchY = y2;

                        invalidate();
                        break;
                    } else {
                        return false;
                    }
                case MotionEvent.ACTION_POINTER_UP:
                    this.currentAngle = 0.0f;
                    this.isDragging = false;

                    // index of the pointer that went up
                    int upIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (motionEvent.getPointerId(upIndex) == this.activePointer) {
                        // When the tracked finger lifts, tracking moves to the other finger and
                        // its position becomes the new origin, so the photo does not jump.
                        int keptIndex = upIndex == 0 ? 1 : 0;
                        this.lastTouchX = motionEvent.getX(keptIndex);
                        this.lastTouchY = motionEvent.getY(keptIndex);
                        this.activePointer = motionEvent.getPointerId(keptIndex);
                        break;
                    }
                    break;
            }
            // Stickers follow every handled touch.
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getTransformMatrix());

            postInvalidate();
            return true;
        }

        /**
         * Scales the image to cover maxWidth by maxHeight and centers it relative to (lastX,
         * lastY). A 500x800 image into 1080x1800 gets scale max(2.16, 2.25) = 2.25, a size of
         * 1125x1800, and an x translate of lastX - 22.5.
         */
        void setFitMatrix(Matrix baseMatrix, float imgWidth, float imgHeight) {
            baseMatrix.reset();
            float newScale = Math.max(this.maxWidth / imgWidth, this.maxHeight / imgHeight);

            float translateX = this.lastX + ((this.maxWidth - (imgWidth * newScale)) / 2.0f);
            float translateY = this.lastY + ((this.maxHeight - (imgHeight * newScale)) / 2.0f);
            baseMatrix.postScale(newScale, newScale);
            baseMatrix.postTranslate(translateX, translateY);

        }

        public void saveMatrix() {
            this.rotationMatrix.set(FrameEditorActivity.this.imageMatrix);

        }

        /**
         * maxWidth is the screen width and maxHeight excludes bottomOffset; the guides are rebuilt
         * with them.
         */
        void updateViewSize() {
            this.maxWidth = FrameEditorActivity.this.screenWidth;
            this.maxHeight = FrameEditorActivity.this.screenHeight - FrameEditorActivity.this.bottomOffset;
            initGuides();
        }

        /**
         * Negative levels become 0. previewBitmap gets a blurred version of the original at that
         * level, so views that use the preview show the blur.
         */
        public void setBlurBitmap(int radius) {
            int radius2 = radius < 0 ? 0 : radius;
            if (this.blurLevel != radius2) {
                BlurParams blurParams = new BlurParams();
                blurParams.width = FrameEditorActivity.this.originalBitmap2.getWidth();
                blurParams.height = FrameEditorActivity.this.originalBitmap2.getHeight();
                blurParams.level = radius2;
                // The blur always starts from the original, so levels do not stack.
                FrameEditorActivity.this.previewBitmap = BlurProcessor.process(FrameEditorActivity.this.context, FrameEditorActivity.this.originalBitmap2, blurParams);
                this.blurLevel = radius2;
                postInvalidate();
            }
        }

        /**
         * Adopts a tool's result as the photo: previewBitmap is dropped so the new image draws as
         * is, the effect panel gets it as its source, and setScaleMatrix(0) refits.
         */
        public void setBlurEraserBitmap(Bitmap roundedImage) {
            FrameEditorActivity.this.previewBitmap = null;

            FrameEditorActivity.this.originalBitmap2 = roundedImage;
            FrameEditorActivity.this.adjustPanel.setSourceBitmap(FrameEditorActivity.this.originalBitmap2);

            this.imageHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Like setBlurEraserBitmap, but keeps previewBitmap and restarts effect processing, whose
         * callback replaces previewBitmap.
         */
        public void setBrushesBitmap(Bitmap roundedImage) {
            FrameEditorActivity.this.originalBitmap2 = roundedImage;
            FrameEditorActivity.this.adjustPanel.setSourceBitmap(FrameEditorActivity.this.originalBitmap2);
            FrameEditorActivity.this.adjustPanel.startProcessing();
            this.imageHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Same steps as setBrushesBitmap.
         */
        public void setDispersionBitmap(Bitmap roundedImage) {
            FrameEditorActivity.this.originalBitmap2 = roundedImage;

            FrameEditorActivity.this.adjustPanel.setSourceBitmap(FrameEditorActivity.this.originalBitmap2);

            FrameEditorActivity.this.adjustPanel.startProcessing();
            this.imageHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Mode codes: 0 refits, 1 fills with frameMask, 2 rotates +90, 3 rotates -90, 4 flips
         * horizontally and 5 flips vertically. Any other value only resyncs the stickers and
         * redraws.
         */
        public void setScaleMatrix(int i) {
            // Called for its side effect of updating centerPoint.
            getCenterOfImage();
            Matrix matrix = new Matrix();
            if (i == 0) {

                if (FrameEditorActivity.this.activeSticker != null) {
                    // netRotation holds the net rotation in degrees, which the sticker took the
                    // other way. The refit turns it back by that much, and fitImageToView then
                    // resets netRotation to 0.
                    FrameEditorActivity.this.activeSticker.rotate(this.netRotation);
                }
                fitImageToView();
                // motionOverlay must exist here; the refit refreshes it to the new placement.
                FrameEditorActivity.this.motionOverlay.refresh();
            } else if (i == 1) {
                // Mode 1 makes the photo cover the view bounds using the mask's size, so it needs
                // frameMask.
                setFitMatrix(FrameEditorActivity.this.imageMatrix, FrameEditorActivity.this.frameMask.getWidth(), FrameEditorActivity.this.frameMask.getHeight());
            } else if (i == 3) {
                // Left turn: netRotation drops by 90, the photo rotates -90 about its center and
                // the sticker +90; two left turns leave netRotation at -180.
                this.netRotation -= 90;
                matrix.postRotate(-90.0f, ((float) FrameEditorActivity.this.originalBitmap2.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.originalBitmap2.getHeight()) / 2.0f);
                applyMatrix(matrix);

                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.rotate(90.0f);
                }
            } else if (i == 2) {
                // Right turn: netRotation rises by 90, the photo rotates +90 about its center and
                // the sticker -90.
                this.netRotation += 90;
                matrix.postRotate(90.0f, ((float) FrameEditorActivity.this.originalBitmap2.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.originalBitmap2.getHeight()) / 2.0f);
                applyMatrix(matrix);

                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.rotate(-90.0f);
                }
            } else if (i == 4) {
                // Flips mirror the photo about its center and flip the active sticker too;
                // netRotation is unchanged.
                matrix.postScale(-1.0f, 1.0f, ((float) FrameEditorActivity.this.originalBitmap2.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.originalBitmap2.getHeight()) / 2.0f);
                applyMatrix(matrix);

                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.flip();
                }
            } else if (i == 5) {
                matrix.postScale(1.0f, -1.0f, ((float) FrameEditorActivity.this.originalBitmap2.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.originalBitmap2.getHeight()) / 2.0f);
                applyMatrix(matrix);

                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.flip();
                }
            }
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getTransformMatrix());
            postInvalidate();
        }

        /** Ends a gesture in progress: no pointer is tracked and the alignment guides are hidden. */
        void clearEditState() {
            this.activePointer = -1;
            this.isDragging = false;
            invalidate();
        }

        /** Closes the sticker eraser if one is open, dropping its strokes. */
        void clearEraser() {
            // finishPipEdit returns at once when no eraser is open.
            FrameEditorActivity.this.finishPipEdit(false);
        }

        /** Stickers are picked from the sticker shop tab, which is added on first use. */
        void enterStickerMode() {
            FrameEditorActivity.this.showShopFragment();
        }

        /**
         * Wraps the applied parameter in a new Parameter object.
         */
        void setEditParameter(Parameter collageParameter) {
            FrameEditorActivity.this.collageParameter = new Parameter(collageParameter);
        }
    }

    /**
     * Logs the call, then starts the activity; a null intent does nothing.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity,Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }

    /**
     * Logs the call, then starts the activity for a result with the given request code; a null
     * intent does nothing.
     */
    public static void safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(FragmentActivity activity,Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;
        activity.startActivityForResult(intent,requestCode);
    }
    /**
     * Resource id of the last chosen overlay, -1 until one is chosen.
     */
    private int activeStickerIndex = -1;

    /** Crop result: the photo is cut to the chosen rectangle and the crop tool closes. */
    private CropFragment.CropListener cropListener = new CropFragment.CropListener() {
        @Override
        public void onCropCancelled() {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        @Override
        public void onCropApplied(int x1, int y1, int x2, int y2) {
            // Bounds arrive as left, top, right, bottom in bitmap pixels; cropBitmap clamps right
            // and bottom.
            editorView.cropBitmap(x1, y1, x2, y2);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
            applySelectedFrame();
        }
    };

    /**
     * Binds the sticker motion/focal bars and adds the sticker shop tab and the (hidden) full
     * effect panel that the tools open later.
     */
    private void initBaseState() {
        bindBlurSeekBars();
        showShopFragment();
        showFullEffectFragment();
    }

    /** Runs from the worker thread of setupPipLayout: the sticker views redraw on the UI thread. */
    private void refreshStickers() {
        runOnUiThread(() -> resetStickerViews());
    }

    /** Re-checks, on the UI thread, whether any stickers exist for the sticker tool button. */
    private void refreshToolbar() {
        runOnUiThread(() -> updatePipStickerButton());
    }

    private void clearLayers() {

    }

    private void updateLayers(List<StickerItem> list,boolean forceUpdate) {

    }



    private void resetEditState() {

    }

    // Activity
    FragmentActivity hostActivity = this;

    // Views
    ImageEditorView editorView;         // View that draws the image, mask and frame

    // Image
    public Bitmap originalBitmap2;     // Original bitmap (from source given)
    Bitmap previewBitmap;    // Drawn instead of the original in source modes 0 and 2


    /**
     * Modes 0 and 2 draw previewBitmap when it is present and not recycled. Any other value draws
     * originalBitmap2.
     * <p>
     * 0 and 2 are the modes that allow previewBitmap as a fragment's source bitmap.
     * <p>
     * Source mode defaults to 2, which counts as a preview source when a reused blur fragment
     * picks its bitmap.
     * <p>
     * Crop uses previewBitmap only when this is 0 or 2; any other value makes it use
     * originalBitmap2.
     */
    int sourceMode = 2;
    // Matrix variables
    public Matrix imageMatrix;// Matrix for displaying original image

    private float bottomPadding;
    // -6 leaves a margin around the exported bitmap
    private int alignment;
    /**
     * Mask placement from fitImageToView: a scale by currentScale, then a translate to (lastX,
     * lastY).
     */
    public Matrix frameMatrix;

    /**
     * -1 means no frame. Drawing and export then use the plain image path, with no mask or frame.
     * <p>
     * -1 means no frame is applied.
     * <p>
     * -1 means no frame is chosen; see applySelectedFrame.
     */
    int activeFrameIndex = -1;

    /**
     * Subtracted from the screen height to give the view's maxHeight.
     */
    float bottomOffset;
    private LinearLayoutManager layoutManager;
    private Animation panelInAnimation;
    private Animation panelOutAnimation;
    private List<StickerItem> stickerItems = new ArrayList<>();
    private boolean effectApplied = false;
}
