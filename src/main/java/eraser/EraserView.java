/*
 * Lets the user erase parts of a sticker bitmap, or paint them back, by finger, with undo and
 * redo. Each touch is mapped through the inverse of the sticker's canvas matrix into bitmap
 * coordinates and extended onto the current Path. Every touch event, undo or redo rebuilds the
 * working bitmap from the untouched original by replaying all strokes in order. strokes and undone
 * act as two stacks: a new stroke clears undone, and the listener hears the new state after each
 * replay. In mode 4, touches pinch and pan this view and the photo view together instead of
 * drawing.
 */
package eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import java.util.ArrayList;
import java.util.List;

/**
 * Erases a sticker by finger, over the sticker and in its place. Mode 2 erases, mode 3 draws the
 * erased pixels back, mode 4 zooms and moves the view (with the photo view under it) instead.
 * The sticker is hidden while this draws it; getBitmapAlpha gives its opacity back.
 */
public class EraserView extends View {

    /** Told when undo and redo become possible or impossible. */
    public interface UndoRedoListener {
        void onRedoAvailable();

        void onRedoUnavailable();

        void onUndoAvailable();

        void onUndoUnavailable();
    }

    /**
     * Mode, size and hardness are copied at touch-down, so later slider changes do not alter
     * strokes that are replayed afterwards. The path is the same object that currentPath grows
     * while the finger moves.
     */
    private static class Stroke {
        final Path path;
        final int mode;
        final int size;
        final int hardness;

        Stroke(Path path, int mode, int size, int hardness) {
            this.path = path;
            this.mode = mode;
            this.size = size;
            this.hardness = hardness;
        }
    }

    private final DialogHost sticker;
    /**
     * Never drawn on; it is the starting point of every replay and the pixel source for restoring
     * strokes.
     */
    private final Bitmap original;
    private Bitmap working;
    /**
     * The same Matrix instance the sticker data holds, so it maps bitmap coordinates to this
     * view's coordinates; strokes are stored in bitmap coordinates.
     */
    private final Matrix stickerMatrix;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes removed by undo, most recent last; cleared when a new stroke begins.
     */
    private final List<Stroke> undone = new ArrayList<>();
    private UndoRedoListener listener;
    private Matrix pipMatrix;
    private View pipView;
    private int mode = 2;
    private int sizeEraser = 40;
    private int hardness = 50;
    private int bitmapAlpha = 255;
    private Path currentPath;
    private float lastX, lastY;

    public EraserView(Context context, DialogHost sticker) {
        super(context);
        this.sticker = sticker;
        this.original = sticker.sourceBitmap;
        this.working = original.copy(Bitmap.Config.ARGB_8888, true);
        this.stickerMatrix = sticker.getStickerData().getCanvasMatrix();
    }

    /** Takes the sticker's opacity, draws with it and hides the sticker under this view. */
    public void setBitmapAlpha(int alpha) {
        bitmapAlpha = alpha;
        bitmapPaint.setAlpha(alpha);
        // The sticker's own drawing is made fully transparent, so only this view's copy shows
        // while editing.
        sticker.setBitmapAlpha(0);
        invalidate();
    }

    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public void setUndoRedoStageChangeListener(UndoRedoListener listener) {
        this.listener = listener;
        // Reports the current undo and redo state at once, so the new listener starts in sync.
        notifyStages();
    }

    /** The photo's matrix: zooming (mode 4) scales the photo view with this view. */
    public void setPipMatrix(Matrix matrix) {
        this.pipMatrix = matrix;
    }

    public void setPipView(View view) {
        this.pipView = view;
    }

    public Bitmap getSourceBitmap() {
        return working;
    }

    /** Ends the session: zoom undone on this and the photo view, listener dropped. */
    public void finishEditing() {
        // Scale 1 and zero translation reset both this view and the photo view.
        applyZoom(1, 0, 0);
        listener = null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSizeEraser(int size) {
        sizeEraser = size;
    }

    public int getSizeEraser() {
        return sizeEraser;
    }

    public void setHardnessEraser(int hardness) {
        this.hardness = hardness;
    }

    public int getHardness() {
        return hardness;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            redraw();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            redraw();
        }
    }

