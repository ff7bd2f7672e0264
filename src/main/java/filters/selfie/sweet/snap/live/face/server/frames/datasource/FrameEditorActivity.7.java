package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import beauty.picshop.filters.selfie.R;
import bottombar.BottomBarHelper;
import callback.EditorCallback;
import com.photo.frame.async.MyAsyncTask;
import com.photo.frame.collageFunction.helper.Parameter;
import com.safedk.android.utils.Logger;
import app.crop.CropFragment;
import eraser.EraserView;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.EffectFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.MatrixHelper;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.OverlayFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.PipEffectFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextRenderer;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import filters.selfie.sweet.snap.live.face.ui.footer.ShopActivity;
import helper.ActivityHelper;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import photofilter.FilterItem;
import render.BitmapTarget;
import render.RenderTarget;
import app.sticker.StickerFragment;
import crop.view.CropOverlayView;
import sticker.StickerItem;
import subfilter.FilterParam;
import support.EditorSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * TargetApi only silences lint for calls above the minimum SDK; it adds no runtime version check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public  class FrameEditorActivity extends FragmentActivity implements EditorCallback {

    /**
     * These codes are what SaveImageTask reads from params[0]; any other value, including the
     * default 0, only restores the save button.
     */
    int actionSave = 4;
    int actionShare = 5;
    int actionOpen = 3;
    FragmentActivity hostActivity = this;
    Context context = this;

    /**
     * Crop uses previewBitmap only when this is 0 or 2; any other value makes it use
     * originalBitmap2.
     */
    int sourceMode = 2;
    Matrix baseMatrix = new Matrix();
    Bitmap originalBitmap;
    int fragmentContainerId = R.id.pip_text_view_fragment_container;

    Bitmap frameBitmap;

    Bitmap previewBitmap;
    int canvasHeight;
    boolean isFirstLaunch = true;

    Button[] toolButtons;

    private OverlayFragment editorHelper;
    TextRenderer stickerManager;
    private DialogHost colorStickerView;

    private Bitmap colorBitmap;

    private Bitmap blurredBitmap;
    BottomBarHelper bottomBarHelper;

    LinearLayout bottomPanel2;

    Matrix baseMatrix2;
    public Matrix imageMatrix;
    public Bitmap originalBitmap2;
    ImageEditorView editorView;
    FrameLayout stickerContainer;
    FrameLayout overlayContainer;

    private CropFragment cropFragment;
    GPUImage gpuImage2;
    private PipEffectFragment fullEffectFragment;
    private DialogHost activeSticker;
    private CropOverlayView blurController;
    private SeekBar opacitySeek, focalHorizontalSeek, focalVerticalSeek, motionDistanceSeek, motionAngleSeek;
    private RelativeLayout motionBlurPanel, focalZoomPanel;
    private LinearLayout bottomPanel3;
    private TextView titleText;
    private View addBackgroundButton;
    private ActivityHelper adManager;
    private StickerFragment shopFragment;
    private MyAsyncTask saveTask;
    private List<String> assetNames = new ArrayList<>();
    private boolean isBlurPending = false;
    private boolean gesturesEnabled = true;

    /**
     * Stays -1 until the effect fragment reports a filter choice through onFilterIndexChanged.
     */
    private int lastFilterIndex = -1;

    private List<StickerItem> downloadedStickers = new ArrayList<StickerItem>();

    /**
     * Bitmaps are recycled before super.onDestroy(). The fields nulled here read as null
     * afterwards rather than pointing at recycled pixels.
     */
    @Override
    public void onDestroy() {
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }
        originalBitmap = null;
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


    @Override
    protected void onStop() {
        super.onStop();
        // A save still running when the activity stops is cancelled, so leaving the screen
        // mid-save drops that save.
        if (saveTask != null) {
            saveTask.cancel(true);
        }
    }

    /**
     * Dispatches a tool button by its view id. At most one branch runs, and an id not listed here
     * does nothing.
     */
    public void onEditStickerBtnClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_sticker_skew) {
            startStickerEdit();
        } else if (viewId == R.id.apply_skew) {
            finishStickerEdit(true);
        } else if (viewId == R.id.resetSkew) {
            blurController.syncFromState();
        } else if (viewId == R.id.btn_sticker_blur) {
            showBlurPanel();
        } else if (viewId == R.id.btn_blur_sticker_done) {
            showFramePanel();
        } else if (viewId == R.id.btn_sticker_transparent) {
            showAlphaPanel();
        } else if (viewId == R.id.btn_transparent_sticker_done) {
            hidePipPanel();
        } else if (viewId == R.id.btn_sticker_eraser) {
            startPipEdit();
        } else if (viewId == R.id.btn_eraser_sticker_done) {
            finishPipEdit(true);
        } else if (viewId == R.id.btn_eraser_redo) {
            eraserConfig.redo();
        } else if (viewId == R.id.btn_eraser_undo) {
            eraserConfig.undo();
        } else if (viewId == R.id.btn_sticker_focal_zoom) {

            // Hides the main tool row and seeds both seek bars from the sticker's current focal
            // zoom.
            bottomPanel3.setVisibility(View.GONE);
            focalZoomPanel.setVisibility(View.VISIBLE);
            focalHorizontalSeek.setProgress(colorStickerView.getFocalZoomHorizontal());
            focalVerticalSeek.setProgress(colorStickerView.getFocalZoomVertical());

        } else if (viewId == R.id.btn_focal_zoom_sticker_done) {
            bottomPanel3.setVisibility(View.VISIBLE);
            focalZoomPanel.setVisibility(View.GONE);
        } else if (viewId == R.id.btn_sticker_motion_blur) {
            bottomPanel3.setVisibility(View.GONE);
            motionBlurPanel.setVisibility(View.VISIBLE);

            // The cast drops the fraction, so 12.7 becomes 12. Progress is set before setMax(100),
            // so it is clamped against whatever max the seek bar had at that moment.
            int cur = (int) (colorStickerView.getMotionBlurDistance() * 1F);
            motionDistanceSeek.setProgress(cur);
            motionDistanceSeek.setMax(100);

            int cur2 = (int) (colorStickerView.getMotionBlurAngle() * 1F);
            motionAngleSeek.setProgress(cur2);
            motionAngleSeek.setMax(100);
        } else if (viewId == R.id.btn_frame_hair_color_none) {
            colorStickerView.setColorBitmap(colorStickerView.defaultColorBitmap);
        } else if (viewId == R.id.btn_frame_hair_color_back) {
            hideBlurPanel();
        } else if (viewId == R.id.btn_frame_hair_color) {
            showLayerPanel();
        } else if (viewId == R.id.btn_motion_blur_sticker_done) {
            bottomPanel3.setVisibility(View.VISIBLE);
            motionBlurPanel.setVisibility(View.GONE);
        }
    }

    // Maps a 0..100 progress value linearly onto the range [from, to].
    public float mapProgress(int p, float from, float to) {
        // For p = 25, from = 0 and to = 2 this gives 0.5. Values of p outside 0..100 extrapolate
        // past the ends.
        return (to - from) * p / 100f + from;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The null checks let restore run whether or not these were built earlier, without
        // replacing existing instances.
        if (stickerManager == null) {
            stickerManager = new TextRenderer();
        }
        if (bottomBarHelper == null) {
            bottomBarHelper = new BottomBarHelper();
        }

        // The containers are raised in draw order before restoreState, so restored stickers land
        // in views that sit above the other layers.
        if (stickerContainer == null) {
            stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }
        if (overlayContainer == null) {
            overlayContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
            overlayContainer.bringToFront();
        }

        if (stickerManager != null) {
            stickerManager.restoreState(hostActivity, savedInstanceState, stickerContainer, fragmentContainerId, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Sticker state goes into the same bundle that onRestoreInstanceState later hands to
        // restoreState.
        if (stickerManager != null) {
            stickerManager.saveState(outState, stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The picked image comes back through onActivityResult under requestCode. With no app to
     * handle the chooser, only a toast is shown.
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

    void showCropFragment() {
        final FrameLayout cropContainer = (FrameLayout) this.findViewById(R.id.crop_fragment_container);
        cropContainer.bringToFront();
        // The fragment is looked up by the same tag it is added under, so a fragment that already
        // exists is reused instead of added twice.
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setListener(cropListener);
            // Prefers the edited preview when it exists, is not recycled and sourceMode allows it.
            // Otherwise it falls back to originalBitmap2.
            if (previewBitmap != null && !previewBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                cropFragment.setBitmap(previewBitmap);
            } else {
                cropFragment.setBitmap(originalBitmap2);
            }
            Bundle args = getIntent().getExtras();
            cropFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().c(R.id.crop_fragment_container, cropFragment, "crop_fragment").h();
        } else {
            // A reused fragment is given the current listener and bitmap too, so it never works on
            // an older image.
            cropFragment.setListener(cropListener);
            if (previewBitmap != null && !previewBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                cropFragment.setBitmap(previewBitmap);
            } else {
                cropFragment.setBitmap(originalBitmap2);
            }
        }
    }

    /**
     * The request code travels both as the "request" extra and as the result code.
     */
    public void openShop(int requestCode) {
        Intent filterShopIntent = new Intent(this, ShopActivity.class);
        filterShopIntent.putExtra("request", requestCode);
        this.safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(this, filterShopIntent, requestCode);
    }


    /**
     * Does nothing once fullEffectFragment is set, so the listener and the bring-to-front run only
     * on the first call.
     */
    void showFullEffectFragment() {
        if (fullEffectFragment == null) {
            fullEffectFragment = (PipEffectFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (fullEffectFragment == null) {
                fullEffectFragment = new PipEffectFragment();
                fullEffectFragment.setArguments(getIntent().getExtras());
                fullEffectFragment.setSourceBitmap(originalBitmap2);
                try {
                    getSupportFragmentManager().beginTransaction().c(R.id.pip_effect_fragment_container, fullEffectFragment, "FULL_FRAGMENT").h();
                } catch (Exception e) {
                }
            } else {
                // An existing fragment found by tag gets the current bitmap and collage parameter
                // instead of new arguments.
                fullEffectFragment.updateBitmap(originalBitmap2, collageParameter);
            }
            try {
                getSupportFragmentManager().beginTransaction().m(fullEffectFragment).h();
            } catch (Exception e) {
            }
            fullEffectFragment.setFullEffectListener(new PipEffectFragment.FullEffectListener() {
                @Override
                public void onApplied(Bitmap resultBitmap, Parameter appliedParam) {
                    // The applied result becomes previewBitmap, which showCropFragment then
                    // prefers for sourceMode 0 or 2.
                    previewBitmap = resultBitmap;
                    if (adjustPanel != null) {
                        adjustPanel.setUseResourceOverlay(false);
                    }
                    editorView.setEditParameter(appliedParam);
                    editorView.postInvalidate();
                    getSupportFragmentManager().beginTransaction().m(fullEffectFragment).h();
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
            // Posted to the UI thread so the z-order change happens on the thread that owns the
            // views.
            runOnUiThread(() -> {
                bringPipEffectToFront();
            });
        }
    }

    /**
     * Created at most once; the tag lookup keeps a second copy from being added.
     */
    void showShopFragment() {
        if (shopFragment == null) {
            shopFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (shopFragment == null) {
                shopFragment = StickerFragment.newInstance(getIntent().getExtras(), false);
                getSupportFragmentManager().beginTransaction().c(R.id.fml_sticker_shop_container, shopFragment, "ShopFragmentTab").h();
            }
        }
    }

    public Bitmap renderWithColor(Bitmap source, int color) {
        gpuImage2.f(source);
        // colorBitmap is sized to the source and filled with the given color. Each call replaces
        // the field.
        colorBitmap = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(colorBitmap);
        RenderTarget drainer = new BitmapTarget();
        drainer.setBitmap(colorBitmap);
        gpuImage2.e(drainer);
        canvas.drawColor(color);
        Bitmap temp = gpuImage2.b().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
        FilterItem filter = new FilterItem();

        FilterParam params = new FilterParam(50);
        filter.add(params);


        return filter.process(temp.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Exports the edited image off the main thread, then saves, shares or opens it depending on
     * the action code.
     */
    private class SaveImageTask extends MyAsyncTask<Object, Object, Object> {
        int action = 0;
        Uri savedUri = null;

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // params[0] must be an Integer action code. With null params the action stays 0
                // and no branch below runs.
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
            // When the save took under a second, the spinner stays one full second longer. A 300
            // ms save keeps it visible for about 1300 ms.
            if (System.currentTimeMillis() - startTime < 1000) {
                new Handler(Looper.getMainLooper()).postDelayed(SaveImageTask.this::showSaveButton, 1000);
            } else {
                findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
            }
            if (action == actionSave) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(context, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                // A plain save closes the editor once the toast is shown.
                finish();
            } else if (action == actionShare) {
                try {
                    Intent shareintent = new Intent(Intent.ACTION_SEND);
                    shareintent.setType("image/*");
                    // From API 24 on, the receiving app needs an explicit read grant for the
                    // content URI.
                    if (android.os.Build.VERSION.SDK_INT
                            >= android.os.Build.VERSION_CODES.N) {
                        shareintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareintent.putExtra(Intent.EXTRA_STREAM, savedUri);
                    shareintent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.hashtag_twitter) + " ");
                    // Restricting the intent to one package makes startActivity throw when that
                    // app is missing. The catch then shows a toast and falls back to
                    // showAdThenLoadUri.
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
         * Skipped while finishing, for example after a save has already called finish().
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

        public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            // A null intent is dropped silently instead of reaching startActivity.
            if (intent == null) return;
            activity.startActivity(intent);
        }
    }

    public class ImageEditorView extends View {
        float maxWidth, maxHeight, imageHeight;
        float imageWidth;
        float currentScale;
        int maxBitmapSize = 1280;
        RectF imageBounds2 = new RectF();
        RectF canvasBounds = new RectF();
        float lastTouchX;
        float lastTouchY;
        /**
         * -1 means no pointer is being tracked.
         */
        private int activePointer = -1;
        RectF displayRect = new RectF();
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        float lastX, lastY;
        Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        float[] maskCenter = new float[2];
        RectF clipBounds = new RectF();
        boolean isEnabled = true;
        Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        float[] centerPoints = new float[2];
        PointF centerPoint = new PointF();
        Path borderPath = new Path();
        Path erasePath = new Path();
        boolean isDragging = false;
        private RectF imageBounds = new RectF();
        float currentAngle = 0;
        float defaultStrokeWidth = 4;
        private float fitScaleWidth;
        private float fitScaleHeight;
        private float fitTranslateX, fitTranslateY;

        MatrixHelper.RotationListener rotationListener = new MatrixHelper.RotationListener() {
            @Override
            public void onRotation(MatrixHelper rotationDetector) {
                // defaultStrokeWidth doubles as the snap threshold here, in degrees (4 by
                // default).
                float angle = rotationDetector.getAngle();
                float currentImageRotationAngle = getRotation(imageMatrix);
                float diff;
                // Snap the rotation when it comes close to a right angle
                if (currentImageRotationAngle == 0 || currentImageRotationAngle == 90 || currentImageRotationAngle == 180 || currentImageRotationAngle == -180 || currentImageRotationAngle == -90) {
                    // When the image already sits on 0, ±90 or 180 degrees and the gesture moved
                    // less than the threshold, no rotation is applied, which holds the image on
                    // that angle.
                    diff = Math.abs(currentAngle - angle);
                    if (diff < defaultStrokeWidth) {
                        isDragging = true;
                        return;
                    }
                }
                diff = Math.abs(((currentImageRotationAngle) + angle) - currentAngle);
                if (diff < defaultStrokeWidth) {
                    isDragging = true;
                }
                diff = Math.abs(90 - (currentImageRotationAngle + angle) + currentAngle);
                if (diff < defaultStrokeWidth) {
                    isDragging = true;
                }
                diff = Math.abs(180 - (currentImageRotationAngle + angle) + currentAngle);
                if (diff < defaultStrokeWidth) {
                    isDragging = true;
                }
                diff = Math.abs(-180 - (currentImageRotationAngle + angle) + currentAngle);
                if (diff < defaultStrokeWidth) {
                    isDragging = true;
                }
                diff = Math.abs(-90 - (currentImageRotationAngle + angle) + currentAngle);
                if (diff < defaultStrokeWidth) {
                    isDragging = true;
                } else {
                    isDragging = false;
                }
                PointF center = getCenterOfImage();
                // Only the change since the last event is applied, around the image center. With
                // currentAngle 10 and angle 15 this rotates by -5 degrees.
                imageMatrix.postRotate(currentAngle - angle, center.x, center.y);
                // Storing the angle here keeps the next event from applying the same rotation
                // twice.
                currentAngle = angle;
                invalidate();
            }
        };
        Paint borderPaint = new Paint();

        public int blurLevel = 0;
        private int gestureState = 0;
        private ScaleGestureDetector scaleDetector;
        private float pinchCenterX = 0;
        private float minScale = 0;
        private Matrix rotationMatrix = new Matrix();
        Path dispersionPath = new Path();
        Path horizontalGuide = new Path();
    }

    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity,Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }

    public static void safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(FragmentActivity activity,Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;
        activity.startActivityForResult(intent,requestCode);
    }

    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            // The output bitmap is built off the main thread. adManager is shown before and hidden
            // after it.
            return editorView.createOutputBitmap();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            adManager.show();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            adManager.hide();

            // Sticker views are cleared and any pending ones re-added before the new bitmap
            // reaches the editor view. activeSticker is reset, so no sticker stays selected.
            stickerContainer.removeAllViews();
            if (!stickerViews.isEmpty())
                addPendingViews();
            activeSticker = null;
            editorView.setBlurEraserBitmap(result);
        }
    }

    private boolean isBlurMode = false;
    private boolean hasTextChange;
    private LinearLayoutManager hairLayoutManager;
    private EraserView eraserConfig;
    private View footerView;
    private int selectedToolId;
    private View addTextWatermarkView;
    private EffectFragment adjustPanel;
    private boolean hasSingleFrame = false;
    private boolean isOverlayVisible = false;
    private boolean hasPendingFrame = false;
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * -1 means no sticker is selected.
     */
    private int activeStickerIndex = -1;
    private int headerHeightOverride;
    private Parameter collageParameter;
    private EditorSupport editorSupport;
    private float defaultBlurRatio = 0.4F;
    private int alignment;
    private boolean hasCustomBitmap = false;

    private void clearLayers() {

    }

    private void updateLayers(List<StickerItem> list,boolean forceUpdate) {

    }



    private void resetEditState() {

    }
}
