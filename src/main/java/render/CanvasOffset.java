package render;

import android.graphics.Canvas;

import geometry.CenterOffset;

public class CanvasOffset {
    /**
     * Moves the canvas by dx across, and down so that an artwork of height artHeight drawn at scale
     * sits centred in the area of height areaHeight starting at top.
     */
    public static void translateCentered(float scale, float artHeight, float areaHeight, float divisor, float top, Canvas canvas, float dx) {
        canvas.translate(dx, CenterOffset.compute(scale, artHeight, areaHeight, divisor, top));
    }
}