    private void redraw() {
        // A full replay from a fresh copy is needed because CLEAR cannot be reversed in place. The
        // cost grows with the number of strokes and is paid on every touch event.
        working = original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(working);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, strokePaint(stroke));
        }
        notifyStages();
        invalidate();
    }

    /** Erasing clears pixels; redrawing paints the original's pixels back. Softer edges for lower hardness. */
    private Paint strokePaint(Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        float scale = stickerScale();
        // Size is in view pixels, so it is divided by the sticker's scale to look the same on
        // screen. For example, size 40 on a sticker shown at 2x gives a 20-pixel bitmap stroke.
        paint.setStrokeWidth(Math.max(1, stroke.size / scale));
        // The blur radius is size · (100 − hardness) / 200 / scale. For example, size 40 at
        // hardness 50 and scale 1 gives 10; hardness 100 gives 0 and no blur.
        float soft = stroke.size * (100 - stroke.hardness) / 200f / scale;
        if (soft > 0) {
            paint.setMaskFilter(new BlurMaskFilter(soft, BlurMaskFilter.Blur.NORMAL));
        }
        // Only mode 2 clears pixels; any other mode paints the original back. Because working and
        // original share coordinates, the shader lays each original pixel onto its own position.
        if (stroke.mode == 2) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        return paint;
    }

    private float stickerScale() {
        float[] v = new float[9];
        stickerMatrix.getValues(v);
        // The length of the matrix's first column gives the scale regardless of rotation. For
        // example, 2x rotated by 90° has MSCALE_X 0 and MSKEW_Y 2, giving 2. The fallback of 1
        // avoids dividing by zero.
        float scale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        return scale > 0 ? scale : 1;
    }

    private void notifyStages() {
        if (listener == null) {
            return;
        }
        if (strokes.isEmpty()) listener.onUndoUnavailable(); else listener.onUndoAvailable();
        if (undone.isEmpty()) listener.onRedoUnavailable(); else listener.onRedoAvailable();
    }

    private void applyZoom(float scale, float dx, float dy) {
        // The same transform goes to both views so the photo stays aligned under the sticker; a
        // missing photo view is skipped.
        for (View view : new View[]{this, pipView}) {
            if (view != null) {
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setTranslationX(dx);
                view.setTranslationY(dy);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // bitmapPaint carries the opacity taken over from the sticker.
        canvas.drawBitmap(working, stickerMatrix, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Zoom mode handles the event before any mapping, so it never adds a stroke.
        if (mode == 4) {
            return zoomTouch(event);
        }
        Matrix inverse = new Matrix();
        stickerMatrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(pt[0], pt[1]);
                // The stroke is recorded at touch-down so replays show it growing live. Clearing
                // undone means redo can no longer bring back anything undone before this stroke.
                strokes.add(new Stroke(currentPath, mode, sizeEraser, hardness));
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    // The previous point is used as the control point and the midpoint as the end
                    // point, which smooths the line between touch samples; lastX and lastY are
                    // already in bitmap coordinates.
                    currentPath.quadTo(lastX, lastY, (pt[0] + lastX) / 2, (pt[1] + lastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    // The stroke is finished at the exact lift point, which the midpoint curves
                    // would otherwise fall short of.
                    currentPath.lineTo(pt[0], pt[1]);
                }
                currentPath = null;
                break;
            default:
                // Other actions, such as a second finger landing, return early, so they neither
                // move lastX/lastY nor trigger a replay.
                return true;
        }
        lastX = pt[0];
        lastY = pt[1];
        redraw();
        return true;
    }

    private float startDistance, startScale = 1, startX, startY, startDx, startDy;

    private boolean zoomTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used for panning because the view moves under the
                // finger, which would shift getX and getY.
                startX = event.getRawX();
                startY = event.getRawY();
                startDx = getTranslationX();
                startDy = getTranslationY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Finger distances are taken on screen: this view's own coordinates shrink as it zooms.
                startDistance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * getScaleX();
                startScale = getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                float scale = getScaleX();
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float d = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * getScaleX();
                    // The new scale follows the change in finger spread, clamped to 1..8. For
                    // example, a start scale of 2 with fingers moving from 100 to 150 screen
                    // pixels apart gives 3.
                    scale = Math.max(1, Math.min(8, startScale * d / startDistance));
                }
                // The translation is the first pointer's screen movement since touch-down, added
                // to the view's translation at that moment, so pinching and panning combine in one
                // gesture.
                applyZoom(scale, startDx + event.getRawX() - startX, startDy + event.getRawY() - startY);
                break;
            default:
                break;
        }
        return true;
    }
}
