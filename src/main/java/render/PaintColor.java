package render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class PaintColor {
    /**
     * Sets the paint to the colour given as "#RRGGBB", then restores the canvas state saved before
     * the group being closed.
     */
    public static void apply(String color, Paint paint, Canvas canvas) {
        paint.setColor(Color.parseColor(color));
        canvas.restore();
    }
}
