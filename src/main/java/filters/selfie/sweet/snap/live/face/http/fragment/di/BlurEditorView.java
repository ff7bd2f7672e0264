package filters.selfie.sweet.snap.live.face.http.fragment.di;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Blur effects over a picture, drawn through the setup matrix. Mode 0 (focal) blurs all but a
 * round spot; mode 1 (motion) smears the picture along an angle; mode 2 (radial) zooms it out
 * from a centre. The blurred layer is laid over the sharp picture with the fade as its opacity
 * (0..255). A touch moves the spot (and the radial centre).
 */
public class BlurEditorView extends View {
    private static final int STEPS = 12;
    private final Bitmap source;
    private final int bitmapWidth;
    private final int bitmapHeight;
    private final Bitmap result;
    private Bitmap blurredLayer;
    private float blurredFocal = -1.0f;
    private boolean dirty = true;
    private final Matrix setupMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private int modeView;
    private float fade = 178.5f;
    private float sizeFocal = 75.75f;
    private float hardness = 25.0f;
    private float blurFocal = 0.0005f;
    private float motionFraction = 0.25f;
    private float angleMotion;
    private float radialBlur = 0.05f;
    private float centerX;
    private float centerY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * width and height are the picture's size; the result has the same size.
     */
    public BlurEditorView(Context context, Bitmap bitmap, int width, int height) {
        super(context);
        this.source = bitmap;
        this.bitmapWidth = width;
        this.bitmapHeight = height;
        this.result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.centerX = width / 2.0f;
        this.centerY = height / 2.0f;
    }

    public void setMatrixSetup(Matrix matrix) {
        setupMatrix.set(matrix);
        invalidate();
    }

    public void setModeView(int modeView) {
        this.modeView = modeView;
        changed();
    }

    /**
     * Opacity (0..255) of the blurred layer over the sharp picture.
     */
    public void setFadeFocal(float fade) {
        this.fade = fade;
        changed();
    }

    /**
     * The sharp spot's size, 1..300: 300 gives a radius of half the picture's longer side.
     */
    public void setSizeFocal(float sizeFocal) {
        this.sizeFocal = sizeFocal;
        changed();
    }

    /**
     * 0..100: the share of the spot's radius that stays fully sharp before the blur fades in.
     */
    public void setHardness(float hardness) {
        this.hardness = hardness;
        changed();
    }

    /**
     * Focal blur strength, 0..0.002: the top value blurs over 1/40 of the longer side.
     */
    public void setBlurFocal(float blurFocal) {
        this.blurFocal = blurFocal;
        changed();
    }

    /**
     * fraction (0..1) of the longest smear, a tenth of the longer side; raw is the slider value.
     */
    public void setMotionFocal(float fraction, int raw) {
        this.motionFraction = fraction;
        changed();
    }

    /**
     * Radial blur strength, 0..0.1: the farthest copy is grown by that share.
     */
    public void setValueBlurRadius(float value) {
        this.radialBlur = value;
        changed();
    }

    /**
     * The smear's direction in degrees.
     */
    public void setAngleMotion(float angle) {
        this.angleMotion = angle;
        changed();
    }

    /**
     * The current smear length in pixels.
     */
    public float getDistanceMotion() {
        return motionFraction * Math.max(bitmapWidth, bitmapHeight) / 10.0f;
    }

    /**
     * A copy of the picture with the current effect.
     */
    public Bitmap getBitmap() {
        if (dirty) {
            render();
        }
        return result.copy(Bitmap.Config.ARGB_8888, true);
    }

    private void changed() {
        dirty = true;
        invalidate();
    }

    private void render() {
        Bitmap layer = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layer);
        if (modeView == 1) {
            drawMotion(layerCanvas);
        } else if (modeView == 2) {
            drawRadial(layerCanvas);
        } else {
            drawFocal(layerCanvas);
        }
        result.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, null, new Rect(0, 0, bitmapWidth, bitmapHeight), paint);
        Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        layerPaint.setAlpha(Math.max(0, Math.min(255, Math.round(fade))));
        canvas.drawBitmap(layer, 0.0f, 0.0f, layerPaint);
        layer.recycle();
        dirty = false;
    }

    private void drawFocal(Canvas canvas) {
        if (blurredLayer == null || blurredFocal != blurFocal) {
            // Shrinking and growing back with filtering blurs over the shrink factor.
            int factor = 1 + Math.round(blurFocal / 0.002f * Math.max(bitmapWidth, bitmapHeight) / 40.0f);
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, bitmapWidth / factor), Math.max(1, bitmapHeight / factor), true);
            if (blurredLayer != null) {
                blurredLayer.recycle();
            }
            blurredLayer = Bitmap.createScaledBitmap(small, bitmapWidth, bitmapHeight, true);
            blurredFocal = blurFocal;
        }
        canvas.drawBitmap(blurredLayer, 0.0f, 0.0f, paint);
        // Cuts the sharp spot out of the blurred layer: fully out inside the hard share, fading
        // back in towards the spot's edge.
        float radius = Math.max(1.0f, sizeFocal / 300.0f * Math.max(bitmapWidth, bitmapHeight) / 2.0f);
        float hard = Math.max(0.0f, Math.min(0.99f, hardness / 100.0f));
        Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        holePaint.setShader(new RadialGradient(centerX, centerY, radius, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT}, new float[]{0.0f, hard, 1.0f}, Shader.TileMode.CLAMP));
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawCircle(centerX, centerY, radius, holePaint);
    }

    private void drawMotion(Canvas canvas) {
        float distance = getDistanceMotion();
        double radians = Math.toRadians(angleMotion);
        float dx = (float) Math.cos(radians) * distance;
        float dy = (float) Math.sin(radians) * distance;
        Paint stepPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Copy i is drawn at 1/(i+1) opacity, so every copy ends with the same weight.
        for (int i = 0; i < STEPS; i++) {
            float t = i / (float) (STEPS - 1) - 0.5f;
            stepPaint.setAlpha(255 / (i + 1));
            canvas.drawBitmap(source, t * dx, t * dy, stepPaint);
        }
    }

    private void drawRadial(Canvas canvas) {
        Paint stepPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Matrix stepMatrix = new Matrix();
        for (int i = 0; i < STEPS; i++) {
            float grow = 1.0f + radialBlur * i / (STEPS - 1);
            stepMatrix.setScale(grow, grow, centerX, centerY);
            stepPaint.setAlpha(255 / (i + 1));
            canvas.drawBitmap(source, stepMatrix, stepPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dirty) {
            render();
        }
        canvas.drawBitmap(result, setupMatrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (modeView == 1) {
            return false;
        }
        setupMatrix.invert(inverseMatrix);
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        centerX = point[0];
        centerY = point[1];
        changed();
        return true;
    }
}
