package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import beauty.picshop.filters.selfie.R;

/**
 * Makes a horizontal band taller: the two lines mark the band, the slider stretches it by up to
 * half its height. The photo keeps its size: what lies below the band is pressed into the rest.
 */
public class HeightTool extends BodyTool {
    private static final float MAX_STRETCH = 0.5f;

    // The band in the photo's rows, as it was before stretching.
    private int bandTop;
    private int bandBottom;
    private boolean movingTop;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();

    public HeightTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        super(bitmap, activity, scaleImage, R.string.height, 100, 0);
        linePaint.setColor(Color.parseColor("#fa326b"));
        bandPaint.setColor(Color.argb(40, 250, 50, 107));
    }

    @Override
    void onStart() {
        if (bandBottom == 0 || bandBottom > source.getHeight()) {
            bandTop = source.getHeight() * 2 / 5;
            bandBottom = source.getHeight() * 7 / 10;
        }
        seekBar.setProgress(0);
    }

    @Override
    void onSliderChanged(int progress) {
        showPreview(render());
    }

    // The height the band takes after stretching, within the photo.
    private int stretchedHeight() {
        float stretch = 1 + MAX_STRETCH * seekBar.getProgress() / seekBar.getMax();
        return Math.max(1, Math.min(Math.round((bandBottom - bandTop) * stretch), source.getHeight() - bandTop - 1));
    }

    private Bitmap render() {
        int w = source.getWidth();
        int h = source.getHeight();
        int newBottom = bandTop + stretchedHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, new Rect(0, 0, w, bandTop), new Rect(0, 0, w, bandTop), paint);
        canvas.drawBitmap(source, new Rect(0, bandTop, w, bandBottom), new Rect(0, bandTop, w, newBottom), paint);
        if (bandBottom < h) {
            canvas.drawBitmap(source, new Rect(0, bandBottom, w, h), new Rect(0, newBottom, w, h), paint);
        }
        return out;
    }

    @Override
    public void onBitmapTouch(int action, float x, float y) {
        int shownBottom = bandTop + stretchedHeight();
        if (action == MotionEvent.ACTION_DOWN) {
            movingTop = Math.abs(y - bandTop) < Math.abs(y - shownBottom);
        } else if (action == MotionEvent.ACTION_MOVE) {
            float stretch = (float) stretchedHeight() / (bandBottom - bandTop);
            int row = Math.max(0, Math.min(source.getHeight(), Math.round(y)));
            if (movingTop) {
                bandTop = Math.min(row, bandBottom - 2);
            } else {
                // The line is drawn where the stretched band ends; it marks the photo row below it.
                bandBottom = Math.max(bandTop + 2, Math.min(source.getHeight(), bandTop + Math.round((row - bandTop) / stretch)));
            }
            showPreview(render());
        }
    }

    @Override
    void apply() {
        if (seekBar.getProgress() > 0) {
            super.apply();
        } else {
            close();
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, float scale) {
        int bottom = bandTop + stretchedHeight();
        canvas.drawRect(0, bandTop, source.getWidth(), bottom, bandPaint);
        linePaint.setStrokeWidth(3f / scale);
        canvas.drawLine(0, bandTop, source.getWidth(), bandTop, linePaint);
        canvas.drawLine(0, bottom, source.getWidth(), bottom, linePaint);
    }
}
