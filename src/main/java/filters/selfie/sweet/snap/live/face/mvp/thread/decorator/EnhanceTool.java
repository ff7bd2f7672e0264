/*
 * Supplies MaskTool with a sharpened and brightened copy of the whole photo, which the painted
 * mask then blends in stroke by stroke. makeEffect runs each time the tool starts, and apply
 * commits only when something was painted.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Bitmap;
import android.graphics.Color;

import beauty.picshop.filters.selfie.R;

/**
 * Brightens and sharpens where the finger paints.
 */
public class EnhanceTool extends MaskTool {
    private static final float SHARPEN = 0.8f;
    private static final float BRIGHTEN = 1.12f;

    public EnhanceTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        super(bitmap, activity, scaleImage, R.string.enhance);
    }

    @Override
    int[] makeEffect(int[] pixels, int w, int h) {
        int[] out = new int[pixels.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Unsharp mask: the pixel plus its difference from the 3x3 mean around it.
                int sumR = 0, sumG = 0, sumB = 0, count = 0;
                // Neighbours past the edge are replaced by the nearest edge pixel, so count is
                // always 9, even at the corners.
                for (int dy = -1; dy <= 1; dy++) {
                    int yy = Math.max(0, Math.min(h - 1, y + dy));
                    for (int dx = -1; dx <= 1; dx++) {
                        int c = pixels[yy * w + Math.max(0, Math.min(w - 1, x + dx))];
                        sumR += Color.red(c);
                        sumG += Color.green(c);
                        sumB += Color.blue(c);
                        count++;
                    }
                }
                int c = pixels[y * w + x];
                // Alpha is copied from the source pixel; only the colour channels change.
                out[y * w + x] = Color.argb(Color.alpha(c),
                        enhance(Color.red(c), sumR / (float) count),
                        enhance(Color.green(c), sumG / (float) count),
                        enhance(Color.blue(c), sumB / (float) count));
            }
        }
        return out;
    }

    /**
     * Example: value 100 with mean 90 gives (100 + 10 × 0.8) × 1.12 + 6 = 126.96 before clamp; in
     * a flat area, where value equals mean, the value is only scaled by 1.12 and raised by 6.
     */
    private static int enhance(int value, float mean) {
        return clamp((value + (value - mean) * SHARPEN) * BRIGHTEN + 6);
    }

    @Override
    void apply() {
        // With nothing painted there is nothing to commit, so close() is called instead of the
        // parent's apply.
        if (hasPaint()) {
            super.apply();
        } else {
            close();
        }
    }
}
