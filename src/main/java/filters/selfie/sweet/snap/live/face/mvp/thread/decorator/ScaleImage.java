package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The editor's photo view: the photo fits the view, two fingers zoom and pan it, and one finger
 * goes to the open tool in photo pixels. The tool may draw its marks over the photo.
 */
public class ScaleImage extends AppCompatImageView {

    public interface OnBitmapTouchListener {
        // x and y are in the photo's pixels.
        void onBitmapTouch(int action, float x, float y);
    }

    public interface Overlay {
        // The canvas is in the photo's pixels; scale is screen pixels per photo pixel.
        void drawOverlay(Canvas canvas, float scale);
    }

    private static final float MAX_ZOOM = 5f;

    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private OnBitmapTouchListener bitmapTouchListener;
    private Overlay overlay;
    private float zoom = 1f;
    private float lastFocusX;
    private float lastFocusY;
    private boolean multiTouch;

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                refresh();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A picture of another size starts unzoomed; the same size keeps the zoom, so a tool's
        // preview stays where the photo was.
        if (bitmap == null || bm == null || bitmap.getWidth() != bm.getWidth() || bitmap.getHeight() != bm.getHeight()) {
            zoomMatrix.reset();
            zoom = 1f;
        }
        bitmap = bm;
        super.setImageBitmap(bm);
        refresh();
    }

    public void setOnBitmapTouchListener(OnBitmapTouchListener listener) {
        bitmapTouchListener = listener;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
        invalidate();
    }

    // Fits the photo to the view again, after the zoom, and redraws.
    public void refresh() {
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            drawMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            drawMatrix.postConcat(zoomMatrix);
            setImageMatrix(drawMatrix);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlay != null && bitmap != null) {
            canvas.save();
            canvas.concat(drawMatrix);
            overlay.drawOverlay(canvas, drawMatrix.mapRadius(1f));
            canvas.restore();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (event.getPointerCount() > 1) {
            float focusX = (event.getX(0) + event.getX(1)) / 2;
            float focusY = (event.getY(0) + event.getY(1)) / 2;
            if (!multiTouch || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
                if (!multiTouch) {
                    // A second finger ends the tool's stroke.
                    sendToTool(MotionEvent.ACTION_CANCEL, event.getX(0), event.getY(0));
                }
                multiTouch = true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                zoomMatrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
                refresh();
            }
            lastFocusX = focusX;
            lastFocusY = focusY;
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
        }
        if (!multiTouch) {
            sendToTool(action, event.getX(), event.getY());
        }
        return true;
    }

    private void sendToTool(int action, float x, float y) {
        if (bitmapTouchListener == null || bitmap == null) {
            return;
        }
        drawMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        bitmapTouchListener.onBitmapTouch(action, point[0], point[1]);
        invalidate();
    }
}
