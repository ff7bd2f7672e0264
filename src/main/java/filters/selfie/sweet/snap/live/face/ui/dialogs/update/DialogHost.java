package filters.selfie.sweet.snap.live.face.ui.dialogs.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import blur.BlurParams;
import blur.BlurProcessor;
import bottombar.BottomBarHelper;
import filters.selfie.sweet.snap.live.face.http.fragment.StickerData;

/**
 * The movable sticker view: it fills the sticker container and draws its bitmap under its own
 * matrix. Touching the bitmap selects and drags it; when selected, the corner icons delete it
 * (top left), copy it (top right, when a copy icon is given) and scale/rotate it (bottom right).
 * Opacity, blur, motion blur, focal zoom and a recoloured bitmap are applied to what it draws.
 */
public class DialogHost extends StickerView {

    /** Told when the sticker is deleted, copied or selected by touch. */
    public interface DeleteCallback {
        void onDeleted(DialogHost sticker);

        void onDuplicated(Bitmap bitmap, Matrix matrix);

        void onSelected(DialogHost sticker);
    }

    private static final int NONE = 0, DRAG = 1, ZOOM = 2, PINCH = 3;

    /** This view (under two names): its width bounds the eraser size. */
    public View previewImage;
    public View contentView;
    /** The sticker as added (or as last cropped/erased), before any recolouring and effects. */
    public Bitmap sourceBitmap;
    /** The bitmap colour "none" brings back: the source as added, cropped or erased. */
    public Bitmap defaultColorBitmap;
    /** Draws the sticker; its alpha is the sticker's opacity. */
    public Paint stickerPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /** False while another tool (the overlay eraser) works on the sticker: touches pass through. */
    public boolean editable = true;
    private final Bitmap deleteIcon;
    private final Bitmap zoomIcon;
    private final Bitmap copyIcon;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap colorBitmap;
    private Bitmap savedBitmap;
    private int colorStickerIndex = 0;
    private int blurRadius = 0;
    private int focalZoomHorizontal = 0;
    private int focalZoomVertical = 0;
    private float motionBlurDistance = 0;
    private float motionBlurAngle = 0;
    private BottomBarHelper.SelectionListener selectionListener;
    private DeleteCallback deleteCallback;
    private int mode = NONE;
    private float lastX, lastY, lastDistance, lastAngle;

