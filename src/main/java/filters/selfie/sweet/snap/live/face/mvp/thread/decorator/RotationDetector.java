/*
 * Tracks the first finger down and the next one added, recording both positions when the second
 * lands; each later move measures the line between them against that start and notifies the
 * listener. Lifting or cancelling clears the ids, so moves are ignored until a new pair forms.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.view.MotionEvent;

/**
 * Two-finger rotation: getAngle is the angle in degrees (-180..180) the line between the two
 * fingers has turned since the second finger went down, positive counter-clockwise on screen.
 */
public class RotationDetector {
    private final RotationListener listener;
    private int firstId = -1, secondId = -1;
    private float startX1, startY1, startX2, startY2;
    private float angle;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Each added finger becomes the second one and, when both are found, restarts the
                // angle from zero rather than adding to it.
                secondId = event.getPointerId(event.getActionIndex());
                int i1 = event.findPointerIndex(firstId), i2 = event.findPointerIndex(secondId);
                if (i1 < 0 || i2 < 0) break;
                startX1 = event.getX(i1);
                startY1 = event.getY(i1);
                startX2 = event.getX(i2);
                startY2 = event.getY(i2);
                angle = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstId == -1 || secondId == -1) break;
                int p1 = event.findPointerIndex(firstId), p2 = event.findPointerIndex(secondId);
                if (p1 < 0 || p2 < 0) break;
                angle = angleBetween(startX1, startY1, startX2, startY2,
                        event.getX(p1), event.getY(p1), event.getX(p2), event.getY(p2));
                if (listener != null)
                    listener.onRotation(this);
                break;
            case MotionEvent.ACTION_UP:
                firstId = -1;
                secondId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                secondId = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                firstId = -1;
                secondId = -1;
                break;
        }
        // Returns true for every event, so the caller keeps receiving the rest of the gesture.
        return true;
    }

    private static float angleBetween(float sx1, float sy1, float sx2, float sy2, float x1, float y1, float x2, float y2) {
        double start = Math.toDegrees(Math.atan2(sy1 - sy2, sx1 - sx2));
        double now = Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
        // Both atan2 angles lie in -180..180, so the difference lies strictly within -360..360 and
        // is folded into -180..180: start 170 and now -170 give 340, folded to -20.
        float a = (float) ((start - now) % 360);
        if (a < -180) a += 360;
        if (a > 180) a -= 360;
        return a;
    }

    public interface RotationListener {
        void onRotation(RotationDetector rotationDetector);
    }
}
