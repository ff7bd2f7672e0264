package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of a brush or eraser: a circle of the size (diameter, px) in the middle of the view,
 * drawn at the given alpha and with a soft edge for a hardness below 100. Shown only while setShow
 * is true.
 */
public class CircleSizePaint extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;
    private int size = 50;
    private int alpha = 255;
    private int hardness = 100;

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setAlphaPaint(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show) {
            return;
        }
        float radius = size / 2f;
        float soft = radius * (100 - Math.max(0, Math.min(100, hardness))) / 100f;
        paint.setMaskFilter(soft > 0 ? new BlurMaskFilter(soft, BlurMaskFilter.Blur.NORMAL) : null);
        paint.setAlpha(alpha);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
