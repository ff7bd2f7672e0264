package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.http.fragment.StickerData;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextData;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextRenderer;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.TextStickerView;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.MatrixHelper;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import watermark.MotionOverlayView;
import storage.BitmapLoader;
import utils.AppUtils;
import imaging.BitmapUtils;
import callbacks.EditorCallback;
import stickers.StickerItem;
import ui.effect.FocalBlurFragment;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {

    private String logTag = "Editor";

    int actionSave = 4;
    int actionShare = 5;
    int actionOpen = 3;

    // Activity
    FragmentActivity hostActivity = this;
    Context context = this;

    // Views
    ImageEditorView editorView;         // View that draws the image, mask and frame
    Button[] toolButtons;
    RelativeLayout canvasContainer;

    // Image
    public Bitmap originalBitmap2;     // Original bitmap (from source given)
    Bitmap previewBitmap;    // Drawn instead of the original in source modes 0 and 2


    // Sizes
    int canvasHeight;


    /**
     * Modes 0 and 2 draw previewBitmap when it is present and not recycled. Any other value draws
     * originalBitmap2.
     */
    int sourceMode = 2;
    // Matrix variables
    public Matrix imageMatrix;// Matrix for displaying original image
    Matrix baseMatrix = new Matrix();


    int screenHeight = 0;
    int screenWidth = 0;

    private float bottomPadding;


    // Stickers
    FrameLayout stickerContainer;

    private FocalBlurFragment adjustFragment;
    // -6 leaves a margin around the exported bitmap
    private int alignment;

    private boolean hasOverlays2;

    private int selectedToolId;


    private LinearLayoutManager frameLayoutManager;
    private List<StickerItem> downloadedStickers = new ArrayList<StickerItem>();

    Bitmap originalBitmap;
    Bitmap frameBitmap;
    Matrix frameMatrix;
    Matrix baseMatrix2;
    Matrix drawMatrix = new Matrix();

    /**
     * -1 means no frame. Drawing and export then use the plain image path, with no mask or frame.
     */
    int activeFrameIndex = -1;

    private View footerView;
    private MotionOverlayView backgroundAdapter;

    private boolean hasSingleFrame = false;
    private boolean hasCustomBitmap = false;


    /**
     * Editing canvas. drawContent draws into whatever canvas it is given, including the export
     * bitmaps built below.
     */
    public class ImageEditorView extends View {

        RectF imageBounds2 = new RectF();    // Image bounds on screen
        RectF canvasBounds = new RectF();        // Image bounds in bitmap coordinates
        RectF displayRect = new RectF();
        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG); // Paint to display image
        Paint guidePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG); // Paint for the image inside the mask

        float[] maskCenter = new float[2];       // Center of the mask on screen
        float currentScale;                 // Scale used when the frame doesn't fit
        RectF clipBounds = new RectF();          // Layer bounds for drawing the mask
        Paint handlePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);  // Paint for the mask

        // Hold 2-point touches for updating image
        private ScaleGestureDetector scaleDetector;  // For pinch resizing action
        private GestureDetector gestureDetector;    // For double tapping or dragging screen
        float lastX, lastY, lastTouchY;             // lastX and lastY hold the frame's offset

        // Size restrictions
        private float availableHeight;
        float fitWidth;                             // Width the image is fitted to
        float maxWidth, maxHeight; // Bounds the frame is fitted to
        float imageWidth, imageHeight; // Image size (real)
        int maxBitmapSize = 1_280; // Requested size of the exported bitmap

        private Matrix rotationMatrix = new Matrix();
        private MatrixHelper matrixHelper;

        // Borders and drawings
        private RectF imageBounds = new RectF(); // Coordinate of image
        float currentAngle = 0;                 // Current rotation angle
        float defaultStrokeWidth = 4f;
        Paint borderPaint = new Paint();        // Paint for the dashed guidelines
        Path borderPath = new Path();           // Vertical guideline on screen
        Path erasePath = new Path();            // Horizontal guideline on screen
        Path dispersionPath = new Path();      // Vertical center line used for alignment
        Path horizontalGuide = new Path();     // Horizontal center line used for alignment

        boolean isDragging = false;
        public int blurLevel = 0;

        /**
         * Renders the current composition to a new bitmap whose longer side is about maxSize, plus
         * 850 px on each side when alignment is -6. The caller owns the returned bitmap, which is
         * not recycled here. Only DialogHost stickers are drawn, and no watermark is added.
         */
        public Bitmap createOutputBitmap2() {
            int maxSize = AppUtils.resolveMaxSize(context, maxBitmapSize);
            float left, top, scale;
            Canvas canvas;
            Bitmap resultBitmap;
            if (activeFrameIndex == -1) {
                int imgW = originalBitmap2.getWidth();
                int imgH = originalBitmap2.getHeight();

                // When the image fits, it is scaled to fitWidth and centred horizontally.
                // Otherwise it is scaled to availableHeight and centred on screenWidth / 2.
                if (fitsHeight(originalBitmap2)) {
                    scale = fitWidth / originalBitmap2.getWidth();
                    left = (int) ((screenWidth - maxWidth) / 2);
                } else {
                    scale = availableHeight / originalBitmap2.getHeight();
                    left = screenWidth / 2f - originalBitmap2.getWidth() * scale / 2f;
                }

                // The image is centred vertically on (screenHeight + bottomPadding) / 2, so
                // bottomPadding moves the crop down by half its value.
                top = (screenHeight + bottomPadding) / 2f - (originalBitmap2.getHeight() * scale / 2f);

                // int *= float truncates, so imgW and imgH become the on-screen size in whole
                // pixels. Example: a 2000x1000 image with fitWidth 1080 gives scale 0.54 and
                // 1080x540.
                imgW *= scale;
                imgH *= scale;
                // Rescales so the longer on-screen side becomes maxSize. With maxSize 1280, 1280 /
                // 1080 ≈ 1.185 gives destW 1280 and destH 640.
                scale = maxSize / (float) Math.max(imgH, imgW);

                // Final scaled dimensions for the bitmap
                int destW = (int) (imgW * scale);
                int destH = (int) (imgH * scale);
                // A side that truncates to 0 keeps its on-screen size, since Bitmap.createBitmap
                // rejects a zero width or height.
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

                    // The matrix translates before it scales, so the 850 px output margin is first
                    // converted to screen units. At scale 1.185 that is about 717, and moving left
                    // and top back by it makes the content start 850 px in.
                    float sc = 850 / scale;
                    left = -(sc - left);
                    top = -(sc - top);
                } else {
                    resultBitmap = Bitmap.createBitmap(imgW, imgH, config);
                }

                // Set up the canvas and apply transformations
                canvas = new Canvas(resultBitmap);
                // Order matters. Translating by (-left, -top) first puts the crop origin at 0,0 in
                // screen units, and scaling afterwards maps screen units to output pixels.
                Matrix transformationMatrix = new Matrix();
                transformationMatrix.reset();
                transformationMatrix.postTranslate(-left, -top);  // Offset to crop correctly
                transformationMatrix.postScale(scale, scale);     // Apply scaling
                canvas.setMatrix(transformationMatrix);
            } else {
                // In frame mode the crop starts at the frame's on-screen offset.
                left = lastX;
                top = lastY;
                int imgW = frameBitmap.getWidth();
                int imgH = frameBitmap.getHeight();

                if (fitsHeight(frameBitmap)) {
                    // Fits the frame inside maxWidth by maxHeight. When the image does not fit,
                    // currentScale is used instead.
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

                    float sc = 850 / scale;
                    left = -(sc - left);
                    top = -(sc - top);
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

                // Each sticker's canvas matrix is in screen coordinates, so the same translate and
                // scale are appended to it. setMatrix replaces the whole matrix, which is why it
                // is rebuilt for every sticker.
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
                }
            }

            // Restore canvas orientation to '0" (for normal text)
            canvas.restore();

            if (alignment == -6)
                resultBitmap = BitmapUtils.processBitmap(resultBitmap);

            return resultBitmap;
        }

        // Export image to output (big bitmap)
        private Uri exportImage() {
            // Same crop and scale as createOutputBitmap2, without the alignment margin. The bitmap
            // is saved to a file and recycled before returning.
            int maxSize = maxBitmapSize;
            maxSize = AppUtils.resolveMaxSize(context, maxSize);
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
                    TextStickerView textSticker = (TextStickerView) view;
                    TextData data = textSticker.getTextData(); // Gets the text data from the sticker

                    // Adjust matrix based on the data
                    if (!data.getSnapMode()) {
                        // In snap mode the canvas matrix is skipped, so the text is placed only by
                        // the export translate and scale.
                        matrix.set(data.getCanvasMatrix());
                    }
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
            if (backgroundAdapter != null && !backgroundAdapter.isEmptyOverlay()) {
                // After restore the canvas is back on the export transform, so the watermark
                // position is in screen coordinates and is scaled with the image.
                canvas.drawText(backgroundAdapter.getWaterMarkText(), backgroundAdapter.getWaterMarkPositionX(), backgroundAdapter.getWaterMarkPositionY(), backgroundAdapter.getWaterMarkTextPaint());
            }

            // Choose file name and format (PNG when anything is translucent)
            String fileName = String.valueOf(System.currentTimeMillis());
            // If either paint is translucent the output has see-through pixels, which JPEG cannot
            // store, so PNG is used. Once set, hasCustomBitmap is also passed to saveBitmap on
            // later exports.
            if (editorView.bitmapPaint.getAlpha() < 255 || editorView.handlePaint.getAlpha() < 255) {
                hasCustomBitmap = true;
                fileName += ".png";
            } else {
                fileName += ".jpg";
            }

            // Save image locally
            Uri targetFileUri = BitmapLoader.saveBitmap(FrameEditorActivity.this, resultBitmap, fileName, "/" + getString(R.string.directory), hasCustomBitmap);
            // The bitmap is recycled right after saving and must not be used after this.
            resultBitmap.recycle();

            return targetFileUri;
        }

        // Draw content on desired canvas
        private void drawContent(Canvas canvas) {

            if (activeFrameIndex != -1) {
                clipBounds.set(0, 0, screenWidth, screenHeight);

                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    // The mask and image go into their own layer, limited to the screen rectangle.
                    // That way SRC_IN only sees the mask's pixels and not what is already on the
                    // canvas.
                    final int saved = canvas.saveLayer(clipBounds, null, Canvas.ALL_SAVE_FLAG);

                    // Draw the mask
                    canvas.drawBitmap(originalBitmap, frameMatrix, handlePaint);

                    if (originalBitmap2 != null && !originalBitmap2.isRecycled()) {
                        if (previewBitmap != null && !previewBitmap.isRecycled()) {
                            if (sourceMode == 0 || sourceMode == 2) {
                                canvas.drawBitmap(previewBitmap, imageMatrix, guidePaint);
                            } else {
                                canvas.drawBitmap(originalBitmap2, imageMatrix, guidePaint);
                            }
                        } else {
                            canvas.drawBitmap(originalBitmap2, imageMatrix, guidePaint);
                        }
                    }

                    // Composites the layer back. The frame is drawn after this so the mask does
                    // not cut it.
                    canvas.restoreToCount(saved);
                }

                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, baseMatrix2, bitmapPaint);
                }
            } else {
                if (originalBitmap2 != null && !originalBitmap2.isRecycled()) {
                    // The first else belongs to the sourceMode check and the second to the
                    // previewBitmap check.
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

            // The guide paths are in image coordinates. On every draw they are mapped into the
            // reused screen paths, so they follow the current imageMatrix.
            if (isDragging) {
                // Transform original path using current matrix
                dispersionPath.transform(imageMatrix, borderPath);
                horizontalGuide.transform(imageMatrix, erasePath);

                // Draw guidelines
                canvas.drawPath(borderPath, borderPaint);
                canvas.drawPath(erasePath, borderPaint);
            }
        }



        // Recompute bounds after the image matrix changed
        private void refreshMatrix() {
            // imageBounds2 holds the image's on-screen rectangle after the matrix is applied.
            // canvasBounds stays in bitmap pixels.
            imageBounds2.set(0, 0, originalBitmap2.getWidth(), originalBitmap2.getHeight());
            imageMatrix.mapRect(imageBounds2);

            canvasBounds.set(0, 0, originalBitmap2.getWidth(), originalBitmap2.getHeight());

            applyMatrixToStickers(getTransformMatrix());
        }

        // Reset the image matrix
        public void resetMatrix() {
            // Matrix.set copies the values, so later edits to imageMatrix leave rotationMatrix
            // unchanged.
            imageMatrix.set(rotationMatrix);
            refreshMatrix();

            invalidate();
        }

        // Check if image fits in view's height when fitted to its width
        public boolean fitsHeight(Bitmap bitmap) {
            // Example: a 1000x2000 bitmap with fitWidth 1080 scales by 1.08 to 2160 px tall, so it
            // fits only if availableHeight is at least 2160.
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
            // For a pure rotation, MSCALE_X is cos θ and MSKEW_X is -sin θ. The result is
            // therefore the negated angle, rounded to whole degrees in [-180, 180]; setRotate(30)
            // returns -30. A uniform scale cancels out.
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
            dispersionPath.reset();
            horizontalGuide.reset();

            // The guides run through the image centre and extend past each edge by a fifth of the
            // image. For a 1000 px tall image, the vertical guide spans y = -200 to 1200.
            dispersionPath.moveTo(imageWidth / 2, -imageHeight / 5);
            dispersionPath.lineTo(imageWidth / 2, imageHeight * 6 / 5);

            horizontalGuide.moveTo(-imageWidth / 5, imageHeight / 2);
            horizontalGuide.lineTo(imageWidth * 6 / 5, imageHeight / 2);
        }

        // Temporary variable for getting center of image/bounds
        float[] centerPoints = new float[2];
        PointF centerPoint = new PointF();

        // Return center point of image (projected onto canvas)
        PointF getCenterOfImage() {
            // Returns a shared PointF that the next call overwrites, so copy it to keep the value.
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
            // Maps the mask centre from bitmap pixels through frameMatrix. The shared array is
            // overwritten on each call.
            maskCenter[0] = originalBitmap.getWidth() / 2f;
            maskCenter[1] = originalBitmap.getHeight() / 2f;
            frameMatrix.mapPoints(maskCenter);
            return maskCenter;
        }

        /**
         * originalBitmap2 and screenWidth must be set before construction, because the size, guide
         * and dash setup read them. fitWidth starts at the screen width before the view is sized.
         */
        public ImageEditorView(Context context) {
            super(context);

            // Draw the image only where the mask is
            guidePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            fitWidth = screenWidth;
            updateViewSize();

            fitImageToView();


            // Initialize scale and touch gesture detectors
            scaleDetector = new ScaleGestureDetector(context, new TouchScaleListener());
            gestureDetector = new GestureDetector(context, new GestureListener());


            // Initialize image size
            imageWidth = originalBitmap2.getWidth();
            imageHeight = originalBitmap2.getHeight();

            // Initialize matrix helper
            matrixHelper = new MatrixHelper(frameMatrix);


            // Initialize image size
            imageBounds.set(0, 0, imageWidth, imageHeight);

            // Dashes and gaps are 1/40 of the screen width, and the stroke is a sixth of that. A
            // 1080 px screen gives 27 px dashes and a 4.5 px line, and a zero width falls back to
            // 5 px dashes.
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

        private int gestureState = 0;


        // Listener for dragging gestures on image in canvas
        private class GestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onScroll(MotionEvent e, MotionEvent e1, float distanceX, float distanceY) {
                // GestureDetector reports distance as the previous position minus the current one,
                // so negating it moves the image with the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                refreshMatrix();
                invalidate();

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Returns the default value (false), so a double tap is not consumed.
                return super.onDoubleTap(event);
            }
        }
    }


}
