package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.view.MotionEvent;

/**
 * Two-finger rotation detector: while two fingers are down, each move reports the turn (degrees)
 * of the line between them since the last report.
 */
public class MatrixHelper {

    public interface RotationListener {
        void onRotation(MatrixHelper detector);
    }

    private final RotationListener listener;
    private float lastAngle;
    private float angle;
    private boolean active;

    public MatrixHelper(RotationListener listener) {
        this.listener = listener;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastAngle = lineAngle(event);
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    float current = lineAngle(event);
                    angle = current - lastAngle;
                    if (angle > 180) angle -= 360;
                    if (angle < -180) angle += 360;
                    lastAngle = current;
                    if (listener != null) {
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** The turn in degrees since the previous report. */
    public float getAngle() {
        return angle;
    }

    private static float lineAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