    public DialogHost(Context context, Bitmap bitmap, Bitmap copyIcon, Bitmap deleteIcon, Bitmap zoomIcon,
                      String stickerId, String filePath) {
        super(context);
        this.copyIcon = copyIcon;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.previewImage = this;
        this.contentView = this;
        this.sourceBitmap = bitmap;
        this.defaultColorBitmap = bitmap;
        this.colorBitmap = bitmap;
        this.savedBitmap = bitmap;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTextAndStickerSelectedListner(BottomBarHelper.SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setStickerViewEditModeListener(DeleteCallback callback) {
        this.deleteCallback = callback;
    }

    @Override
    public void setViewSelected(boolean selected) {
        setSelected(selected);
        invalidate();
    }

    public void setMatix(Matrix matrix) {
        this.matrix.set(matrix);
        invalidate();
    }

    /** Turns the sticker by the given degrees about its centre. */
    public void rotate(float degrees) {
        float[] c = center();
        matrix.postRotate(degrees, c[0], c[1]);
        invalidate();
    }

    /** Mirrors the sticker left to right about its centre. */
    public void flip() {
        float[] c = center();
        matrix.postScale(-1, 1, c[0], c[1]);
        invalidate();
    }

    /** Ends any gesture under way and drops the selection, without telling the listeners. */
    public void reset() {
        mode = NONE;
        setViewSelected(false);
    }

    /** Makes the current look (colour and effects) the sticker's new source; the effects restart at 0. */
    public void applyEdit() {
        sourceBitmap = savedBitmap;
        colorBitmap = savedBitmap;
        blurRadius = 0;
        focalZoomHorizontal = 0;
        focalZoomVertical = 0;
        motionBlurDistance = 0;
        motionBlurAngle = 0;
        invalidate();
    }

    public void setBitmapAlpha(int alpha) {
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    public void setBlurSticker(int radius) {
        blurRadius = Math.max(0, radius);
        refresh();
    }

    public int getBlurSticker() {
        return blurRadius;
    }

    public void setFocalZoom(int horizontal, int vertical) {
        focalZoomHorizontal = horizontal;
        focalZoomVertical = vertical;
        refresh();
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    /** Streaks the sticker over distance pixels in the direction angle (degrees). */
    public void setMotionBlur(float distance, float angle) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        refresh();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    public void setColorStickerIndex(int index) {
        colorStickerIndex = index;
    }

    /** Draws this recoloured copy of the source from now on (effects are applied on top). */
    public void setColorBitmap(Bitmap bitmap) {
        colorBitmap = bitmap;
        refresh();
    }

    /** Replaces the sticker's pixels (e.g. after erasing), keeping colour index and effects. */
    public void setBitmapSticker(Bitmap bitmap) {
        if (colorBitmap != sourceBitmap) {
            // A recoloured sticker keeps its colour where the new pixels keep their alpha.
            Bitmap recoloured = colorBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint mask = new Paint();
            mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            new Canvas(recoloured).drawBitmap(bitmap, 0, 0, mask);
            colorBitmap = recoloured;
        } else {
            colorBitmap = bitmap;
        }
        sourceBitmap = bitmap;
        defaultColorBitmap = bitmap;
        refresh();
    }

    /** Replaces the sticker's source (e.g. after cropping); recolouring starts again from it. */
    public void setStickerSource(Bitmap bitmap) {
        sourceBitmap = bitmap;
        defaultColorBitmap = bitmap;
        colorBitmap = bitmap;
        colorStickerIndex = 0;
        refresh();
    }

    /**
     * After the bitmap was replaced by one of another size: keeps the old centre, then moves by
     * (dx, dy) and (offsetX, offsetY) and turns by rotation degrees.
     */
    public void resetTransform(float dx, float dy, int rotation, int offsetX, int offsetY) {
        float[] c = center();
        RectF old = new RectF(0, 0, drawnWidth, drawnHeight);
        matrix.preTranslate((old.width() - savedBitmap.getWidth()) / 2f, (old.height() - savedBitmap.getHeight()) / 2f);
        drawnWidth = savedBitmap.getWidth();
        drawnHeight = savedBitmap.getHeight();
        matrix.postRotate(rotation, c[0], c[1]);
        matrix.postTranslate(dx + offsetX, dy + offsetY);
        invalidate();
    }

    private int drawnWidth;
    private int drawnHeight;

    /** The sticker as drawn: recoloured and with its effects, before opacity. */
    public Bitmap getSavedStickerBitmap() {
        return savedBitmap;
    }

    public StickerData getStickerData() {
        return new StickerData(matrix);
    }

    /** The starting look: full opacity, no effects, no recolouring, no skew, no transform. */
    public void initDefaults() {
        matrix.reset();
        stickerPaint.setAlpha(255);
        colorBitmap = defaultColorBitmap;
        colorStickerIndex = 0;
        blurRadius = 0;
        focalZoomHorizontal = 0;
        focalZoomVertical = 0;
        motionBlurDistance = 0;
        motionBlurAngle = 0;
        src2 = null;
        dst2 = null;
        refresh();
    }

    /** How much the sticker is zoomed on screen (rotation left out). */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** The skew tool's corners: src2 the bitmap's own corners, dst2 where they are dragged to. */
    private float[] src2;
    private float[] dst2;

    /** A never-skewed sticker's src2 is its flat corners. */
    public float[] getSrc2() {
        if (src2 == null) {
            float w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
            return new float[]{0, 0, w, 0, w, h, 0, h};
        }
        return src2;
    }

    public void setSrc2(float[] src2) {
        this.src2 = src2;
    }

    public void setDst2(float[] dst2) {
        this.dst2 = dst2;
    }

    @Override
    public void refresh() {
        Bitmap out = colorBitmap;
        if (blurRadius > 0) {
            BlurParams params = new BlurParams();
            params.width = out.getWidth();
            params.height = out.getHeight();
            params.level = blurRadius;
            out = BlurProcessor.process(getContext(), out, params);
        }
        if (motionBlurDistance > 0) {
            double rad = Math.toRadians(motionBlurAngle);
            out = smear(out, (float) (Math.cos(rad) * motionBlurDistance), (float) (Math.sin(rad) * motionBlurDistance), 0, 0);
        }
        if (focalZoomHorizontal > 0 || focalZoomVertical > 0) {
            out = smear(out, 0, 0, focalZoomHorizontal / 100f, focalZoomVertical / 100f);
        }
        savedBitmap = out;
        invalidate();
    }

    /**
     * Averages 12 copies of the bitmap, each moved a step further along (dx, dy) and grown a step
     * further by (growX, growY) about the centre: a motion blur or a zoom blur.
     */
    private static Bitmap smear(Bitmap in, float dx, float dy, float growX, float growY) {
        int steps = 12;
        Bitmap out = Bitmap.createBitmap(in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Matrix m = new Matrix();
        for (int i = 0; i < steps; i++) {
            float t = i / (float) (steps - 1) - 0.5f;
            m.reset();
            m.postScale(1 + growX * (t + 0.5f), 1 + growY * (t + 0.5f), in.getWidth() / 2f, in.getHeight() / 2f);
            m.postTranslate(dx * t, dy * t);
            // Each copy is blended over the running result with weight 1/(i+1): an even average.
            paint.setAlpha(Math.round(255f / (i + 1)));
            canvas.drawBitmap(in, m, paint);
        }
        return out;
    }

    private float[] center() {
        float[] c = {savedBitmap.getWidth() / 2f, savedBitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    private float[] corners() {
        float w = savedBitmap.getWidth(), h = savedBitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawnWidth == 0) {
            drawnWidth = savedBitmap.getWidth();
            drawnHeight = savedBitmap.getHeight();
        }
        canvas.drawBitmap(savedBitmap, matrix, stickerPaint);
        if (!isSelected()) {
            return;
        }
        float[] p = corners();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], framePaint);
        }
        drawIcon(canvas, deleteIcon, p[0], p[1]);
        drawIcon(canvas, copyIcon, p[2], p[3]);
        drawIcon(canvas, zoomIcon, p[4], p[5]);
    }

    private static void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null) {
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
        }
    }

    private static boolean hitIcon(Bitmap icon, float x, float y, float cx, float cy) {
        if (icon == null) {
            return false;
        }
        float r = Math.max(icon.getWidth(), icon.getHeight()) / 2f + 10;
        return Math.abs(x - cx) <= r && Math.abs(y - cy) <= r;
    }

    private boolean hitBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= savedBitmap.getWidth() && pt[1] <= savedBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] p = corners();
                if (isSelected() && hitIcon(deleteIcon, x, y, p[0], p[1])) {
                    if (getParent() instanceof ViewGroup) {
                        ((ViewGroup) getParent()).removeView(this);
                    }
                    if (deleteCallback != null) {
                        deleteCallback.onDeleted(this);
                    }
                    return true;
                }
                if (isSelected() && hitIcon(copyIcon, x, y, p[2], p[3])) {
                    if (deleteCallback != null) {
                        deleteCallback.onDuplicated(savedBitmap, new Matrix(matrix));
                    }
                    return true;
                }
                if (isSelected() && hitIcon(zoomIcon, x, y, p[4], p[5])) {
                    mode = ZOOM;
                    float[] c = center();
                    lastDistance = distance(x - c[0], y - c[1]);
                    lastAngle = angle(x - c[0], y - c[1]);
                    return true;
                }
                if (!hitBitmap(x, y)) {
                    return false;
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                setViewSelected(true);
                if (selectionListener != null) {
                    selectionListener.onSelected(this);
                }
                if (deleteCallback != null) {
                    deleteCallback.onSelected(this);
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mode = PINCH;
                    lastDistance = distance(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    lastAngle = angle(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == ZOOM) {
                    float[] c = center();
                    scaleAndTurn(distance(x - c[0], y - c[1]), angle(x - c[0], y - c[1]), c);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    float vx = event.getX(0) - event.getX(1), vy = event.getY(0) - event.getY(1);
                    scaleAndTurn(distance(vx, vy), angle(vx, vy), center());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return mode != NONE;
        }
    }

    private void scaleAndTurn(float distance, float angle, float[] c) {
        if (lastDistance > 0 && distance > 0) {
            float scale = distance / lastDistance;
            matrix.postScale(scale, scale, c[0], c[1]);
        }
        matrix.postRotate(angle - lastAngle, c[0], c[1]);
        lastDistance = distance;
        lastAngle = angle;
    }

    private static float distance(float dx, float dy) {
        return (float) Math.hypot(dx, dy);
    }

    private static float angle(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
