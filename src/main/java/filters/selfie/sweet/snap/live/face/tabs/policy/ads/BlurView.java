package filters.selfie.sweet.snap.live.face.tabs.policy.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import filters.selfie.sweet.snap.live.face.ui.tools.configs.PanZoomGesture;

/**
 * The cut-out screen's outline and edge view, drawn through the screen's shared matrix
 * (CutHost.getSharedMatrix: CutActivity.sharedMatrix). In outline state the user draws round the
 * part to keep; lifting the finger closes the outline, cuts that part out (transparent outside)
 * and hands it to the screen (setMaskPath, setCurrentBitmap, initWithBitmap). In blur state it shows the cut-out with its edge feathered
 * by the blur level, and every level change hands the feathered picture to the activity. In
 * translate state touches move (one finger) and zoom (two fingers) the shared matrix.
 */
public class BlurView extends View {
    private final CutHost activity;
    private final Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private Path path;
    private Path drawingPath;
    private boolean stateBlur;
    private boolean translate;
    private int blurLevel;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix inverseMatrix = new Matrix();
    private final PanZoomGesture panZoom = new PanZoomGesture();

    /**
     * context is the cut-out screen (a CutHost) that receives the outline and the pictures.
     */
    public BlurView(Context context, Bitmap bitmap) {
        super(context);
        this.activity = (CutHost) context;
        this.sourceBitmap = bitmap;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStateBlur(boolean stateBlur) {
        this.stateBlur = stateBlur;
        invalidate();
    }

    /**
     * The outline in bitmap coordinates; the feathered picture is made again from it.
     */
    public void setPath(Path path) {
        this.path = path;
        this.resultBitmap = null;
        invalidate();
    }

    /**
     * The finished outline, or null while none has been drawn.
     */
    public Path getPath() {
        return path;
    }

    /**
     * Feathers the edge by level (0 is a hard edge; each step widens the soft band by half a
     * pixel) and hands the result to the activity as its current picture.
     */
    public void setBlurLevel(int level) {
        this.blurLevel = level;
        Bitmap feathered = createFeathered();
        this.resultBitmap = feathered;
        activity.setCurrentBitmap(feathered);
        invalidate();
    }

    public void setTranslate(boolean translate) {
        this.translate = translate;
    }

    /**
     * Frees the feathered picture this view made; the source belongs to the activity.
     */
    public void recycle() {
        if (resultBitmap != null && resultBitmap != sourceBitmap && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        resultBitmap = null;
    }

    private Bitmap createFeathered() {
        return path == null ? sourceBitmap : cutOut(path, blurLevel);
    }

    /**
     * The source kept inside the outline, transparent outside, at the source's size; the edge is
     * feathered by level (0 is a hard edge).
     */
    private Bitmap cutOut(Path outline, int level) {
        Bitmap cut = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        if (level > 0) {
            fillPaint.setMaskFilter(new BlurMaskFilter(level / 2.0f, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawPath(outline, fillPaint);
        Paint keepPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        keepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, keepPaint);
        return cut;
    }

    private float currentScale() {
        float[] values = new float[9];
        activity.getSharedMatrix().getValues(values);
        return values[Matrix.MSCALE_X] > 0.0f ? values[Matrix.MSCALE_X] : 1.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(activity.getSharedMatrix());
        if (stateBlur && path != null) {
            if (resultBitmap == null) {
                resultBitmap = createFeathered();
            }
            canvas.drawBitmap(resultBitmap, 0.0f, 0.0f, bitmapPaint);
        } else {
            canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, bitmapPaint);
        }
        if (!stateBlur && drawingPath != null) {
            // Five screen pixels wide whatever the zoom.
            outlinePaint.setStrokeWidth(5.0f / currentScale());
            canvas.drawPath(drawingPath, outlinePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (translate) {
            return moveMatrix(event);
        }
        if (stateBlur) {
            return false;
        }
        activity.getSharedMatrix().invert(inverseMatrix);
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawingPath = new Path();
                drawingPath.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawingPath != null) {
                    drawingPath.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawingPath != null) {
                    drawingPath.lineTo(point[0], point[1]);
                    drawingPath.close();
                    finishOutline(drawingPath);
                    drawingPath = null;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * An outline that encloses no area (a tap or a straight stroke) is dropped.
     */
    private void finishOutline(Path outline) {
        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        if (bounds.width() < 1.0f || bounds.height() < 1.0f) {
            return;
        }
        this.path = outline;
        Bitmap cut = cutOut(outline, 0);
        activity.setMaskPath(outline);
        activity.setCurrentBitmap(cut);
        activity.initWithBitmap(cut);
    }

    private boolean moveMatrix(MotionEvent event) {
        panZoom.onTouch(event, activity.getSharedMatrix());
        invalidate();
        return true;
    }



    /**
     * The cut-out screen as this view sees it.
     */
    public interface CutHost {
        Matrix getSharedMatrix();

        void setMaskPath(Path path);

        void setCurrentBitmap(Bitmap bitmap);

        void initWithBitmap(Bitmap croppedBitmap);
    }
}
