package shape.draw;

import android.graphics.Canvas;
import android.graphics.ColorFilter;

/**
 * A vector shape drawn straight onto a canvas, fitted into the area (width, height) at (left, top).
 * colorFilter, when set, tints every shape drawn afterwards.
 */
public abstract class BaseShape {
    public static ColorFilter colorFilter;

    public abstract void drawShape(Canvas canvas, float width, float height, float left, float top, boolean flag);
}
