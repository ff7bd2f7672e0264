package filters.selfie.sweet.snap.live.face.ui.tools.configs;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * One finger pans a matrix, two fingers zoom it about their midpoint (the cut-out's and the
 * brush canvas's zoom state).
 */
public class PanZoomGesture {
    private float lastX;
    private float lastY;
    private float lastDistance;

    /**
     * Moves matrix by the event and returns the zoom factor it applied (1 when it only panned).
     */
    public float onTouch(MotionEvent event, Matrix matrix) {
        float factor = 1.0f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 && lastDistance > 0.0f) {
                    float newDistance = distance(event);
                    factor = newDistance / lastDistance;
                    matrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
                    lastDistance = newDistance;
                } else if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastDistance = 0.0f;
                // The finger left on the screen goes on moving from where it is now.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return factor;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
