package motion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.FragmentActivity;

/**
 * The layer over the photo: while playing it draws a moving, fading echo of the photo (placed
 * where the editor draws it), and it holds the text watermark that export draws. A tap on it,
 * while interaction is on and it holds a watermark, runs the given action.
 */
public class MotionOverlayView extends View {
    private static final int ECHO_STEPS = 60;

    private final Bitmap bitmap;
    private final float left;
    private final float top;
    private final float scale;
    private final Runnable onTap;
    private final Paint echoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix drawMatrix = new Matrix();
    private boolean playing;
    private boolean interactionEnabled = true;
    private boolean textSelected;
    private int frame;
    private String waterMarkText = "";
    private float waterMarkX;
    private float waterMarkY;

    public MotionOverlayView(FragmentActivity activity, Bitmap bitmap, float left, float top, float scale,
                             boolean playing, Runnable onTap) {
        super(activity);
        this.bitmap = bitmap;
        this.left = left;
        this.top = top;
        this.scale = scale;
        this.onTap = onTap;
        this.playing = playing;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * activity.getResources().getDisplayMetrics().density);
        textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        setPlaying(true);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        frame = 0;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public void deselectAll() {
        textSelected = false;
        invalidate();
    }

    public void setInteractionEnabled(boolean enabled) {
        interactionEnabled = enabled;
    }

    public boolean isEmptyOverlay() {
        return waterMarkText == null || waterMarkText.isEmpty();
    }

    public String getWaterMarkText() {
        return waterMarkText;
    }

    public float getWaterMarkPositionX() {
        return waterMarkX;
    }

    public float getWaterMarkPositionY() {
        return waterMarkY;
    }

    public Paint getWaterMarkTextPaint() {
        return textPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (playing && bitmap != null && !bitmap.isRecycled()) {
            // The echo grows by up to 10% and fades out, then starts again.
            float t = frame / (float) ECHO_STEPS;
            drawMatrix.reset();
            drawMatrix.postScale(scale, scale);
            drawMatrix.postTranslate(left, top);
            drawMatrix.postScale(1 + 0.1f * t, 1 + 0.1f * t, left + bitmap.getWidth() * scale / 2, top + bitmap.getHeight() * scale / 2);
            echoPaint.setAlpha(Math.round(120 * (1 - t)));
            canvas.drawBitmap(bitmap, drawMatrix, echoPaint);
            frame = (frame + 1) % ECHO_STEPS;
            postInvalidateOnAnimation();
        }
        if (!isEmptyOverlay()) {
            canvas.drawText(waterMarkText, waterMarkX, waterMarkY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no watermark on it, touches pass to the stickers and the photo below.
        if (!interactionEnabled || isEmptyOverlay()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onTap != null) {
            textSelected = !isEmptyOverlay();
            onTap.run();
        }
        return true;
    }
}
