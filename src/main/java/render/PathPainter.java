package render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class PathPainter {
    /**
     * Fills one path and strokes the other, then restores the canvas state saved before the
     * path's own transform.
     */
    public static void fillAndStroke(Canvas canvas, Path fillPath, Paint fillPaint, Path strokePath, Paint strokePaint) {
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(strokePath, strokePaint);
        canvas.restore();
    }
}
