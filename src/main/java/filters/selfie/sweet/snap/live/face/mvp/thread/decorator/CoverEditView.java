/*
 * Shows a foreground photo cut by a mask over a blurred background, and lets the user pan and
 * pinch either layer. Each onDraw rebuilds compositeBitmap in this order: black fill, the blurred
 * background through backgroundMatrix, the foreground through foregroundMatrix kept only where
 * paintBitmap has alpha, then overlayBitmap on top. A touch that starts inside coverRect, mapped
 * back through the inverse of viewMatrix, moves and scales the foreground; any other touch moves
 * and scales the background. The cover rectangle must be set through setCoorOfRecthCover before
 * the first touch, since touch handling reads coverRect. getBitmap returns the composite from the
 * last draw.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import utils.AppUtils;
import matrix.MatrixUtils;

public class CoverEditView extends View {
    Bitmap foregroundBitmap;
    /**
     * Pivot for pinch scaling: the foreground bitmap's center mapped into view space, used for
     * both layers.
     */
    float[] focusPoint = new float[2];
    private Matrix inverseMatrix = new Matrix();
    private PointF lastTouch = new PointF();
    private float scaleFactor;
    private boolean scaling;
    private boolean touchOnForeground;
    private float touchX;
    private float touchY;
    private int pointerId;
    Matrix viewMatrix = new Matrix();
    /**
     * Scratch matrix reset to foregroundMatrix on each draw. The validity checks apply tentative
     * changes to it, and those changes add up until the next draw.
     */
    Matrix foregroundCopy = new Matrix();
    /**
     * Cover area in canvas coordinates; null until setCoorOfRecthCover is called.
     */
    Rect coverRect;
    Matrix foregroundMatrix;
    ScaleGestureDetector scaleDetector;
    Bitmap backgroundBitmap;
    int blurRadius = 50;
    Canvas backgroundCanvas;
    Bitmap compositeBitmap;
    Bitmap eraseBitmap;
    Bitmap foregroundLayer;
    Bitmap backgroundLayer;
    Canvas compositeCanvas;
    Canvas eraseCanvas;
    Canvas foregroundCanvas;
    /**
     * Inverse of viewMatrix from the last draw, used to map touch points into canvas coordinates.
     */
    Matrix canvasInverse = new Matrix();
    Matrix backgroundMatrix = new Matrix();
    private Bitmap overlayBitmap;
    private Bitmap paintBitmap;
    private Matrix rotationMatrix;
    TouchListener touchListener;
    /**
     * Sum of the negated pan steps that failed isTranslateValid; read only by the log line in
     * onTouchEvent.
     */
    float offsetX = 0;
    float offsetY = 0;
    /**
     * Grows by 1 − factor for each pinch step that fails isScaleValid (factor 0.9 adds 0.1); read
     * only by a log line.
     */
    private float zoom = 1f;

    /**
     * SRC_IN keeps source pixels only where the destination has alpha, scaled by that alpha;
     * onDraw uses it to cut the foreground layer to the paint mask.
     */
    private Paint getPaintEraser() {
        // PorterDuff.Mode.SRC_IN
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return paint;
    }

    private Bitmap sourceBitmap;

    /**
     * Blurs with the RenderScript intrinsic at radius / 4, so the default 50 gives 12.5. The
     * intrinsic accepts radii above 0 and up to 25, so an input of 0 or over 100 throws, and the
     * catch returns the input unblurred. The RenderScript context is destroyed in finally whether
     * the blur succeeds or fails.
     */
    @SuppressLint("NewApi")
    private Bitmap blurBitmap(Bitmap bitmap, int radius) {
        RenderScript renderScript = null;
        try {
            renderScript = RenderScript.create(getContext());
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blur.setRadius(radius / 4.0f);
            blur.setInput(input);
            // The output is ARGB_8888 whatever the input's config.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Allocation outputAllocation = Allocation.createFromBitmap(renderScript, output);
            blur.forEach(outputAllocation);
            outputAllocation.copyTo(output);
            return output;
        } catch (Exception e) {
            return bitmap;
        } finally {
            if (renderScript != null) {
                renderScript.destroy();
            }
        }
    }


    /**
     * Applies the scale to foregroundCopy around focusPoint, maps the image corners, and returns
     * true only if the image still covers coverRect on all four sides. Example: for a cover of
     * 0..100 and an image spanning −10..110, a scale of 0.8 about 50 puts the left edge at 50 −
     * 60·0.8 = 2. That is right of 0, so the result is false. The right and top edges are compared
     * after truncation to int.
     */
    private boolean isScaleValid(float factor) {
        this.foregroundCopy.postScale(factor, factor, this.focusPoint[0], this.focusPoint[1]);
        float[][] corners = new float[4][2];
        corners[0][0] = 0.0f;
        corners[0][1] = 0.0f;
        corners[1][0] = (float) this.foregroundBitmap.getWidth();
        corners[1][1] = 0.0f;
        corners[2][0] = (float) this.foregroundBitmap.getWidth();
        corners[2][1] = (float) this.foregroundBitmap.getHeight();
        // Only three corners are mapped: corner 0 gives left and top, corner 1 gives right, and
        // corner 2 gives bottom.
        for (int i = 0; i < 3; i++) {
            this.foregroundCopy.mapPoints(corners[i]);
        }
        if (corners[0][0] > ((float) this.coverRect.left)) {
            return false;
        }
        if (((int) corners[1][0]) < this.coverRect.right) {
            return false;
        }
        if (((int) corners[0][1]) <= this.coverRect.top && !(corners[2][1] < ((float) this.coverRect.bottom))) {
            return true;
        }
        return false;
    }

    /**
     * Same cover test as isScaleValid, for a pan by (dx, dy) applied to foregroundCopy.
     */
    private boolean isTranslateValid(float dx, float dy) {
        // The pan adds to whatever foregroundCopy already holds since the last draw.
        this.foregroundCopy.postTranslate(dx, dy);
        float[][] corners = new float[4][2];
        corners[0][0] = 0.0f;
        corners[0][1] = 0.0f;
        corners[1][0] = (float) this.foregroundBitmap.getWidth();
        corners[1][1] = 0.0f;
        corners[2][0] = (float) this.foregroundBitmap.getWidth();
        corners[2][1] = (float) this.foregroundBitmap.getHeight();
        for (int i = 0; i < 3; i++) {
            this.foregroundCopy.mapPoints(corners[i]);
        }
        if (corners[0][0] > ((float) this.coverRect.left)) {
            return false;
        }
        if (((int) corners[1][0]) < this.coverRect.right) {
            return false;
        }
        if (((int) corners[0][1]) <= this.coverRect.top && !(corners[2][1] < ((float) this.coverRect.bottom))) {
            return true;
        }
        return false;
    }

    /**
     * Fits the bitmap to an overlay-sized rect through MatrixUtils.createFitMatrix. It keeps the
     * unblurred bitmap in sourceBitmap so setBlur can redo the blur from it, and stores the
     * blurred result as backgroundBitmap. overlayBitmap must be set first.
     */
    private void initBackground(Bitmap bitmap) {
        Rect rect = new Rect(0, 0, this.overlayBitmap.getWidth(), this.overlayBitmap.getHeight());
        this.backgroundMatrix.set(MatrixUtils.createFitMatrix(rect, bitmap));
        this.sourceBitmap = Bitmap.createBitmap(bitmap);
        this.backgroundBitmap = blurBitmap(this.sourceBitmap, this.blurRadius);
    }

    /**
     * All four working bitmaps match overlayBitmap's size and config, so the layers line up pixel
     * for pixel in onDraw. Each Canvas stays bound to its bitmap.
     */
    private void createLayers() {
        this.compositeBitmap = Bitmap.createBitmap(this.overlayBitmap.getWidth(), this.overlayBitmap.getHeight(), this.overlayBitmap.getConfig());
        this.eraseBitmap = Bitmap.createBitmap(this.overlayBitmap.getWidth(), this.overlayBitmap.getHeight(), this.overlayBitmap.getConfig());
        this.foregroundLayer = Bitmap.createBitmap(this.overlayBitmap.getWidth(), this.overlayBitmap.getHeight(), this.overlayBitmap.getConfig());
        this.backgroundLayer = Bitmap.createBitmap(this.overlayBitmap.getWidth(), this.overlayBitmap.getHeight(), this.overlayBitmap.getConfig());
        this.backgroundCanvas = new Canvas(this.backgroundLayer);
        this.compositeCanvas = new Canvas(this.compositeBitmap);
        this.eraseCanvas = new Canvas(this.eraseBitmap);
        this.foregroundCanvas = new Canvas(this.foregroundLayer);
    }


    /**
     * Maps the touch through canvasInverse and tests it against coverRect with inclusive edges;
     * coverRect must be non-null here.
     */
    private boolean isInsideCover(float x, float y) {
        float[] point = new float[]{x, y};
        this.canvasInverse.mapPoints(point);
        float canvasX = point[0];
        float canvasY = point[1];
        if (canvasX >= this.coverRect.left && canvasX <= this.coverRect.right) {
            if (canvasY >= this.coverRect.top && canvasY <= this.coverRect.bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pivot is the foreground bitmap's center mapped through foregroundMatrix, not the gesture
     * focus; the same pivot is used when the background is scaled.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            CoverEditView.this.scaling = true;
            CoverEditView.this.scaleFactor = scaleGestureDetector.getScaleFactor();
            CoverEditView.this.focusPoint[0] = (float) (CoverEditView.this.foregroundBitmap.getWidth() / 2);
            CoverEditView.this.focusPoint[1] = (float) (CoverEditView.this.foregroundBitmap.getHeight() / 2);
            CoverEditView.this.foregroundMatrix.mapPoints(CoverEditView.this.focusPoint, CoverEditView.this.focusPoint);
            CoverEditView.this.scaleFactor = scaleGestureDetector.getScaleFactor();
            if (CoverEditView.this.touchOnForeground) {
                // The scale is applied whether or not the cover check passes; a failed check only
                // changes zoom and writes a log line.
                if (!CoverEditView.this.isScaleValid(CoverEditView.this.scaleFactor)) {
                    CoverEditView.this.zoom += (1 - CoverEditView.this.scaleFactor);
                    Log.i("llla", "onScale: " + CoverEditView.this.zoom + " | " + CoverEditView.this.scaleFactor);
                }
                CoverEditView.this.foregroundMatrix.postScale(CoverEditView.this.scaleFactor, CoverEditView.this.scaleFactor, CoverEditView.this.focusPoint[0], CoverEditView.this.focusPoint[1]);
            } else {
                // Stops shrinking once the background scale is under 0.5: a factor below 1 is
                // replaced by 1, while enlarging still works.
                if (CoverEditView.this.getScaleBg() < 0.5 && CoverEditView.this.scaleFactor < 1) {
                    CoverEditView.this.scaleFactor = 1f;
                }
                CoverEditView.this.backgroundMatrix.postScale(CoverEditView.this.scaleFactor, CoverEditView.this.scaleFactor, CoverEditView.this.focusPoint[0], CoverEditView.this.focusPoint[1]);
            }
            CoverEditView.this.foregroundMatrix.invert(CoverEditView.this.inverseMatrix);
            CoverEditView.this.invalidate();
            return true;
        }
    }


    /**
     * overlayBitmap is assigned before createLayers and initBackground, which both size their work
     * from it. src becomes the foreground, and background is blurred to form the back layer.
     */
    public CoverEditView(Context context, Bitmap src, Bitmap background, Bitmap overlayBitmap, Bitmap paintBitmap) {
        super(context);
        foregroundBitmap = src;
        foregroundMatrix = new Matrix();
        this.overlayBitmap = overlayBitmap;
        this.paintBitmap = paintBitmap;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        rotationMatrix = new Matrix();
        rotationMatrix.postRotate(90f);
        createLayers();
        initBackground(background);
    }


    /**
     * Uses one bitmap both as the foreground and as the source of the blurred background,
     * refitting backgroundMatrix; foregroundMatrix is left as it is.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.foregroundBitmap = bitmap;
        initBackground(this.foregroundBitmap);
        invalidate();
    }

    public Bitmap getForegroundBitmap() {
        return this.foregroundBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setMatrix(this.viewMatrix);
        // Inverting here keeps canvasInverse in step with the matrix the canvas was drawn with,
        // which touch mapping relies on.
        viewMatrix.invert(this.canvasInverse);
        // foregroundCopy restarts from the drawn foreground state, so the next cover checks
        // measure from what is on screen.
        this.foregroundCopy.reset();
        this.foregroundCopy.set(this.foregroundMatrix);
        // Without a mask or an overlay, the foreground is drawn alone at the origin, transformed
        // only by viewMatrix.
        if (this.paintBitmap == null || overlayBitmap == null) {
            canvas.drawBitmap(this.foregroundBitmap, 0.0f, 0.0f, null);
            return;
        }
        compositeCanvas.drawColor(Color.BLACK);
        this.backgroundCanvas.setMatrix(this.backgroundMatrix);
        // Each layer is cleared before reuse because the layer bitmaps persist between frames;
        // without the clear, a moved layer would leave its old position behind.
        this.backgroundCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.backgroundCanvas.drawBitmap(this.backgroundBitmap, 0.0f, 0.0f, null);
        compositeCanvas.drawBitmap(this.backgroundLayer, 0.0f, 0.0f, null);
        this.eraseCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.eraseCanvas.drawBitmap(this.paintBitmap, 0.0f, 0.0f, null);
        this.foregroundCanvas.setMatrix(this.foregroundMatrix);
        this.foregroundCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.foregroundCanvas.drawBitmap(this.foregroundBitmap, 0.0f, 0.0f, null);
        // Drawing with SRC_IN onto the mask keeps foreground pixels only where paintBitmap has
        // alpha.
        this.eraseCanvas.drawBitmap(this.foregroundLayer, 0.0f, 0.0f, getPaintEraser());
        compositeCanvas.drawBitmap(this.eraseBitmap, 0.0f, 0.0f, null);
        this.compositeCanvas.drawBitmap(this.overlayBitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(this.compositeBitmap, 0.0f, 0.0f, null);
    }

    /**
     * Each event first notifies touchListener and goes to the scale detector. ACTION_DOWN then
     * picks the target layer and records the pointer; ACTION_MOVE pans that layer by the change
     * since lastTouch. getAction is not masked, so a second finger's pointer-down and pointer-up
     * fall through the switch, while moves during a pinch still pan by the first pointer.
     * Returning true keeps the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch();
        }
        this.touchX = event.getX();
        this.touchY = event.getY();
        scaleDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = event.findPointerIndex(this.pointerId);
                // findPointerIndex gives −1 once the tracked pointer is gone; such moves are
                // skipped without updating lastTouch.
                if (!(pointerIndex < 0 || pointerIndex >= event.getPointerCount())) {
                    float dx = event.getX(pointerIndex) - this.lastTouch.x;
                    float dy = event.getY(pointerIndex) - this.lastTouch.y;
                    if (this.touchOnForeground) {
                        // The pan is applied before the check; a failed isTranslateValid only
                        // feeds offsetX and offsetY.
                        foregroundMatrix.postTranslate(dx, dy);
                        if (!isTranslateValid(dx, dy)) {
                            offsetX -= dx;
                            offsetY -= dy;
                        }
                    } else {
                        backgroundMatrix.postTranslate(dx, dy);
                    }
                    this.lastTouch.set(event.getX(pointerIndex), event.getY(pointerIndex));
                    break;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                this.touchOnForeground = isInsideCover(this.touchX, this.touchY);
                this.pointerId = event.getPointerId(0);
                this.lastTouch.set(this.touchX, this.touchY);
                break;
        }
        invalidate();
        Log.i("lll", "onTouchEvent: " + offsetX + " | " + offsetY);
        return true;
    }

    /**
     * Gives the scale as the length of the matrix's first column, which ignores rotation: a 90°
     * turn at scale 2 has scaleX 0 and skewY 2, giving 2.
     */
    float getScale() {
        float[] values = new float[9];
        foregroundMatrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY = values[Matrix.MSKEW_Y];
        return (float) Math.sqrt((scaleX * scaleX) + (skewY * skewY));
    }

    /**
     * Uses the same measure for backgroundMatrix; onScale uses it for the 0.5 floor.
     */
    float getScaleBg() {
        float[] values = new float[9];
        backgroundMatrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY = values[Matrix.MSKEW_Y];
        return (float) Math.sqrt((scaleX * scaleX) + (skewY * skewY));
    }

    /**
     * Has the same effect as setSourceBitmap: the bitmap becomes the foreground and the blurred
     * background source.
     */
    public void setResourceCamera(Bitmap bitmap) {
        this.foregroundBitmap = bitmap;
        this.initBackground(bitmap);
        invalidate();
    }

    /**
     * points holds left, top, right and bottom, each truncated to int. The foreground is refitted
     * into the new rect, so any earlier pan and zoom are discarded. Null is ignored.
     */
    public void setCoorOfRecthCover(float[] points) {
        if (points != null) {
            this.coverRect = new Rect((int) points[0], (int) points[1], (int) points[2], (int) points[3]);
            this.foregroundMatrix.set(MatrixUtils.createFitMatrix(this.coverRect, foregroundBitmap));
            invalidate();
        }
    }

    /**
     * Copies the caller's matrix, so a later change to it shows once it is passed in again.
     */
    public void setMatrix(Matrix matrix) {
        viewMatrix.reset();
        viewMatrix.set(matrix);
        invalidate();
    }

    /**
     * Swaps only the foreground; its matrix and the background stay as they were.
     */
    public void setForeground(Bitmap foreground) {
        foregroundBitmap = foreground;
        invalidate();
    }

    /**
     * Takes the bitmap as the ready-blurred background without changing sourceBitmap, so the next
     * setBlur replaces it with a blur of the earlier source.
     */
    public void setBackground(Bitmap background) {
        this.backgroundBitmap = background;
        invalidate();
    }

    /**
     * Blurs from sourceBitmap each time, so blurs do not stack: calling with 50 and then 20 ends
     * at a single blur of radius 5.
     */
    public void setBlur(int radius) {
        this.blurRadius = radius;
        this.backgroundBitmap = null;
        this.backgroundBitmap = blurBitmap(this.sourceBitmap, this.blurRadius);
        invalidate();
    }

    public Bitmap getBackgroundBitmap() {
        return this.backgroundBitmap;
    }

    /**
     * Passes the erase layer, foreground layer, blurred background and background layer to
     * AppUtils.recycleBitmap. compositeBitmap is not among them, so this call leaves the bitmap
     * from getBitmap alone.
     */
    public void recycleBitmaps() {
        AppUtils.recycleBitmap(this.eraseBitmap);
        AppUtils.recycleBitmap(this.foregroundLayer);
        AppUtils.recycleBitmap(this.backgroundBitmap);
        AppUtils.recycleBitmap(this.backgroundLayer);
    }


    /**
     * Returns the live composite, which the next onDraw overwrites.
     */
    public Bitmap getBitmap() {
        return this.compositeBitmap;
    }

    /**
     * Overloads View.setOnTouchListener with this view's own interface; the listener is told of
     * each event before it is handled, with no event details.
     */
    public void setOnTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchListener {
        public void onTouch();
    }
}
