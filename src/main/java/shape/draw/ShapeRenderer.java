/*
 * Draws one fixed filled outline, authored in a 513x266 coordinate space, scaled uniformly to fit
 * a target rectangle and placed inside it. The matrix, both paints, the path and scale are static,
 * so all instances and calls share them, and each draw resets the paints before using them.
 * configurePaints rebuilds both paints from BaseShape's colour filter plus optional numeric codes,
 * and drawShape sets scale first because code 1 depends on it.
 */
package shape.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import geometry.CenterOffset;
import render.CanvasOffset;
import render.PaintColor;
import render.PathPainter;

public class ShapeRenderer extends BaseShape {
    public static final Matrix matrix = new Matrix();
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Path path = new Path();
    public static float scale;

    /**
     * Code 0 sets a miter join, 1 sets a miter limit of 4 times scale, 2 sets a butt cap and 3
     * makes the stroke fully transparent; other codes are ignored, and with no codes the paints
     * are only reset to anti-aliased fill and stroke.
     */
    public static void configurePaints(Integer... numArr) {
        Paint paint = fillPaint;
        paint.reset();
        Paint paint2 = strokePaint;
        paint2.reset();
        ColorFilter colorFilter = BaseShape.colorFilter;
        if (colorFilter != null) {
            paint.setColorFilter(colorFilter);
            paint2.setColorFilter(BaseShape.colorFilter);
        }
        paint.setAntiAlias(true);
        paint2.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint2.setStyle(Paint.Style.STROKE);
        for (int intValue : numArr) {
            if (intValue != 0) {
                if (intValue == 1) {
                    strokePaint.setStrokeMiter(4.0f * scale);
                } else if (intValue == 2) {
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                } else if (intValue == 3) {
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                }
            } else {
                strokePaint.setStrokeJoin(Paint.Join.MITER);
            }
        }
    }

    @Override
    public void drawShape(Canvas canvas, float width, float height, float left, float top, boolean flag) {
        // Fit the 513x266 artwork into the target area, keeping its aspect ratio
        float scaleX = width / 513.0f;
        float scaleY = height / 266.0f;
        // Takes the smaller ratio so the whole artwork fits. For example, width 1026 and height
        // 266 give ratios 2 and 1, so scale is 1 and the art stays 513x266 inside the wider area.
        if (scaleX < scaleY) {
            scaleY = scaleX;
        }
        scale = scaleY;
        configurePaints(new Integer[0]);
        canvas.save();
        // Translates the canvas using the scale, the artwork size, the target size and the left
        // and top origin.
        CanvasOffset.translateCentered(scaleY, 266.0f, height, 2.0f, top, canvas, CenterOffset.compute(scaleY, 513.0f, width, 2.0f, left));
        Matrix matrix = ShapeRenderer.matrix;
        matrix.reset();
        matrix.setScale(scale, scale);
        canvas.save();
        Paint paint = strokePaint;
        // A transparent stroke means only the fill is visible.
        paint.setColor(Color.argb(0, 0, 0, 0));
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeMiter(scale * 4.0f);
        // Shifts the art right by 0.7 artwork units, scaled to match.
        canvas.translate(scale * 0.7f, 0.0f);
        canvas.scale(1.0f, 1.0f);
        canvas.save();
        Paint paint2 = fillPaint;
        paint2.setColor(Color.parseColor("#020202"));
        Path path = ShapeRenderer.path;
        path.reset();
        path.moveTo(0.0f, 80.87f);
        path.cubicTo(0.0f, 80.87f, 48.14f, 94.08f, 123.9f, 74.96f);
        path.cubicTo(183.86f, 60.36f, 239.47f, 28.22f, 264.32f, 18.22f);
        path.cubicTo(307.24f, -0.8f, 334.35f, -1.15f, 358.16f, 0.76f);
        path.cubicTo(391.7f, 2.32f, 431.08f, 13.48f, 452.17f, 21.27f);
        path.cubicTo(464.31f, 25.18f, 476.33f, 30.01f, 486.35f, 34.31f);
        path.cubicTo(502.16f, 41.11f, 513.12f, 46.75f, 513.12f, 46.75f);
        path.lineTo(513.01f, 228.99f);
        path.cubicTo(513.01f, 228.99f, 432.85f, 186.63f, 371.73f, 180.83f);
        path.cubicTo(319.46f, 178.02f, 293.83f, 181.59f, 247.78f, 207.83f);
        path.cubicTo(210.9f, 226.35f, 180.13f, 241.11f, 125.95f, 257.07f);
        path.cubicTo(107.34f, 261.83f, 52.45f, 272.65f, 0.17f, 262.74f);
        path.cubicTo(0.52f, 263.09f, 0.0f, 80.87f, 0.0f, 80.87f);
        // The path is scaled through the matrix rather than the canvas, so the coordinates above
        // stay in artwork units and the stroke width is not scaled.
        path.transform(matrix);
        PathPainter.fillAndStroke(canvas, path, paint2, path, paint);
        configurePaints(Integer.valueOf(3), Integer.valueOf(2), Integer.valueOf(0), Integer.valueOf(1));
        PaintColor.apply("#020202", paint2, canvas);
        // Resetting the paints again keeps this draw's settings from carrying over into the next
        // user of the shared static paints.
        configurePaints(new Integer[0]);
        canvas.restore();
    }
}
