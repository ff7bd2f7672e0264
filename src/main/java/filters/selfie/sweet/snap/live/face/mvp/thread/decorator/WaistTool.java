/*
 * Warps the pixels inside an oval sideways about its vertical centre line, and previews the result
 * whenever the slider or the oval's centre changes. onStart copies the source into pixels, and it
 * places the oval only while radiusX is still 0. render always starts from that copy, so changes
 * never pile up. Touches move the oval without resizing it.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import beauty.picshop.filters.selfie.R;

/**
 * Narrows or widens the body inside an oval region: a touch moves the region, the slider goes
 * from widest (left) through unchanged (middle) to narrowest (right).
 */
public class WaistTool extends BodyTool {
    /**
     * Largest amount, reached at either end of the slider.
     */
    private static final float MAX_AMOUNT = 0.5f;

    private int width;
    private int height;
    private int[] pixels;
    float centerX;
    float centerY;
    /**
     * Radii in bitmap pixels; a radiusX of 0 means the oval was never placed.
     */
    float radiusX;
    float radiusY;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaistTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        this(bitmap, activity, scaleImage, R.string.waist);
    }

    WaistTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage, int titleRes) {
        super(bitmap, activity, scaleImage, titleRes, 100, 50);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.parseColor("#fa326b"));
    }

    // Where the region starts, as parts of the photo's height and size.
    float startCenterY() {
        return 0.45f;
    }

    /**
     * radiusX is the width times this, so the oval spans 60% of the width; regionHeight sets
     * radiusY from the height in the same way.
     */
    float regionWidth() {
        return 0.3f;
    }

    float regionHeight() {
        return 0.1f;
    }

    @Override
    void onStart() {
        width = source.getWidth();
        height = source.getHeight();
        pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radiusX == 0) {
            centerX = width / 2f;
            centerY = height * startCenterY();
            radiusX = width * regionWidth();
            radiusY = height * regionHeight();
        }
        seekBar.setProgress(seekBar.getMax() / 2);
    }

    @Override
    void onSliderChanged(int progress) {
        showPreview(render());
    }

    // Above 0 pulls the region's sides in; below 0 pushes them out.
    private float amount() {
        // With a max of 100, progress 75 gives 0.5 × 25 / 50 = 0.25, and progress 0 gives -0.5.
        return MAX_AMOUNT * (seekBar.getProgress() - seekBar.getMax() / 2f) / (seekBar.getMax() / 2f);
    }

    private Bitmap render() {
        int[] out = pixels.clone();
        float amount = amount();
        if (amount != 0) {
            // Only the oval's bounding box, clipped to the image, is visited; each pixel reads
            // from its own row, so only columns move.
            int left = Math.max(0, (int) (centerX - radiusX));
            int right = Math.min(width - 1, (int) (centerX + radiusX));
            int top = Math.max(0, (int) (centerY - radiusY));
            int bottom = Math.min(height - 1, (int) (centerY + radiusY));
            for (int y = top; y <= bottom; y++) {
                float ny = (y - centerY) / radiusY;
                for (int x = left; x <= right; x++) {
                    float nx = (x - centerX) / radiusX;
                    float distance2 = nx * nx + ny * ny;
                    if (distance2 >= 1) {
                        continue;
                    }
                    // The weight is 1 at the centre and fades to 0 at the edge. With radiusX 100,
                    // a pixel 40 right of centre on the centre row has distance2 0.16 and weight
                    // 0.7056. At amount 0.25 it reads from 47.06 right of centre, so the body
                    // looks narrower.
                    float weight = (1 - distance2) * (1 - distance2);
                    out[y * width + x] = sample(pixels, width, height, centerX + (x - centerX) * (1 + amount * weight), y);
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(out, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public void onBitmapTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The centre is clamped to the bitmap, treating x and y as bitmap pixels; the radii
            // stay as they are.
            centerX = Math.max(0, Math.min(width, x));
            centerY = Math.max(0, Math.min(height, y));
            showPreview(render());
        }
    }

    @Override
    void apply() {
        if (amount() != 0) {
            super.apply();
        } else {
            close();
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, float scale) {
        // Dividing by scale keeps the outline about 2 pixels wide on screen when the canvas is
        // zoomed by scale.
        outlinePaint.setStrokeWidth(2f / scale);
        canvas.drawOval(centerX - radiusX, centerY - radiusY, centerX + radiusX, centerY + radiusY, outlinePaint);
    }
}
