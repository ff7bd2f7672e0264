/*
 * Draws one piece of text through its TextData's canvas matrix, unless snap mode is on, and lets a
 * finger that lands on the text drag it. A drag posts translations onto that matrix. hitText maps
 * the touch back through the inverse matrix, so the hit test runs in the same space as
 * TextRenderer's bounds. lastX, lastY and dragging hold the touch state between events.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A text sticker in the sticker container; selection is the View's selected state. It draws its
 * TextData under the data's canvas matrix, and dragging the text moves that matrix.
 */
public class TextStickerView extends View {

    private final TextData textData;
    /**
     * Screen position of the previous event; each move translates by the difference, then updates
     * these.
     */
    private float lastX, lastY;
    private boolean dragging;

    public TextStickerView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
    }

    public TextData getTextData() {
        return textData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (!textData.getSnapMode()) {
            canvas.concat(textData.getCanvasMatrix());
        }
        TextRenderer.renderText(canvas, textData, getWidth());
        canvas.restore();
    }

    /** True when (x, y) on screen lies on the drawn text. */
    private boolean hitText(float x, float y) {
        float[] pt = {x, y};
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, the screen point is tested as it is.
        if (!textData.getSnapMode() && textData.getCanvasMatrix().invert(inverse)) {
            inverse.mapPoints(pt);
        }
        RectF bounds = TextRenderer.textBounds(textData, getWidth());
        return bounds.contains(pt[0], pt[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a miss lets the touch fall through to views beneath, and the
                // rest of this gesture never reaches this view.
                if (!hitText(x, y)) {
                    return false;
                }
                dragging = true;
                lastX = x;
                lastY = y;
                setSelected(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    textData.getCanvasMatrix().postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger ends the drag, but the text stays selected.
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }
}
