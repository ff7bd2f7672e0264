package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import beauty.picshop.filters.selfie.R;
import com.photo.frame.collageFunction.helper.Parameter;
import com.photo.frame.collageFunction.textsticker.BaseData;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BorderBitmapFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.DecorateView;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.EffectFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.MatrixHelper;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import callback.EditorCallback;
import overlay.MotionOverlayView;
import sticker.StickerItem;
import bottombar.BottomBarHelper;
import store.EditorStore;
import blur.BlurParams;
import blur.BlurProcessor;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {

    Button[] toolButtons;
    Bitmap originalBitmap2;
    private MotionOverlayView backgroundAdapter;
    Bitmap previewBitmap;
    private Parameter collageParameter;

    private String logTag = "Editor";

    float bottomOffset;
    RelativeLayout canvasContainer;

    private Animation inAnimation;
    private Animation outAnimation;
    private LinearLayoutManager layoutManager;
    private Animation panelInAnimation;
    private Animation panelOutAnimation;

    int actionSave = 4;
    int actionShare = 5;
    int actionOpen = 3;
    Context context = this;
    BottomBarHelper bottomBarHelper;
    FrameLayout stickerContainer;

    Matrix baseMatrix = new Matrix();
    Matrix drawMatrix = new Matrix();
    private int headerHeightOverride;
    private View addTextWatermarkView;
    int screenHeight = 0;
    int screenWidth = 0;
    int activeFrameIndex = -1;

    BorderBitmapFragment borderBitmapFragment;

    Bitmap frameBitmap;
    Bitmap originalBitmap;
    Matrix baseMatrix2;
    Matrix frameMatrix;
    public Matrix imageMatrix;
    ImageEditorView editorView;
    private float bottomPadding;

    private View footerView;
    private int selectedToolId;

    private int lastFilterIndex = -1;
    private HorizontalScrollView bottomScroll;
    private int alignment;
    private int selectedEffectIndex = -1;
    private EffectFragment adjustPanel;
    private DialogHost activeSticker;
    private EditorStore editorStore;

    private int imageAlpha = 255;
    private boolean hasChanges = false;
    private boolean gesturesEnabled = true;
    private List<StickerItem> stickerItems = new ArrayList<>();
    private boolean isSaving = false;
    private boolean effectApplied = false;

    public class ImageEditorView extends View {
        float lastTouchX;
        float lastTouchY;
        float lastX;
        float lastY;
        RectF displayRect = new RectF();
        /**
         * Flag 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, for smooth scaled drawing.
         */
        Paint bitmapPaint = new Paint(3);
        float currentScale;
        RectF clipBounds = new RectF();
        boolean isEnabled = true;
        Paint handlePaint = new Paint(3);
        Path borderPath = new Path();
        Path erasePath = new Path();
        RectF imageBounds2 = new RectF();
        boolean isDragging = false;
        float fitWidth;
        private RectF imageBounds = new RectF();
        float imageWidth;
        float imageHeight;
        float currentAngle = 0.0f;
        float defaultStrokeWidth = 4.0f;
        Paint borderPaint = new Paint();
        public int blurLevel = 0;
        private int gestureState = 0;
        private float pinchCenterX = 0.0f;
        private float minScale = 0.0f;
        private Matrix rotationMatrix = new Matrix();
        private ScaleGestureDetector scaleDetector;
        private GestureDetector gestureDetector;
        float maxWidth;
        float maxHeight;
        private float availableHeight;
        private float fitTranslateY;
        private float fitTranslateX;
        private float fitScaleWidth;
        private MatrixHelper matrixHelper;
        Path dispersionPath = new Path();
        RectF canvasBounds = new RectF();
        int maxBitmapSize = 1280;
        private int activePointer = -1;

        private class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distance is the previous position minus the current one, so it is
                // negated to make the image follow the finger.
                FrameEditorActivity.this.imageMatrix.postTranslate(-distanceX, -distanceY);
                ImageEditorView.this.refreshMatrix();
                ImageEditorView.this.invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                if (FrameEditorActivity.this.hasChanges && FrameEditorActivity.this.gesturesEnabled) {
                    // scale around the pinch center
                    FrameEditorActivity.this.imageMatrix.postScale(scaleFactor, scaleFactor, ImageEditorView.this.pinchCenterX, ImageEditorView.this.minScale);
                    ImageEditorView.this.refreshMatrix();
                    ImageEditorView.this.invalidate();
                    return true;
                } else if (detector.isInProgress()) {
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

        public ImageEditorView(Context context) {
            super(context);
        }

        // Crops the current bitmap to the given bounds and re-applies the active effects.
        public void cropBitmap(int left, int top, int right, int bottom) {
            Bitmap source = FrameEditorActivity.this.originalBitmap2;
            // Only right and bottom are clamped to the image size. left and top must already lie
            // inside the bitmap, or createBitmap throws. A region with zero or negative width or
            // height leaves everything unchanged.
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
                    FrameEditorActivity.this.originalBitmap2 = Bitmap.createBitmap(source, left, top, width, height);
                    FrameEditorActivity.this.previewBitmap = FrameEditorActivity.this.originalBitmap2;
                    if (FrameEditorActivity.this.adjustPanel != null) {
                        // Effects are re-applied in a fixed order: new source, then
                        // texture/overlay (only if either index is nonzero), then filter, then
                        // effect (only for an index above 0).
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
                    FrameEditorActivity.this.editorView.bitmapPaint.setAlpha(FrameEditorActivity.this.imageAlpha);
                    // Bitmap.createBitmap can hand back the source itself when the region covers
                    // the whole bitmap, so recycling is skipped in that case; recycling it would
                    // kill the bitmap just stored in originalBitmap2 and previewBitmap.
                    if (source != FrameEditorActivity.this.originalBitmap2) {
                        source.recycle();
                    }
                    // The size is read from the cropped bitmap before updateViewSize and the
                    // refit, which depend on it.
                    this.imageHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
                    this.imageWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
                    this.imageBounds.set(0.0f, 0.0f, this.imageWidth, this.imageHeight);
                    updateViewSize();
                    initGuides();
                    setScaleMatrix(0);
                }
            }
        }

        public void fitImageToView() {

            if (FrameEditorActivity.this.originalBitmap2 == null) {
                return;
            }

            updateViewSize();
            gestureState = 0;

            this.fitWidth = FrameEditorActivity.this.screenWidth;

            float baseWidth;
            float baseHeight;
            if (FrameEditorActivity.this.originalBitmap == null) {
                baseWidth = (float) FrameEditorActivity.this.originalBitmap2.getWidth();
                baseHeight = (float) FrameEditorActivity.this.originalBitmap2.getHeight();
            } else {
                baseWidth = (float) FrameEditorActivity.this.originalBitmap.getWidth();
                baseHeight = (float) FrameEditorActivity.this.originalBitmap.getHeight();
            }

            float previewWidth = (float) FrameEditorActivity.this.originalBitmap2.getWidth();
            float previewHeight = (float) FrameEditorActivity.this.originalBitmap2.getHeight();

            // The larger ratio makes the scaled preview cover the base bitmap on both axes, with
            // any excess trimmed by the offsets below.
            float scale = Math.max(baseWidth / previewWidth, baseHeight / previewHeight);

            float headerHeight = (float) ((FrameEditorActivity.this.headerHeightOverride == 0) ? getResources().getDimension(R.dimen.header_height) : FrameEditorActivity.this.headerHeightOverride);

            // The space left for the image is the screen height minus the bitmap padding,
            // bottomPadding, the header_height dimension and headerHeight.
            availableHeight = (float) (FrameEditorActivity.this.screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - FrameEditorActivity.this.bottomPadding - getResources().getDimension(R.dimen.header_height) - headerHeight);

            boolean fitsWidth = fitsHeight(FrameEditorActivity.this.frameBitmap == null ? FrameEditorActivity.this.originalBitmap2 : FrameEditorActivity.this.frameBitmap);
            float previewW = (float) (FrameEditorActivity.this.frameBitmap == null ? FrameEditorActivity.this.originalBitmap2.getWidth() : FrameEditorActivity.this.frameBitmap.getWidth());
            float previewH = (float) (FrameEditorActivity.this.frameBitmap == null ? FrameEditorActivity.this.originalBitmap2.getHeight() : FrameEditorActivity.this.frameBitmap.getHeight());
            // When fitsHeight is true the width is filled and lastX is truncated to whole pixels.
            // Otherwise the height is filled and the image is centered horizontally.
            if (fitsWidth) {
                this.currentScale = this.fitWidth / previewW;
                this.lastX = (float) ((int) ((((float) FrameEditorActivity.this.screenWidth) - this.maxWidth) / 2.0f));
            } else {
                this.currentScale = this.availableHeight / previewH;
                this.lastX = (((float) FrameEditorActivity.this.screenWidth) / 2.0f) - ((previewW * this.currentScale) / 2.0f);
            }
            // Vertical centering uses (screenHeight + bottomPadding) / 2. With 1920 and 200, the
            // center is 1060, and a 1000 px tall preview at scale 0.5 gets lastY = 1060 - 250 =
            // 810.
            this.lastY = ((FrameEditorActivity.this.screenHeight + FrameEditorActivity.this.bottomPadding) / 2.0f) - ((previewH * this.currentScale) / 2.0f);

            float scaleRatio;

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
                scaleRatio = ((FrameEditorActivity.this.screenHeight + FrameEditorActivity.this.bottomPadding) / 2.0f) - ((((float) FrameEditorActivity.this.originalBitmap2.getHeight()) * this.fitScaleWidth) / 2.0f);
                this.fitTranslateY = scaleRatio;

                FrameEditorActivity.this.imageMatrix.postScale(this.fitScaleWidth, this.fitScaleWidth);

                FrameEditorActivity.this.imageMatrix.postTranslate(this.fitTranslateX, scaleRatio);

            } else {
                if (FrameEditorActivity.this.imageMatrix == null) {
                    FrameEditorActivity.this.imageMatrix = new Matrix();
                }
                this.fitScaleWidth = this.currentScale;

                FrameEditorActivity.this.imageMatrix.reset();
                FrameEditorActivity.this.imageMatrix.postScale(scale, scale);
            }

            // Center-crop offset for the preview scaled over the base size. For a 2000x1000 base
            // and a 1000x400 preview, scale is max(2, 2.5) = 2.5, so offsetX = -(2500 - 2000) / 2
            // = -250 and offsetY = -(1000 - 1000) / 2 = 0.
            float offsetX = -((scale * previewWidth) - baseWidth) / 2.0f;
            float offsetY = -((scale * previewHeight) - baseHeight) / 2.0f;

            // Both matrices are replaced with new objects on every fit, so references taken
            // earlier keep their old values.
            FrameEditorActivity.this.baseMatrix2 = new Matrix();
            FrameEditorActivity.this.baseMatrix2.reset();
            FrameEditorActivity.this.baseMatrix2.postScale(this.currentScale, this.currentScale);

            FrameEditorActivity.this.baseMatrix2.postTranslate(this.lastX, this.lastY);

            FrameEditorActivity.this.frameMatrix = new Matrix();
            FrameEditorActivity.this.frameMatrix.reset();
            FrameEditorActivity.this.frameMatrix.postScale(this.currentScale, this.currentScale);
            if (FrameEditorActivity.this.activeFrameIndex != -1) {
                FrameEditorActivity.this.imageMatrix.postScale(this.currentScale, this.currentScale);
            }

            float translateX = this.lastX;

            scaleRatio = this.lastY;

            FrameEditorActivity.this.frameMatrix.postTranslate(translateX, scaleRatio);

            // Frame mode: imageMatrix is already scale, then currentScale, so this translate
            // matches frameMatrix plus the center-crop offset. Moving this before the scales would
            // scale the translation too. This branch reads originalBitmap, so frame mode needs it
            // non-null.
            if (FrameEditorActivity.this.activeFrameIndex != -1) {
                FrameEditorActivity.this.imageMatrix.postTranslate(translateX + offsetX, scaleRatio + offsetY);

                this.displayRect.set(0.0f, 0.0f, (float) FrameEditorActivity.this.originalBitmap.getWidth(), (float) FrameEditorActivity.this.originalBitmap.getHeight());
                // displayRect is the frame's on-screen area in view coordinates; ACTION_DOWN uses
                // it to decide whether a drag pans the image.
                FrameEditorActivity.this.frameMatrix.mapRect(this.displayRect);

            }

            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getTransformMatrix());
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            // Both detectors get every event before any early return, so they see full gesture
            // streams even when the event is not consumed here.
            this.scaleDetector.onTouchEvent(motionEvent);

            this.gestureDetector.onTouchEvent(motionEvent);
            // In free-transform mode the event is consumed here and matrixHelper never sees it.
            // The two-finger midpoint is stored for onScale: pinchCenterX holds x and minScale
            // holds y.
            if (FrameEditorActivity.this.hasChanges && FrameEditorActivity.this.gesturesEnabled) {
                if (motionEvent.getPointerCount() == 2) {
                    this.pinchCenterX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
                    this.minScale = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
                }
                return true;
            }
            this.matrixHelper.handleTouch(motionEvent);
            int action = motionEvent.getAction();
            // With no active frame, matrixHelper has already handled the event and the rest of the
            // touch logic is skipped.
            if (FrameEditorActivity.this.activeFrameIndex == -1) {
                return false;
            }
            // The masked action codes are 0 DOWN, 1 UP, 2 MOVE, 3 CANCEL and 6 POINTER_UP.
            switch (action & 255) {
                case 0:
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();

                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    this.activePointer = motionEvent.getPointerId(0);

                    RectF rectF = this.displayRect;
                    // A touch outside the frame rectangle sets isEnabled, and the MOVE case then
                    // returns false without panning. Only a touch inside the frame drags the
                    // image.
                    if (x < rectF.left || x > rectF.right || y < rectF.top || y > rectF.bottom) {
                        this.isEnabled = true;
                        break;
                    } else {
                        this.isEnabled = false;
                        break;
                    }
                case 1:
                case 3:
                    this.activePointer = -1;
                    this.isDragging = false;

                    break;
                case 2:
                    if (!this.isEnabled) {
                        // This relies on activePointer being set by DOWN or POINTER_UP. After UP
                        // or CANCEL it is -1, and findPointerIndex would return -1.
                        int pointerIndex = motionEvent.findPointerIndex(this.activePointer);
                        float x2 = motionEvent.getX(pointerIndex);
                        float y2 = motionEvent.getY(pointerIndex);

                        FrameEditorActivity.this.imageMatrix.postTranslate(x2 - this.lastTouchX, y2 - this.lastTouchY);
                        refreshMatrix();

                        this.lastTouchX = x2;
                        this.lastTouchY = y2;

                        invalidate();
                        break;
                    } else {
                        return false;
                    }
                case 6:
                    this.currentAngle = 0.0f;
                    this.isDragging = false;

                    // index of the pointer that went up
                    int i2 = (65280 & action) >> 8;
                    // When the tracked pointer lifts, tracking passes to whichever of pointers 0
                    // and 1 stays down. The last position is rebased to it so the next MOVE does
                    // not jump by the distance between fingers.
                    if (motionEvent.getPointerId(i2) == this.activePointer) {
                        int i3 = i2 == 0 ? 1 : 0;
                        this.lastTouchX = motionEvent.getX(i3);
                        this.lastTouchY = motionEvent.getY(i3);
                        this.activePointer = motionEvent.getPointerId(i3);
                        break;
                    }
                    break;
            }
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getTransformMatrix());

            postInvalidate();
            return true;
        }

        void setFitMatrix(Matrix baseMatrix, float imgWitdth, float imgHeight) {
            baseMatrix.reset();
            // Fill, not fit: the larger ratio covers the whole area. For maxWidth 1080, maxHeight
            // 1600 and an image of 2000x1000, newScale = max(0.54, 1.6) = 1.6. The image becomes
            // 3200 wide, so translateX = lastX - 1060 and translateY = lastY.
            float newScale = Math.max(this.maxWidth / imgWitdth, this.maxHeight / imgHeight);

            float translateX = this.lastX + ((this.maxWidth - (imgWitdth * newScale)) / 2.0f);
            float translateY = this.lastY + ((this.maxHeight - (imgHeight * newScale)) / 2.0f);
            baseMatrix.postScale(newScale, newScale);
            baseMatrix.postTranslate(translateX, translateY);

        }

        public void saveMatrix() {
            // Matrix.set copies values, so later changes to imageMatrix leave this snapshot
            // untouched.
            this.rotationMatrix.set(FrameEditorActivity.this.imageMatrix);

        }

        void updateViewSize() {
            this.maxWidth = FrameEditorActivity.this.screenWidth;
            // The drawable height excludes bottomOffset.
            this.maxHeight = FrameEditorActivity.this.screenHeight - FrameEditorActivity.this.bottomOffset;
            initGuides();
        }

        public void setBlurBitmap(int radius) {
            int radius2 = radius < 0 ? 0 : radius;
            // A blur is only recomputed when the level changes, and a negative radius counts as 0.
            // Each pass starts from originalBitmap2, so repeated calls never stack blurs.
            if (this.blurLevel != radius2) {
                BlurParams blurParams = new BlurParams();
                blurParams.width = FrameEditorActivity.this.originalBitmap2.getWidth();
                blurParams.height = FrameEditorActivity.this.originalBitmap2.getHeight();
                blurParams.level = radius2;
                // Only the preview is replaced; originalBitmap2 stays unblurred as the source.
                FrameEditorActivity.this.previewBitmap = BlurProcessor.process(FrameEditorActivity.this.context, FrameEditorActivity.this.originalBitmap2, blurParams);
                this.blurLevel = radius2;
                postInvalidate();
            }
        }

        public void setBlurEraserBitmap(Bitmap roundedImage) {
            // The preview is cleared here; unlike cropBitmap, these setters dereference
            // adjustPanel without a null check, so it must already exist.
            FrameEditorActivity.this.previewBitmap = null;

            FrameEditorActivity.this.originalBitmap2 = roundedImage;
            FrameEditorActivity.this.adjustPanel.setSourceBitmap(FrameEditorActivity.this.originalBitmap2);

            this.imageHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        public void setBrushesBitmap(Bitmap roundedImage) {
            FrameEditorActivity.this.originalBitmap2 = roundedImage;
            FrameEditorActivity.this.adjustPanel.setSourceBitmap(FrameEditorActivity.this.originalBitmap2);
            FrameEditorActivity.this.adjustPanel.startProcessing();
            this.imageHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap roundedImage) {
            FrameEditorActivity.this.originalBitmap2 = roundedImage;

            FrameEditorActivity.this.adjustPanel.setSourceBitmap(FrameEditorActivity.this.originalBitmap2);

            FrameEditorActivity.this.adjustPanel.startProcessing();
            this.imageHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Mode codes: 0 refits, 1 fills with originalBitmap, 2 rotates +90, 3 rotates -90, 4 flips
         * horizontally and 5 flips vertically. Any other value only resyncs the stickers and
         * redraws.
         */
        public void setScaleMatrix(int i) {
            getCenterOfImage();
            Matrix matrix = new Matrix();
            if (i == 0) {

                if (FrameEditorActivity.this.activeSticker != null) {
                    // gestureState holds the net rotation in degrees. The refit undoes it on the
                    // sticker, and fitImageToView then resets gestureState to 0.
                    FrameEditorActivity.this.activeSticker.rotate(-this.gestureState);
                }
                fitImageToView();
                FrameEditorActivity.this.backgroundAdapter.refresh();
            } else if (i == 1) {
                setFitMatrix(FrameEditorActivity.this.imageMatrix, (float) FrameEditorActivity.this.originalBitmap.getWidth(), (float) FrameEditorActivity.this.originalBitmap.getHeight());
            } else if (i == 3) {
                this.gestureState -= 90;
                // The pivot is the bitmap center in bitmap coordinates, not view coordinates.
                matrix.postRotate(-90.0f, ((float) FrameEditorActivity.this.originalBitmap2.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.originalBitmap2.getHeight()) / 2.0f);
                applyMatrix(matrix);

                if (FrameEditorActivity.this.activeSticker != null) {
                    // The sticker turns opposite to the image rotation so the two stay aligned.
                    FrameEditorActivity.this.activeSticker.rotate(90.0f);
                }
            } else if (i == 2) {
                this.gestureState += 90;
                matrix.postRotate(90.0f, ((float) FrameEditorActivity.this.originalBitmap2.getWidth()) / 2.0f, ((float) FrameEditorActivity.this.originalBitmap2.getHeight()) / 2.0f);
                applyMatrix(matrix);

                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.rotate(-90.0f);
                }
            } else if (i == 4) {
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

        void setEditParameter(Parameter collageParameter) {
            // The parameter is copied, so later edits by the caller do not reach the editor.
            FrameEditorActivity.this.collageParameter = new Parameter(collageParameter);
        }
    }

    class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View view) {
            // Only DecorateView children are hooked. On touch-up, the editor's current transform
            // is stored into the item's data so it stays aligned with the image.
            if (view instanceof DecorateView) {
                ((DecorateView) view).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                    @Override
                    public void onTouchUp(BaseData baseData) {
                        baseData.setImageSaveMatrix(FrameEditorActivity.this.getTransformMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View p, View child) {
        }
    }
}
