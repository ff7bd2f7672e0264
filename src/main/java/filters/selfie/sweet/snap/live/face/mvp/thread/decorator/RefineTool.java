/*
 * Warps the photo by finger drags. onStart copies the source into a pixel array. Each move calls
 * push, which redraws the pixels inside the brush circle around the new point from where they lay
 * a weighted step back, then writes that box into the preview. The last touch point is kept
 * between events and also places the brush outline. apply commits only after a push changed
 * something.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import beauty.picshop.filters.selfie.R;

/**
 * Reshapes by dragging: the photo under the brush moves along with the finger, most at the
 * brush's centre and not at all at its edge. The slider sets the brush.
 */
public class RefineTool extends BodyTool {
    private int width;
    private int height;
    private int[] pixels;
    private boolean changed;
    private float lastX = -1;
    private float lastY = -1;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RefineTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        super(bitmap, activity, scaleImage, R.string.refine, 100, 40);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(Color.WHITE);
    }

    @Override
    void onStart() {
        width = source.getWidth();
        height = source.getHeight();
        pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        changed = false;
    }

    @Override
    void onSliderChanged(int progress) {
    }

    private float brushRadius() {
        // Scales with the slider and the photo's shorter side, never under 4 pixels: progress 40
        // on a 1000x800 photo gives 40/100*800/4 = 80, and progress 0 counts as 1, giving 2,
        // raised to 4.
        return Math.max(4f, Math.max(1, seekBar.getProgress()) / 100f * Math.min(width, height) / 4f);
    }

    @Override
    public void onBitmapTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        } else if (action == MotionEvent.ACTION_MOVE && lastX >= 0) {
            push(lastX, lastY, x, y);
            lastX = x;
            lastY = y;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastX = lastY = -1;
        }
    }

    // Moves the photo under the brush at (toX, toY) by the finger's step from (fromX, fromY).
    private void push(float fromX, float fromY, float toX, float toY) {
        float dx = toX - fromX;
        float dy = toY - fromY;
        if (dx == 0 && dy == 0) {
            return;
        }
        float radius = brushRadius();
        int left = Math.max(0, (int) (toX - radius));
        int top = Math.max(0, (int) (toY - radius));
        int right = Math.min(width - 1, (int) (toX + radius));
        int bottom = Math.min(height - 1, (int) (toY + radius));
        if (left > right || top > bottom) {
            return;
        }
        // The pixels are read from a copy of the area they can come from, as it was before this step.
        int reach = (int) Math.ceil(Math.hypot(dx, dy)) + 1;
        int areaLeft = Math.max(0, left - reach);
        int areaTop = Math.max(0, top - reach);
        int areaWidth = Math.min(width - 1, right + reach) - areaLeft + 1;
        int areaHeight = Math.min(height - 1, bottom + reach) - areaTop + 1;
        int[] area = new int[areaWidth * areaHeight];
        for (int row = 0; row < areaHeight; row++) {
            System.arraycopy(pixels, (areaTop + row) * width + areaLeft, area, row * areaWidth, areaWidth);
        }
        float radius2 = radius * radius;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float distance2 = (x - toX) * (x - toX) + (y - toY) * (y - toY);
                if (distance2 >= radius2) {
                    continue;
                }
                // Squared falloff, 1 at the centre and 0 at the edge: at half the radius d²/r² is
                // 0.25, so the weight is 0.5625 and the pixel is read from 56% of the step back.
                float weight = (1 - distance2 / radius2) * (1 - distance2 / radius2);
                pixels[y * width + x] = sample(area, areaWidth, areaHeight,
                        x - dx * weight - areaLeft, y - dy * weight - areaTop);
            }
        }
        changed = true;
        // Only the brush box goes to the preview, starting at its top-left corner with the full
        // row stride.
        preview.setPixels(pixels, top * width + left, width, left, top, right - left + 1, bottom - top + 1);
        scaleImage.invalidate();
    }

    @Override
    void apply() {
        if (changed) {
            super.apply();
        } else {
            close();
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, float scale) {
        if (lastX >= 0) {
            // The canvas is in photo pixels, so dividing by scale keeps the outline 2 screen
            // pixels wide at any zoom.
            brushPaint.setStrokeWidth(2f / scale);
            canvas.drawCircle(lastX, lastY, brushRadius(), brushPaint);
        }
    }
}
