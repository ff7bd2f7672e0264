package filters.selfie.sweet.snap.live.face.ui.tools.configs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.editor.UndoState;
import app.undo.UndoClickListener;

/**
 * A brush over two layers of one picture: the base and the effect. A mask, in bitmap pixels,
 * says where the effect shows; it starts full, so the whole picture shows the effect. Erase
 * strokes take the mask away (the base shows through), restore strokes paint it back. Mode 1 shows
 * the effect where the mask is; mode 2 turns that round (the base where the mask is). The effect
 * is a blurred copy (blur mode), a grey copy (colour splash), or a second picture given by the
 * caller (an effect's result, or a sticker drawn where it sits).
 */
public class BrushCanvasView extends View {
    private final Bitmap baseBitmap;
    private Bitmap effectBitmap;
    private final boolean ownsEffect;
    private final boolean blurMode;
    private final Bitmap maskBitmap;
    private final Bitmap liveMask;
    private final Bitmap layerBitmap;
    private final Bitmap resultBitmap;
    private final List<Path> strokePaths = new ArrayList<>();
    private final List<Paint> strokePaints = new ArrayList<>();
    private int activeStrokes;
    private Path currentPath;
    private Paint currentPaint;
    private boolean restore;
    private boolean drawingEnabled = true;
    private int strokeWidth = 50;
    private int hardness = 50;
    private int mode = 1;
    private float scale = 1.0f;
    private float translateX;
    private float translateY;
    private final Matrix viewMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private boolean dirty = true;
    private float touchX = -1.0f;
    private float touchY = -1.0f;
    private final PanZoomGesture panZoom = new PanZoomGesture();
    private UndoState undoState;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final UndoClickListener undoClickListener = new UndoClickListener() {
        @Override
        public void onUndoClicked() {
            if (activeStrokes > 0) {
                activeStrokes--;
                redrawMask();
            }
        }

        @Override
        public void onRedoClicked() {
            if (activeStrokes < strokePaths.size()) {
                activeStrokes++;
                redrawMask();
            }
        }
    };

    /**
     * blurMode true: the effect is a blurred copy of src (level 50 until setBlurBitmap); false:
     * a grey copy, so the brush brings colour back (colour splash).
     */
    public BrushCanvasView(Context context, Bitmap src, boolean blurMode) {
        super(context);
        this.baseBitmap = src;
        this.blurMode = blurMode;
        this.effectBitmap = blurMode ? blur(src, 50) : grey(src);
        this.ownsEffect = true;
        this.maskBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        this.liveMask = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        this.layerBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        this.resultBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        init();
    }

    /**
     * The effect is second, drawn at src's size from the top-left corner.
     */
    public BrushCanvasView(Context context, Bitmap src, Bitmap second) {
        super(context);
        this.baseBitmap = src;
        this.blurMode = false;
        this.effectBitmap = second;
        this.ownsEffect = false;
        this.maskBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        this.liveMask = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        this.layerBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        this.resultBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        init();
    }

