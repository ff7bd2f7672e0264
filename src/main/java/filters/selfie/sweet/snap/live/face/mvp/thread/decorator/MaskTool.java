/*
 * Base for brush tools: onStart copies the photo's pixels, builds the subclass's effect over the
 * whole photo once and clears a per-pixel mask. Each stamp of the brush raises or lowers the mask,
 * re-mixes the stamped pixels between photo and effect, and copies that box into preview. remix
 * redraws everything after effectPixels change.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import beauty.picshop.filters.selfie.R;

/**
 * A tool whose change shows where the finger paints: the painted mask mixes the photo with the
 * tool's effect. Draw and Erase choose between painting and wiping; the slider sets the brush.
 */
abstract class MaskTool extends BodyTool {
    private static final int BRUSH_START = 30;

    /**
     * Shared with subclasses: the photo's size and pixels, the full effect, and the mask, which
     * holds one 0..255 coverage per pixel in a signed byte that is read back with & 255.
     */
    int width;
    int height;
    int[] sourcePixels;
    int[] effectPixels;
    byte[] mask;
    private int[] previewPixels;
    private boolean erasing;
    /**
     * Set by any stamp whose box touches the photo, erase strokes included; onStart clears it.
     */
    private boolean painted;
    /**
     * -1 means no stroke is in progress: MOVE events are ignored and no brush ring is drawn.
     */
    private float lastX = -1;
    private float lastY = -1;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MaskTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage, int titleRes) {
        super(bitmap, activity, scaleImage, titleRes, 100, BRUSH_START);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(Color.WHITE);
        activity.findViewById(R.id.ll_editor_skin_draw_erase).setVisibility(View.VISIBLE);
        final View draw = activity.findViewById(R.id.toolDraw);
        final View erase = activity.findViewById(R.id.toolErase);
        // The tool starts in Draw mode; the buttons' selected states follow erasing.
        draw.setSelected(true);
        erase.setSelected(false);
        draw.setOnClickListener(v -> {
            erasing = false;
            draw.setSelected(true);
            erase.setSelected(false);
        });
        erase.setOnClickListener(v -> {
            erasing = true;
            draw.setSelected(false);
            erase.setSelected(true);
        });
    }

    // The effect over the whole photo, the same size as pixels.
    abstract int[] makeEffect(int[] pixels, int w, int h);

    @Override
    void onStart() {
        width = source.getWidth();
        height = source.getHeight();
        sourcePixels = new int[width * height];
        source.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        previewPixels = sourcePixels.clone();
        mask = new byte[width * height];
        painted = false;
        effectPixels = makeEffect(sourcePixels, width, height);
    }

    /**
     * Nothing to redraw here: brushRadius reads the slider at each stamp.
     */
    @Override
    void onSliderChanged(int progress) {
    }

    boolean hasPaint() {
        return painted;
    }

    float brushRadius() {
        // Slider progress, at least 1, over 100, times a fifth of the shorter side, and never
        // under 2: a 1000×800 photo at 30 gives 0.3 × 800 / 5 = 48.
        return Math.max(2f, Math.max(1, seekBar.getProgress()) / 100f * Math.min(width, height) / 5f);
    }

    @Override
    public void onBitmapTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            paint(x, y);
        } else if (action == MotionEvent.ACTION_MOVE && lastX >= 0) {
            // Stamps along the stroke, a quarter of the brush apart, so fast moves leave no gaps.
            float step = Math.max(1f, brushRadius() / 4f);
            float distance = (float) Math.hypot(x - lastX, y - lastY);
            // The start point is copied first because each paint call overwrites lastX and lastY.
            // With radius 48 the step is 12, so a 50-unit move stamps at 12, 24, 36 and 48, then
            // at the end point.
            float fromX = lastX;
            float fromY = lastY;
            for (float done = step; done < distance; done += step) {
                paint(fromX + (x - fromX) * done / distance, fromY + (y - fromY) * done / distance);
            }
            paint(x, y);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastX = lastY = -1;
        }
    }

    private void paint(float cx, float cy) {
        lastX = cx;
        lastY = cy;
        float radius = brushRadius();
        int left = Math.max(0, (int) (cx - radius));
        int top = Math.max(0, (int) (cy - radius));
        int right = Math.min(width - 1, (int) (cx + radius));
        int bottom = Math.min(height - 1, (int) (cy + radius));
        // The box is empty when the stamp lies wholly outside the photo.
        if (left > right || top > bottom) {
            return;
        }
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float distance = (float) Math.hypot(x - cx, y - cy);
                // Full inside, fading out over the brush's outer third.
                float cover = Math.min(1f, (radius - distance) / (radius * 0.33f));
                if (cover <= 0) {
                    continue;
                }
                int i = y * width + x;
                int old = mask[i] & 255;
                // Drawing keeps the higher value, so overlapping stamps never thin the mask;
                // erasing scales it down, e.g. old 200 with cover 0.5 leaves 100.
                int value = erasing ? (int) (old * (1 - cover)) : Math.max(old, (int) (cover * 255));
                mask[i] = (byte) value;
                previewPixels[i] = mix(sourcePixels[i], effectPixels[i], value);
            }
        }
        painted = true;
        // Copies only the stamp's box: the offset top*width+left with stride width addresses that
        // rectangle inside previewPixels.
        preview.setPixels(previewPixels, top * width + left, width, left, top, right - left + 1, bottom - top + 1);
        scaleImage.invalidate();
    }

    // Makes the preview again from the mask, after the effect changed.
    void remix() {
        for (int i = 0; i < previewPixels.length; i++) {
            previewPixels[i] = mix(sourcePixels[i], effectPixels[i], mask[i] & 255);
        }
        preview.setPixels(previewPixels, 0, width, 0, 0, width, height);
        scaleImage.invalidate();
    }

    static int mix(int from, int to, int amount) {
        // Amount 0 returns the source pixel untouched. Otherwise each channel moves linearly
        // toward the effect, e.g. red 100 toward 200 at 128 gives about 150, and alpha stays the
        // source's.
        if (amount == 0) {
            return from;
        }
        float t = amount / 255f;
        int r = clamp(Color.red(from) + (Color.red(to) - Color.red(from)) * t);
        int g = clamp(Color.green(from) + (Color.green(to) - Color.green(from)) * t);
        int b = clamp(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t);
        return Color.argb(Color.alpha(from), r, g, b);
    }

    @Override
    public void drawOverlay(Canvas canvas, float scale) {
        if (lastX >= 0) {
            brushPaint.setStrokeWidth(2f / scale);
            canvas.drawCircle(lastX, lastY, brushRadius(), brushPaint);
        }
    }
}
