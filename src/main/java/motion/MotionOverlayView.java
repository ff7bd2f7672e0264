package motion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.FragmentActivity;

/**
 * The layer over the photo and the stickers: it holds the text watermark that export draws, and
 * nothing else, so the stickers under it show as they are saved. A tap on it, while interaction
 * is on and it holds a watermark, runs the given action.
 */
public class MotionOverlayView extends View {
    private final Runnable onTap;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private boolean interactionEnabled = true;
    private boolean textSelected;
    private String waterMarkText = "";
    private float waterMarkX;
    private float waterMarkY;

    /** bitmap and its place (left, top, scale) are the editor's picture; this layer does not paint it. */
    public MotionOverlayView(FragmentActivity activity, Bitmap bitmap, float left, float top, float scale,
                             boolean playing, Runnable onTap) {
        super(activity);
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
