/*
 * An editing view for choosing a crop. The constructor fits the bitmap into the given box by one
 * scale and sizes the view to that fitted rectangle, and setMode places the crop rectangle.
 * Touches either drag one of the four corners or slide the whole rectangle, both bounded by the
 * fitted image, and onDraw dims everything outside the rectangle. The get…Pos methods divide by
 * the scale to turn the on-screen rectangle back into bitmap pixels.
 */
package cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into width x height with a crop rectangle over it. Dragging a corner
 * resizes the rectangle and dragging inside moves it; it never leaves the photo. A mode above 0
 * keeps the rectangle at one aspect ratio. The positions are in the bitmap's pixels.
 */
public class CropView extends View {
    /** Width:height of each mode; mode 0 is free. */
    static final float[][] RATIOS = {{0, 0}, {1, 1}, {2, 3}, {3, 2}, {3, 4}, {4, 3}, {4, 5}, {5, 4}, {9, 16}, {16, 9}, {1, 2}};
    static final float TOUCH_SLOP_DP = 24;
    static final float MIN_SIZE_DP = 32;

    private final Bitmap bitmap;
    /**
     * View pixels per bitmap pixel. A 2000x1000 bitmap in a 1000x1000 box gets min(0.5, 1) = 0.5
     * and is drawn at 1000x500.
     */
    private final float scale;
    private final RectF image;
    private final RectF crop = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    /**
     * The corner being dragged, numbered 0 to 3 as findCorner numbers them, or -1 while no corner
     * is held.
     */
    private int corner = -1;
    private float lastX, lastY;

    public CropView(Context context, String path, int width, int height, Bitmap bitmap, int type) {
        super(context);
        this.bitmap = bitmap;
        scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        image = new RectF(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        dimPaint.setColor(0x88000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setMode(0);
    }

    /** Sets the aspect-ratio mode (0..10) and resets the rectangle to the largest centred one. */
    public void setMode(int mode) {
        this.mode = mode;
        float w = image.width(), h = image.height();
        if (mode > 0) {
            // Mode 0 is skipped because its 0:0 entry would divide by zero. In the 1000x500
            // example, mode 1 (1:1) finds 2 > 1, narrows w to 500, and centres the rectangle at
            // 250..750 across and 0..500 down.
            float ratio = RATIOS[mode][0] / RATIOS[mode][1];
            if (w / h > ratio) w = h * ratio;
            else h = w / ratio;
        }
        crop.set((image.width() - w) / 2, (image.height() - h) / 2, (image.width() + w) / 2, (image.height() + h) / 2);
        invalidate();
    }

    public int getLeftPos() {
        // Dividing by the scale maps back to the bitmap: left 250 at scale 0.5 is bitmap column
        // 500.
        return Math.round(crop.left / scale);
    }

    public int getTopPos() {
        return Math.round(crop.top / scale);
    }

    public int getRightPos() {
        // Rounding can overshoot the bitmap's edge, so right and bottom are capped at its size.
        return Math.min(bitmap.getWidth(), Math.round(crop.right / scale));
    }

    public int getBottomPos() {
        return Math.min(bitmap.getHeight(), Math.round(crop.bottom / scale));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view asks for exactly the fitted image's size and ignores the parent's measure
        // specs.
        setMeasuredDimension((int) image.width(), (int) image.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, image, null);
        // Four strips dim the outside: full-width bands above and below the rectangle, then side
        // pieces only between its top and bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, image.width(), crop.top, dimPaint);
        canvas.drawRect(0, crop.bottom, image.width(), image.height(), dimPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, image.width(), crop.bottom, dimPaint);
        canvas.drawRect(crop, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = findCorner(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) dragCorner(x, y);
                else if (crop.contains(lastX, lastY)) move(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and every other action release the corner, so the next gesture starts
                // fresh.
                corner = -1;
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int findCorner(float x, float y) {
        float slop = TOUCH_SLOP_DP * getResources().getDisplayMetrics().density;
        float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
        // Corners are tried in order 0..3 and the first within the slop square wins, so on a
        // rectangle smaller than the slop the top-left corner takes precedence.
        for (int i = 0; i < 4; i++)
            if (Math.abs(corners[i][0] - x) <= slop && Math.abs(corners[i][1] - y) <= slop) return i;
        return -1;
    }

    /** Moves the rectangle, stopping at the photo's edges. */
    private void move(float dx, float dy) {
        dx = Math.max(image.left - crop.left, Math.min(image.right - crop.right, dx));
        dy = Math.max(image.top - crop.top, Math.min(image.bottom - crop.bottom, dy));
        crop.offset(dx, dy);
    }

    /** Puts the dragged corner at (x, y) inside the photo; the opposite corner stays put. */
    private void dragCorner(float x, float y) {
        float min = MIN_SIZE_DP * getResources().getDisplayMetrics().density;
        boolean left = corner == 0 || corner == 3, top = corner == 0 || corner == 1;
        float fixedX = left ? crop.right : crop.left, fixedY = top ? crop.bottom : crop.top;
        x = Math.max(image.left, Math.min(image.right, x));
        y = Math.max(image.top, Math.min(image.bottom, y));
        // The size runs from the fixed corner to the clamped touch point. It is raised to at least
        // the minimum size before the photo-edge limits maxW and maxH apply.
        float w = Math.max(min, Math.abs(fixedX - x)), h = Math.max(min, Math.abs(fixedY - y));
        float maxW = left ? fixedX - image.left : image.right - fixedX;
        float maxH = top ? fixedY - image.top : image.bottom - fixedY;
        if (mode > 0) {
            float ratio = RATIOS[mode][0] / RATIOS[mode][1];
            // Height follows width, then each limit shrinks both sides. For 2:3, w = 300 gives h =
            // 450; with maxH 400, h becomes 400 and w about 267.
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
        } else {
            w = Math.min(w, maxW);
            h = Math.min(h, maxH);
        }
        crop.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }
}
