/*
 * Lets the user erase parts of a sticker bitmap by touch and paint parts back in from
 * CutActivity.sharedBitmap, showing the result under CutActivity.sharedMatrix. Touches are mapped
 * through the inverse of that matrix into bitmap coordinates and stored as strokes. Every onDraw
 * rebuilds the result from the base bitmap: erase strokes cut transparent holes in cropBitmap, and
 * restore strokes are filled with source pixels in a separate layer drawn on top. Each mode keeps
 * a recorded stroke list and an active prefix of it, which undo, redo and the undo-state callbacks
 * work on. Switching modes bakes the current result into the base and drops the history of the
 * mode being left.
 */
package app.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import app.editor.UndoState;
import app.undo.UndoClickListener;
import filters.selfie.sweet.snap.live.face.imageloader.inter.CutActivity;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EraserView extends View {
    /**
     * Told about the rebuilt result on every draw; onDraw calls it without a null check, so it
     * must be set through setOnEraserChange before the first draw.
     */
    private OnCropChangeListener cropChangeListener;
    protected Paint cropPaint = new Paint();
    private Path clipPath;
    /**
     * Result bitmap in ARGB_8888, the same size as backupBitmap, rewritten from scratch on every
     * draw.
     */
    private Bitmap cropBitmap;
    Canvas cropCanvas;
    private Paint erasePaint;
    /**
     * Every committed erase stroke in order; erasePaths is always a prefix of this list, because
     * undo shortens only the prefix and redo takes the next entry back from here.
     */
    List<Path> erasePathsSaved = new ArrayList<>();
    List<Path> erasePaths = new ArrayList<>();
    /**
     * One paint per entry of erasePathsSaved, at the same index; undo leaves it alone, and it is
     * trimmed only when the history is truncated.
     */
    List<Paint> erasePaints = new ArrayList<>();
    /**
     * 100 or more means no blur mask; lower values give a wider blur, reaching the widest at 0.
     */
    private float blurRadius = 50.0f;
    Bitmap stickerBitmap;
    private Paint maskPaint;
    private boolean restoreMode = false;
    private Paint strokePaint;
    private float strokeWidth = 50.0f;

    /**
     * Base image each draw starts from; replaced by a snapshot of cropBitmap when the mode is
     * switched.
     */
    private Bitmap backupBitmap;

    /**
     * Erase stroke under the finger; null between a finger lift and the next press.
     */
    private Path erasePath = new Path();
    private Path restorePath;
    /**
     * Touch position in bitmap coordinates; both are set to 0 on finger lift, which hides the
     * brush circle.
     */
    public float touchX;
    public float touchY;
    Region pathRegion;
    Region boundsRegion;
    /**
     * Layer where restore strokes are filled with source pixels before being drawn over
     * cropBitmap.
     */
    Bitmap eraseLayer;
    private final Canvas eraseLayerCanvas;
    /**
     * Recomputed from CutActivity.sharedMatrix on every draw, so touches follow the current zoom
     * and pan.
     */
    public Matrix inverseMatrix = new Matrix();
    List<Path> restorePathsSaved = new ArrayList<>();
    List<Path> restorePaths = new ArrayList<>();
    List<Paint> restorePaints = new ArrayList<>();
    UndoClickListener undoClickListener;
    private UndoState undoStateListener;

    public EraserView(Context context, DialogHost sticker) {
        super(context);
        this.stickerBitmap = sticker.getSavedStickerBitmap();
        this.backupBitmap = Bitmap.createBitmap(sticker.getSavedStickerBitmap());
        this.pathRegion = new Region();
        this.boundsRegion = new Region(0, 0, this.stickerBitmap.getWidth(), this.stickerBitmap.getHeight());
        CutActivity.sharedMatrix.invert(this.inverseMatrix);
        getCenterX();
        getCenterY();
        initUndoListener();
        this.eraseLayer = Bitmap.createBitmap(this.backupBitmap.getWidth(), this.backupBitmap.getHeight(), this.backupBitmap.getConfig());
        this.eraseLayerCanvas = new Canvas(this.eraseLayer);
        initPaints();
        initBitmaps();
    }

    /**
     * Same setup, but the clip path is set first, so getCenterX and getCenterY measure its bounds
     * inside the bitmap.
     */
    public EraserView(Context context, DialogHost sticker, Path clipPath) {
        super(context);
        this.clipPath = clipPath;
        this.stickerBitmap = sticker.getSavedStickerBitmap();
        this.backupBitmap = Bitmap.createBitmap(sticker.getSavedStickerBitmap());
        this.pathRegion = new Region();
        this.boundsRegion = new Region(0, 0, this.stickerBitmap.getWidth(), this.stickerBitmap.getHeight());
        CutActivity.sharedMatrix.invert(this.inverseMatrix);
        getCenterX();
        getCenterY();
        initUndoListener();
        this.eraseLayer = Bitmap.createBitmap(this.backupBitmap.getWidth(), this.backupBitmap.getHeight(), this.backupBitmap.getConfig());
        this.eraseLayerCanvas = new Canvas(this.eraseLayer);
        initPaints();
        initBitmaps();
    }

    /**
     * Gives cropBitmap an untransformed copy of the base, so a result exists before the first
     * draw.
     */
    private void initBitmaps() {
        Bitmap bitmap = this.backupBitmap;
        if (bitmap != null) {
            this.cropBitmap = Bitmap.createBitmap(bitmap.getWidth(), this.backupBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas();
        this.cropCanvas = canvas;
        canvas.setBitmap(this.cropBitmap);
        this.cropCanvas.setMatrix(null);
        this.cropCanvas.drawBitmap(this.backupBitmap, 0.0f, 0.0f, (Paint) null);
    }

    private void initPaints() {
        Paint paint = new Paint();
        this.strokePaint = paint;
        paint.setAntiAlias(true);
        this.strokePaint.setColor(Color.BLACK);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        float blur = this.blurRadius;
        // No mask filter for a blur of 100 or more, or for a width of 0 or less, since
        // BlurMaskFilter needs a positive radius.
        if (blur >= 100.0f || this.strokeWidth <= 0.0f) {
            this.strokePaint.setMaskFilter(null);
        } else if (blur <= 0.0f) {
            // Radius is 0.9 times the width, for example 45 for a width of 50, which is what the
            // general formula below gives at blur 0.
            this.strokePaint.setMaskFilter(new BlurMaskFilter(this.strokeWidth * 1.8f / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            // With width 50 and blur 50 the radius is 50 * 50 * 1.8 / 200 = 22.5.
            this.strokePaint.setMaskFilter(new BlurMaskFilter(((this.strokeWidth * (100.0f - this.blurRadius)) * 1.8f) / 200.0f, BlurMaskFilter.Blur.NORMAL));
        }
        this.maskPaint = new Paint();
        // SRC_IN keeps the source only where the destination already has alpha, so an image drawn
        // with it over a stroke leaves just the pixels under that stroke.
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    // Redo is possible while fewer paths are active than were recorded; undo while any path is active.
    private void updateUndoState(List<Path> pathsSaved, List<Path> paths, List<Paint> paints) {
        // With 3 recorded paths and 1 active, both buttons are enabled; with 3 and 0 only redo;
        // with 3 and 3 only undo. Runs on every draw, so setOnUndoStateListener must be called
        // first.
        if (pathsSaved.size() > 0) {
            if (paths.size() < pathsSaved.size()) {
                this.undoStateListener.setRedoEnabled(true);
            } else {
                this.undoStateListener.setRedoEnabled(false);
            }
            this.undoStateListener.setUndoEnabled(true);
        } else {
            this.undoStateListener.setUndoEnabled(false);
            this.undoStateListener.setRedoEnabled(false);
        }
        if (paths.size() == 0) {
            this.undoStateListener.setUndoEnabled(false);
        }
    }

    private void clearEraseLayer() {
        // Clears to full transparency, so restore strokes from the previous draw do not linger.
        this.eraseLayerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.eraseLayerCanvas.setMatrix(null);
    }

    private void initUndoListener() {
        this.undoClickListener = new UndoClickListener() {
            @Override
            public void onUndoClicked() {
                // Undo removes only from the active list of the current mode; the recorded list
                // keeps the path for redo.
                if (EraserView.this.restoreMode) {
                    if (EraserView.this.restorePaths.size() > 0) {
                        EraserView.this.restorePaths.remove(EraserView.this.restorePaths.size() - 1);
                    }
                } else if (EraserView.this.erasePaths.size() > 0) {
                    EraserView.this.erasePaths.remove(EraserView.this.erasePaths.size() - 1);
                }
                EraserView.this.invalidate();
            }

            @Override
            public void onRedoClicked() {
                if (EraserView.this.restoreMode) {
                    // The next recorded path sits at the index equal to the active count: recorded
                    // [A, B, C] with active [A] brings back B. This needs fewer active paths than
                    // recorded ones, the case in which updateUndoState enables redo.
                    EraserView.this.restorePaths.add(EraserView.this.restorePathsSaved.get(EraserView.this.restorePaths.size()));
                } else {
                    EraserView.this.erasePaths.add(EraserView.this.erasePathsSaved.get(EraserView.this.erasePaths.size()));
                }
                EraserView.this.invalidate();
            }
        };
    }

    public void recycle() {
        AppUtils.recycleBitmap(this.eraseLayer);
        AppUtils.recycleBitmap(this.backupBitmap);
    }

    public void updateErasePaint() {
        // A new Paint on each call, so paints stored with finished strokes keep the width and blur
        // they were made with.
        this.erasePaint = new Paint();
        // Alpha 0 with SRC_OUT makes every covered pixel transparent, and the blur mask softens
        // the edge of the hole.
        this.erasePaint.setAlpha(0);
        this.erasePaint.setAntiAlias(true);
        this.erasePaint.setStyle(Paint.Style.STROKE);
        this.erasePaint.setStrokeJoin(Paint.Join.ROUND);
        this.erasePaint.setStrokeCap(Paint.Cap.ROUND);
        this.erasePaint.setStrokeWidth(this.strokeWidth);
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        float blur = this.blurRadius;
        if (blur >= 100.0f || this.strokeWidth <= 0.0f) {
            this.erasePaint.setMaskFilter(null);
        } else if (blur <= 0.0f) {
            this.erasePaint.setMaskFilter(new BlurMaskFilter(this.strokeWidth * 1.8f / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.erasePaint.setMaskFilter(new BlurMaskFilter(((this.strokeWidth * (100.0f - this.blurRadius)) * 1.8f) / 200.0f, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public float getBlurRadius() {
        return this.blurRadius;
    }

    public float getCenterX() {
        Path path = this.clipPath;
        if (path != null) {
            // Clips the path to the bitmap bounds and returns the midpoint of its bounding box,
            // halved as an integer: left 10 and right 25 give 17.
            this.pathRegion.setPath(path, this.boundsRegion);
            Rect bounds = this.pathRegion.getBounds();
            return (bounds.right + bounds.left) / 2;
        }
        return this.stickerBitmap.getWidth() / 2;
    }

    public float getCenterY() {
        Path path = this.clipPath;
        if (path != null) {
            this.pathRegion.setPath(path, this.boundsRegion);
            Rect bounds = this.pathRegion.getBounds();
            return (bounds.bottom + bounds.top) / 2;
        }
        return this.stickerBitmap.getHeight() / 2;
    }

    public Bitmap getCropBitmap() {
        return this.cropBitmap;
    }

    public UndoClickListener getOnUndoClickListener() {
        return this.undoClickListener;
    }

    public float getSize() {
        return this.strokeWidth;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    protected void redrawBase() {
        // Each draw starts from the base, so erase strokes are reapplied to clean pixels instead
        // of piling up.
        this.cropCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.cropCanvas.setMatrix(null);
        this.cropCanvas.drawBitmap(this.backupBitmap, 0.0f, 0.0f, (Paint) null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints are rebuilt on every draw, so changes to width or blur take effect from here on.
        updateErasePaint();
        initPaints();
        // Only the view canvas uses the shared matrix; both offscreen canvases stay in
        // untransformed bitmap coordinates.
        canvas.setMatrix(CutActivity.sharedMatrix);
        CutActivity.sharedMatrix.invert(this.inverseMatrix);
        clearEraseLayer();
        redrawBase();
        // Each restore stroke is drawn as an opaque mask, then the source image is drawn with
        // SRC_IN over the whole layer, so the layer ends up holding source pixels under all
        // strokes.
        for (int i = 0; i < this.restorePaths.size(); i++) {
            this.eraseLayerCanvas.setMatrix(null);
            this.eraseLayerCanvas.drawPath(this.restorePaths.get(i), this.restorePaints.get(i));
            this.eraseLayerCanvas.drawBitmap(CutActivity.sharedBitmap, 0.0f, 0.0f, this.maskPaint);
        }
        Path path = this.restorePath;
        if (path != null) {
            this.eraseLayerCanvas.setMatrix(null);
            this.eraseLayerCanvas.drawPath(this.restorePath, this.strokePaint);
            this.eraseLayerCanvas.drawBitmap(CutActivity.sharedBitmap, 0.0f, 0.0f, this.maskPaint);
        }
        // Reads the recorded list up to the active count; since the active paths are its prefix,
        // this draws exactly the active strokes with their own paints.
        for (int i = 0; i < this.erasePaths.size(); i++) {
            this.cropCanvas.setMatrix(null);
            this.cropCanvas.drawPath(this.erasePathsSaved.get(i), this.erasePaints.get(i));
        }
        if (this.erasePath != null) {
            this.cropCanvas.setMatrix(null);
            this.cropCanvas.drawPath(this.erasePath, this.erasePaint);
        }
        if (this.restoreMode) {
            updateUndoState(this.restorePathsSaved, this.restorePaths, this.restorePaints);
        } else {
            updateUndoState(this.erasePathsSaved, this.erasePaths, this.erasePaints);
        }
        // Restored pixels go over the erased result, so restore strokes show even where erasing
        // left holes.
        this.cropCanvas.drawBitmap(this.eraseLayer, 0.0f, 0.0f, (Paint) null);
        canvas.drawBitmap(this.cropBitmap, 0.0f, 0.0f, this.cropPaint);
        this.cropChangeListener.onCropChanged(this.cropBitmap);
        // Drawn under the shared matrix, so a radius of half the stroke width matches the brush on
        // screen; a touch exactly at x 0 or y 0 also hides it.
        if (this.touchX != 0.0f && this.touchY != 0.0f) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(5.0f);
            canvas.drawCircle(this.touchX, this.touchY, this.strokeWidth / 2.0f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // A new touch after an undo discards the undone strokes: recorded [A, B, C] with active
        // [A] becomes recorded [A] with paints [pA], and redo is no longer offered.
        if (this.erasePaths.size() < this.erasePathsSaved.size()) {
            this.erasePathsSaved.clear();
            for (Path path : this.erasePaths) {
                this.erasePathsSaved.add(path);
            }
            List<Paint> keptPaints = new ArrayList<>();
            for (int i = 0; i < this.erasePaths.size(); i++) {
                keptPaints.add(this.erasePaints.get(i));
            }
            this.erasePaints.clear();
            this.erasePaints = keptPaints;
        }
        // Map the touch point into bitmap coordinates.
        float[] points = {x, y};
        this.inverseMatrix.mapPoints(points);
        this.touchX = points[0];
        this.touchY = points[1];
        if (this.restoreMode) {
            if (this.restorePaths.size() < this.restorePathsSaved.size()) {
                this.restorePathsSaved.clear();
                for (Path path : this.restorePaths) {
                    this.restorePathsSaved.add(path);
                }
                List<Paint> keptPaints = new ArrayList<>();
                for (int i = 0; i < this.restorePaths.size(); i++) {
                    keptPaints.add(this.restorePaints.get(i));
                }
                this.restorePaints.clear();
                this.restorePaints = keptPaints;
            }
        } else if (this.erasePaths.size() < this.erasePathsSaved.size()) {
            this.erasePathsSaved.clear();
            for (Path path : this.erasePaths) {
                this.erasePathsSaved.add(path);
            }
            List<Paint> keptPaints = new ArrayList<>();
            for (int i = 0; i < this.erasePaths.size(); i++) {
                keptPaints.add(this.erasePaints.get(i));
            }
            this.erasePaints.clear();
            this.erasePaints = keptPaints;
        }
        // 0 is ACTION_DOWN, 1 ACTION_UP and 2 ACTION_MOVE; any other action returns false without
        // a redraw.
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    return false;
                }
                if (this.restoreMode) {
                    this.restorePath.lineTo(this.touchX, this.touchY);
                } else {
                    this.erasePath.lineTo(this.touchX, this.touchY);
                }
            } else {
                if (this.restoreMode) {
                    // Commits the finished stroke to both lists together with the paint from the
                    // last draw, keeping the paints aligned with the recorded list.
                    this.restorePathsSaved.add(this.restorePath);
                    this.restorePaths.add(this.restorePath);
                    this.restorePaints.add(this.strokePaint);
                } else {
                    this.erasePathsSaved.add(this.erasePath);
                    this.erasePaths.add(this.erasePath);
                    this.erasePaints.add(this.erasePaint);
                }
                // Cleared so that onDraw stops drawing an in-progress stroke.
                this.erasePath = null;
                this.restorePath = null;
                this.touchX = 0.0f;
                this.touchY = 0.0f;
            }
        } else if (this.restoreMode) {
            Path path = new Path();
            this.restorePath = path;
            path.moveTo(this.touchX, this.touchY);
        } else {
            Path path = new Path();
            this.erasePath = path;
            path.moveTo(this.touchX, this.touchY);
        }
        invalidate();
        return true;
    }

    public void setBlurRadius(float blurRadius) {
        // Takes effect at the next draw, when the paints are rebuilt.
        this.blurRadius = blurRadius;
        invalidate();
    }

    public void setOnEraserChange(OnCropChangeListener onCropChangeListener) {
        this.cropChangeListener = onCropChangeListener;
        invalidate();
    }

    public void setOnUndoStateListener(UndoState undoState) {
        // A null listener is ignored; a new one starts with both buttons disabled until the next
        // draw reports the real state.
        if (undoState != null) {
            this.undoStateListener = undoState;
            undoState.setUndoEnabled(false);
            this.undoStateListener.setRedoEnabled(false);
        }
    }

    public void setPath(Path path) {
        // Only changes what getCenterX and getCenterY measure; no redraw is requested.
        this.clipPath = path;
    }

    public void setRestore(boolean restore) {
        this.restoreMode = restore;
        if (restore) {
            // Bakes the current result into the base, then drops the erase history so those
            // strokes are not applied a second time on top of it.
            this.backupBitmap = Bitmap.createScaledBitmap(this.cropBitmap, this.cropBitmap.getWidth(), this.cropBitmap.getHeight(), false);
            this.erasePathsSaved.clear();
            this.erasePaths.clear();
            this.erasePaints.clear();
            invalidate();
            return;
        }
        // Leaving restore mode bakes the result the same way and drops the restore history.
        this.backupBitmap = Bitmap.createScaledBitmap(this.cropBitmap, this.cropBitmap.getWidth(), this.cropBitmap.getHeight(), false);
        this.restorePathsSaved.clear();
        this.restorePaths.clear();
        this.restorePaints.clear();
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public interface OnCropChangeListener {
        /**
         * Receives the cropBitmap instance itself, whose pixels are rewritten by the next draw.
         */
        void onCropChanged(Bitmap bitmap);
    }
}