    private void init() {
        maskBitmap.eraseColor(Color.BLACK);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.RED);
        cursorPaint.setStrokeWidth(3.0f);
    }

    /**
     * A copy blurred by level (0..100): the picture is shrunk by up to 1/11, box-blurred and
     * grown back with filtering.
     */
    private static Bitmap blur(Bitmap src, int level) {
        if (level <= 0) {
            return src.copy(Bitmap.Config.ARGB_8888, true);
        }
        int factor = 1 + level / 10;
        int width = Math.max(1, src.getWidth() / factor);
        int height = Math.max(1, src.getHeight() / factor);
        Bitmap small = Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int radius = 1 + level / 25;
        boxBlur(pixels, width, height, radius, true);
        boxBlur(pixels, width, height, radius, false);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap result = Bitmap.createScaledBitmap(blurred, src.getWidth(), src.getHeight(), true);
        return result.isMutable() ? result : result.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns, each channel averaged over
     * 2 * radius + 1 pixels, clamped at the edges.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int c = line[Math.min(length - 1, Math.max(0, i + k))];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = 2 * radius + 1;
                pixels[horizontal ? l * width + i : i * width + l] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    private static Bitmap grey(Bitmap src) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(src, 0.0f, 0.0f, paint);
        return result;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    /**
     * drawingEnabled false (the zoom tool) makes touches move and zoom the picture instead of
     * drawing.
     */
    public void setStateZoom(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    public void setOnUndoStateListener(UndoState undoState) {
        this.undoState = undoState;
        updateUndoState();
    }

    public UndoClickListener getOnUndoClick() {
        return undoClickListener;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * The brush hardness (0..100): 100 is a hard edge, lower values soften it.
     */
    public void setBlurRadius(int hardness) {
        this.hardness = hardness;
    }

    /**
     * Blurs the effect layer again at level (0..100); only in blur mode.
     */
    public void setBlurBitmap(int level) {
        if (!blurMode) {
            return;
        }
        Bitmap old = effectBitmap;
        effectBitmap = blur(baseBitmap, level);
        if (old != null && old != baseBitmap) {
            old.recycle();
        }
        dirty = true;
        invalidate();
    }

    /**
     * A copy of the mask: opaque where the effect is kept.
     */
    public Bitmap getMaskBitmap() {
        return maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * A copy of the finished picture: the base with the effect where the brush left it.
     */
    public Bitmap getOriginalBitmap() {
        currentPath = null;
        compose();
        return resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        dirty = true;
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateViewMatrix();
    }

    public void setTranslate(float translateX) {
        this.translateX = translateX;
        updateViewMatrix();
    }

    /**
     * Moves the picture down by translateY, keeping its size.
     */
    public void setCavasMatrix(float translateY) {
        this.translateY = translateY;
        updateViewMatrix();
    }

    private void updateViewMatrix() {
        viewMatrix.setScale(scale, scale);
        viewMatrix.postTranslate(translateX, translateY);
        invalidate();
    }

    public void release() {
        if (ownsEffect && effectBitmap != null && !effectBitmap.isRecycled()) {
            effectBitmap.recycle();
        }
        maskBitmap.recycle();
        liveMask.recycle();
        layerBitmap.recycle();
        resultBitmap.recycle();
    }

    private Paint createStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // The same soft edge as the other erasers: none at hardness 100, else
        // width * (100 - hardness) * 1.8 / 200.
        if (hardness < 100 && strokeWidth > 0) {
            float radius = hardness <= 0 ? strokeWidth * 1.8f / 2.0f : strokeWidth * (100 - hardness) * 1.8f / 200.0f;
            paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        // Erasing takes mask away where the stroke covers it; restoring paints it back.
        paint.setXfermode(new PorterDuffXfermode(restore ? PorterDuff.Mode.SRC_OVER : PorterDuff.Mode.DST_OUT));
        return paint;
    }

    private void redrawMask() {
        maskBitmap.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(maskBitmap);
        for (int i = 0; i < activeStrokes; i++) {
            canvas.drawPath(strokePaths.get(i), strokePaints.get(i));
        }
        updateUndoState();
        dirty = true;
        invalidate();
    }

    private void updateUndoState() {
        if (undoState != null) {
            undoState.setUndoEnabled(activeStrokes > 0);
            undoState.setRedoEnabled(activeStrokes < strokePaths.size());
        }
    }

    /**
     * result = base, then the effect kept where the mask (with the stroke being drawn) says.
     */
    private void compose() {
        liveMask.eraseColor(Color.TRANSPARENT);
        Canvas maskCanvas = new Canvas(liveMask);
        maskCanvas.drawBitmap(maskBitmap, 0.0f, 0.0f, null);
        if (currentPath != null) {
            maskCanvas.drawPath(currentPath, currentPaint);
        }
        layerBitmap.eraseColor(Color.TRANSPARENT);
        Canvas layerCanvas = new Canvas(layerBitmap);
        layerCanvas.drawBitmap(effectBitmap, 0.0f, 0.0f, null);
        Paint maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(mode == 2 ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN));
        layerCanvas.drawBitmap(liveMask, 0.0f, 0.0f, maskPaint);
        resultBitmap.eraseColor(Color.TRANSPARENT);
        Canvas resultCanvas = new Canvas(resultBitmap);
        resultCanvas.drawBitmap(baseBitmap, 0.0f, 0.0f, null);
        resultCanvas.drawBitmap(layerBitmap, 0.0f, 0.0f, null);
        dirty = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dirty) {
            compose();
        }
        canvas.drawBitmap(resultBitmap, viewMatrix, bitmapPaint);
        if (currentPath != null && touchX >= 0.0f) {
            canvas.drawCircle(touchX, touchY, strokeWidth * scale / 2.0f, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            return moveView(event);
        }
        viewMatrix.invert(inverseMatrix);
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPaint = createStrokePaint();
                currentPath = new Path();
                currentPath.moveTo(point[0], point[1]);
                // A dot is drawn even when the finger does not move.
                currentPath.lineTo(point[0] + 0.1f, point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    // A new stroke after undo drops the strokes that redo could bring back.
                    while (strokePaths.size() > activeStrokes) {
                        strokePaths.remove(strokePaths.size() - 1);
                        strokePaints.remove(strokePaints.size() - 1);
                    }
                    strokePaths.add(currentPath);
                    strokePaints.add(currentPaint);
                    activeStrokes++;
                    new Canvas(maskBitmap).drawPath(currentPath, currentPaint);
                    currentPath = null;
                    updateUndoState();
                }
                break;
            default:
                break;
        }
        touchX = event.getX();
        touchY = event.getY();
        dirty = true;
        invalidate();
        return true;
    }

    private boolean moveView(MotionEvent event) {
        scale *= panZoom.onTouch(event, viewMatrix);
        invalidate();
        return true;
    }
}
