// Stand-in for QuadFlask colorpicker 0.0.15 (com.flask.colorpicker), which no registry here serves.
// Instead of the colour wheel it draws a plain grid of swatches: `density` hues across, from light
// to dark down, with a grey column at the end. A tap picks the swatch under the finger.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private static final int ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorChangedListener colorChangedListener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Column density is the grey column; the other columns are hues round the wheel. */
    public int colorAt(int column, int row) {
        float value = 1f - row / (float) ROWS;
        if (column >= density) {
            return Color.HSVToColor(new float[]{0f, 0f, value});
        }
        return Color.HSVToColor(new float[]{column * 360f / density, row == 0 ? 0.5f : 1f, row == 0 ? 1f : value + 0.2f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * ROWS / (density + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) (density + 1);
        for (int column = 0; column <= density; column++) {
            for (int row = 0; row < ROWS; row++) {
                paint.setColor(colorAt(column, row));
                canvas.drawRect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = getWidth() / (float) (density + 1);
        if (cell <= 0) {
            return false;
        }
        int column = Math.min(density, Math.max(0, (int) (event.getX() / cell)));
        int row = Math.min(ROWS - 1, Math.max(0, (int) (event.getY() / cell)));
        selectedColor = colorAt(column, row);
        if (colorChangedListener != null) {
            colorChangedListener.onColorChanged(selectedColor);
        }
        return true;
    }
}
