package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.view.MotionEvent;

/**
 * Two-finger rotation detector: while two fingers are down, each move reports the angle (degrees,
 * -180..180) the line between them has turned since the second finger went down, measured as the
 * start angle minus the current one (the editor's listener applies the change between reports).
 */
public class MatrixHelper {

    public interface RotationListener {
        void onRotation(MatrixHelper detector);
    }

    private final RotationListener listener;
    private float startAngle;
    private float angle;
    private boolean active;

    public MatrixHelper(RotationListener listener) {
        this.listener = listener;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    angle = startAngle - lineAngle(event);
                    if (angle > 180) angle -= 360;
                    if (angle < -180) angle += 360;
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

    /** The turn in degrees since the second finger went down (start minus current). */
    public float getAngle() {
        return angle;
    }

    private static float lineAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
