/*
 * Keeps two copies of the given bitmap: an unchanged one to erase back to and a mutable one that
 * bitmapCanvas paints into. Each touch point is mapped through the inverse of the display matrix
 * into bitmap coordinates. Every down and move then paints one segment, from the last point to the
 * new one, through drawSegment, and lifting the finger notifies the listener. onDraw shows the
 * painted copy through the same matrix, so a setting changed mid-stroke applies from the next
 * segment.
 */
package filters.selfie.sweet.snap.live.face.mvp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints finger strokes into a copy of a bitmap, shown through the matrix the host sets. Mode 1
 * stamps the brush bitmaps along the stroke, 2 draws a solid line, 3 a shape line (colour edge
 * round a white core) and 4 a solid line with a blurred edge. In eraser mode a stroke puts the
 * original pixels back.
 */
public class BrushView extends View {

    /**
     * Called once per stroke, when the finger lifts, after the painted bitmap already holds the
     * stroke.
     */
    public interface BrushListener {
        void onBrushChanged();
    }

    /**
     * Read-only copy of the starting picture; eraser strokes copy its pixels back into
     * sourceBitmap.
     */
    private final Bitmap originalBitmap;
    private final Bitmap sourceBitmap;
    private final Canvas bitmapCanvas;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stampPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setMatrix stores the host's object itself, not a copy, and every touch inverts it to map
     * screen points back.
     */
    private Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private BrushListener brushListener;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int mode = 1;
    private boolean eraserMode;
    private int sizeBitmap = 50;
    private int alpha = 255;
    private float strokeWidthSolid = 20;
    private int eraserWidth = 50;
    private int color = Color.RED;
    private int blurRadius = 10;
    private float lastX, lastY;
    private int stampIndex;
    /**
     * Distance into the next segment where the first stamp falls, carried over so stamps stay
     * evenly spaced from one segment to the next.
     */
    private float distanceToStamp;

    public BrushView(Context context, Bitmap bitmap) {
        super(context);
        originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(sourceBitmap);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnBrushListener(BrushListener brushListener) {
        this.brushListener = brushListener;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSizeBitmap() {
        return sizeBitmap;
    }

    public void setSizeBitmap(int sizeBitmap) {
        this.sizeBitmap = sizeBitmap;
    }

    public int getAlphaPaint() {
        return alpha;
    }

    public void setAlphaPaint(float alpha) {
        // Clamps and truncates, so 300.7 gives 255 and -4 gives 0.
        this.alpha = Math.max(0, Math.min(255, (int) alpha));
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public float getStrokeWidthSolid() {
        return strokeWidthSolid;
    }

    public void setStrokeWidthSolid(float strokeWidthSolid) {
        this.strokeWidthSolid = strokeWidthSolid;
    }

    /** The eraser's width. */
    public void setStrokeWidth(int eraserWidth) {
        this.eraserWidth = eraserWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        stampIndex = 0;
    }

    public void setBlurRadiusLight(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    /** The painted bitmap, at the size of the one given. */
    public Bitmap getSourceBitmap() {
        // This is the live bitmap the view keeps painting into, not a copy.
        return sourceBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(sourceBitmap, matrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        // Touch points arrive in view coordinates; the inverse matrix turns them into the bitmap
        // pixel under the finger, whatever zoom or pan the host applied.
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = point[0];
                lastY = point[1];
                distanceToStamp = 0;
                // A zero-length segment, so a tap alone still leaves a dot or a stamp.
                drawSegment(lastX, lastY, lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                drawSegment(lastX, lastY, point[0], point[1]);
                lastX = point[0];
                lastY = point[1];
                break;
            case MotionEvent.ACTION_UP:
                if (brushListener != null) {
                    brushListener.onBrushChanged();
                }
                break;
            // Other actions, such as a second finger, are not consumed and cause no redraw.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** Paints one piece of a stroke, in bitmap coordinates. */
    private void drawSegment(float fromX, float fromY, float toX, float toY) {
        Path path = new Path();
        path.moveTo(fromX, fromY);
        // The tiny x offset keeps the path from being zero length, so a tap still gets its round
        // caps.
        path.lineTo(toX + 0.01f, toY);
        if (eraserMode) {
            eraserPaint.setStrokeWidth(eraserWidth);
            Path outline = new Path();
            // Turns the eraser stroke into its filled outline so it can be used as a clip; drawing
            // the original through that clip restores only the pixels under the stroke, in any
            // mode.
            eraserPaint.getFillPath(path, outline);
            bitmapCanvas.save();
            bitmapCanvas.clipPath(outline);
            bitmapCanvas.drawBitmap(originalBitmap, 0, 0, null);
            bitmapCanvas.restore();
            return;
        }
        // Reset on every segment because mode 4 leaves a blur filter on this shared paint.
        strokePaint.setMaskFilter(null);
        strokePaint.setStrokeWidth(strokeWidthSolid);
        strokePaint.setColor(color);
        // setColor also sets the alpha from the colour, so the chosen alpha must be set after it.
        strokePaint.setAlpha(alpha);
        if (mode == 1) {
            stampBitmaps(fromX, fromY, toX, toY);
        } else if (mode == 2) {
            bitmapCanvas.drawPath(path, strokePaint);
        } else if (mode == 3) {
            bitmapCanvas.drawPath(path, strokePaint);
            // A white core at half width over the coloured line: with width 20, 5 px of colour
            // shows on each side.
            strokePaint.setStrokeWidth(strokeWidthSolid / 2);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setAlpha(alpha);
            bitmapCanvas.drawPath(path, strokePaint);
        } else if (mode == 4) {
            if (blurRadius > 0) {
                // Skipped for a radius of 0 or less, which leaves a hard-edged line.
                strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            }
            bitmapCanvas.drawPath(path, strokePaint);
        }
    }

    /** Stamps the brush bitmaps in turn, sizeBitmap wide, every half size along the stroke. */
    private void stampBitmaps(float fromX, float fromY, float toX, float toY) {
        if (bitmaps == null || bitmaps.isEmpty() || sizeBitmap <= 0) {
            return;
        }
        // Half the stamp size, at least 1 px, so the loop always moves forward.
        float spacing = Math.max(1, sizeBitmap / 2f);
        float length = (float) Math.hypot(toX - fromX, toY - fromY);
        stampPaint.setAlpha(alpha);
        float at = distanceToStamp;
        // With sizeBitmap 50 (spacing 25), a carry of 0 and a 60 px segment, stamps fall at 0, 25
        // and 50. at ends at 75, so the next segment's first stamp lands 15 px in. A tap (length
        // 0) stamps once and carries 25.
        while (at <= length) {
            float t = length == 0 ? 0 : at / length;
            float x = fromX + (toX - fromX) * t;
            float y = fromY + (toY - fromY) * t;
            // Cycles through the list in order; setBitmaps restarts it at the first bitmap.
            Bitmap stamp = bitmaps.get(stampIndex++ % bitmaps.size());
            float half = sizeBitmap / 2f;
            // Each stamp is stretched into a sizeBitmap square centred on the point.
            bitmapCanvas.drawBitmap(stamp, null, new RectF(x - half, y - half, x + half, y + half), stampPaint);
            at += spacing;
        }
        distanceToStamp = at - length;
    }
}
