/*
 * Renders a bitmap with a colored outline around its opaque shape and draws it shrunk to fit and
 * centered within the screen dimensions. Each onDraw calls createFinalBitmap, which goes through
 * drawStroke to createStrokeBitmap; that method grows a blurred, thresholded silhouette, feathers
 * its edge and paints the source over it. Each helper returns new bitmaps, so every draw allocates
 * several. The setters for bitmap, color, width, antialias and factor call invalidate to trigger
 * that rebuild.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

public class StrokedBitmapView extends View {

    Bitmap bitmap;

    Path path;

    /**
     * These default to the display's pixel size, and createFitMatrix fits and centers against
     * them. Their setters do not invalidate, so a change shows only on the next redraw.
     */
    private int screenWidth;

    private int screenHeight;
    /**
     * Outline thickness in pixels, also used as the blur radius; a value of 0 draws the source
     * alone.
     */
    private float strokeWidth = 10.0f;

    /**
     * Blur radius of the inner-edge masks that feather both the outline's border and the source's
     * edge.
     */
    private float antialias = 2.0f;

    /**
     * Multiplier applied to the alpha of those inner-edge masks before they are drawn.
     */
    private float factor = 2.0f;

    private int colorFill = Color.WHITE;
    Matrix inverseMatrix = new Matrix();
    public Matrix matrix = new Matrix();


    public StrokedBitmapView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        this.path = new Path();
        this.matrix.invert(this.inverseMatrix);
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    private void configurePaint(Paint paint) {
    }

    /**
     * Returns an ALPHA_8 mask of the source's solid silhouette with an INNER-blurred copy of it
     * cleared away, leaving a soft band along the inside of the edge; radius 0 returns an
     * all-transparent mask.
     */
    private Bitmap createInnerShadowMask(Bitmap source, Paint paint, float radius) {
        Bitmap mask = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ALPHA_8);
        if (radius > 0.0f) {
            Paint maskPaint = new Paint(paint.getFlags());
            configurePaint(maskPaint);
            Canvas canvas = new Canvas(mask);
            Bitmap alphaCopy = createAlphaCopy(source, maskPaint, false);
            canvas.drawBitmap(alphaCopy, 0.0f, 0.0f, maskPaint);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            maskPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));
            canvas.drawBitmap(alphaCopy, 0.0f, 0.0f, maskPaint);
        }
        return mask;
    }

    private RectF insetRect(RectF rect, float dx, float dy) {
        RectF result = new RectF(rect);
        result.inset(dx, dy);
        return result;
    }

    /**
     * Copies the source into an ARGB buffer, then redraws it through a color matrix into an
     * ARGB_8888 or ALPHA_8 result; the matrix's alpha row multiplies alpha by alphaScale, and the
     * results are clamped to 0..255.
     */
    private Bitmap tintBitmap(Bitmap source, Paint paint, boolean argb, float alphaScale) {
        Paint tintPaint = new Paint(paint.getFlags());
        configurePaint(tintPaint);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), argb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
        Bitmap copy = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(copy).drawBitmap(source, 0.0f, 0.0f, tintPaint);
        // keeps RGB and multiplies the alpha channel by alphaScale
        tintPaint.setColorFilter(new ColorMatrixColorFilter(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, alphaScale, 0.0f}));
        new Canvas(result).drawBitmap(copy, 0.0f, 0.0f, tintPaint);
        return result;
    }

    private RectF offsetRect(RectF rect, float dx, float dy) {
        RectF result = new RectF(rect);
        result.offset(dx, dy);
        return result;
    }

    private Bitmap createAlphaCopy(Bitmap source, Paint paint, boolean argb) {
        // Scaling alpha by 255 saturates it, so any pixel with alpha 1 or more becomes fully
        // opaque (3 becomes 765, clamped to 255), which gives a hard mask.
        return tintBitmap(source, paint, argb, 255.0f);
    }

    /**
     * Draws the hard silhouette, blurred by radius, into an ALPHA_8 bitmap padded by radius on
     * every side. With bounds of 100×50, radius 10 and offsets of -10, the bitmap is 120×70 and
     * the shape lands at (10, 10).
     */
    private Bitmap createBlurShadow(Bitmap source, Paint paint, float radius, RectF bounds, float offsetX, float offsetY) {
        Paint shadowPaint = new Paint(paint.getFlags());
        configurePaint(shadowPaint);
        float padding = 2.0f * radius;
        Bitmap shadow = Bitmap.createBitmap((int) Math.ceil(bounds.width() + padding), (int) Math.ceil(bounds.height() + padding), Bitmap.Config.ALPHA_8);
        if (radius > 0.0f) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            new Canvas(shadow).drawBitmap(createAlphaCopy(source, shadowPaint, false), null, offsetRect(bounds, -offsetX, -offsetY), shadowPaint);
        }
        return shadow;
    }

    // Builds the blurred outline of the source and draws the source on top of it.
    private Bitmap createStrokeBitmap(Bitmap source, Paint paint, float strokeWidth, RectF bounds, int color, float antialias, float factor, boolean keepInterior, float offsetX, float offsetY) {
        Paint strokePaint = new Paint(paint.getFlags());
        configurePaint(strokePaint);
        Canvas canvas = new Canvas();
        strokePaint.setColor(color);
        Bitmap shadow = createBlurShadow(source, strokePaint, strokeWidth, bounds, offsetX, offsetY);
        Bitmap stroke = Bitmap.createBitmap(shadow.getWidth(), shadow.getHeight(), Bitmap.Config.ALPHA_8);
        canvas.setBitmap(stroke);
        // Thresholding the blurred halo, which spreads about strokeWidth past the shape, turns it
        // into a solid enlarged silhouette: the outline before feathering.
        canvas.drawBitmap(createAlphaCopy(shadow, strokePaint, false), 0.0f, 0.0f, strokePaint);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Clearing through the alpha-boosted inner-edge band of that silhouette softens its
        // border; a factor of 2 doubles the band's alpha, so more of the border is cleared.
        canvas.drawBitmap(tintBitmap(createInnerShadowMask(shadow, strokePaint, antialias), strokePaint, false, factor), 0.0f, 0.0f, strokePaint);
        strokePaint.setXfermode(null);
        // With keepInterior false the source's own silhouette is cut out, leaving only a ring;
        // every call in this class passes true.
        if (!keepInterior) {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawBitmap(createAlphaCopy(source, strokePaint, false), null, offsetRect(bounds, -offsetX, -offsetY), strokePaint);
            strokePaint.setXfermode(null);
        }
        Bitmap result = Bitmap.createBitmap(stroke.getWidth(), stroke.getHeight(), source.getConfig());
        canvas.setBitmap(result);
        // The source sits strokeWidth in from the top-left, and expanding that rect by strokeWidth
        // again covers the whole stroke bitmap; that bitmap is drawn in the paint's color because
        // it is ALPHA_8.
        RectF target = offsetRect(bounds, -offsetX, -offsetY);
        canvas.drawBitmap(stroke, null, insetRect(target, -strokeWidth, -strokeWidth), strokePaint);
        canvas.drawBitmap(source, null, target, strokePaint);
        // Draws the source's colored inner-edge band last, blending the source's rim into the
        // outline.
        canvas.drawBitmap(tintBitmap(createInnerShadowMask(source, strokePaint, antialias), strokePaint, false, factor), null, target, strokePaint);
        return result;
    }

    private void drawStroke(Bitmap source, Paint paint, float strokeWidth, RectF bounds, int color, float antialias, float factor, boolean keepInterior, Canvas canvas) {
        // For bounds at the origin the offsets are -strokeWidth, so the stroke bitmap is placed
        // back by strokeWidth; the source lands at (0, 0), and the outline shows only where it
        // falls inside the target canvas.
        float left = bounds.left - strokeWidth;
        float top = bounds.top - strokeWidth;
        canvas.drawBitmap(createStrokeBitmap(source, paint, strokeWidth, bounds, color, antialias, factor, keepInterior, left, top), left, top, paint);
    }


    /**
     * Shrinks the bitmap by its longer side only if that side exceeds the matching screen
     * dimension, never enlarges it, then centers it. For example, 2000×1000 on a 1080-wide screen
     * gets scale 0.54, size 1080×540 and x offset 0.
     */
    private Matrix createFitMatrix(Bitmap source) {
        float scale;
        if (source.getWidth() > source.getHeight()) {
            scale = source.getWidth() <= this.screenWidth ? 1.0f : (float) this.screenWidth / source.getWidth();
        } else {
            scale = source.getHeight() <= this.screenHeight ? 1.0f : (float) this.screenHeight / source.getHeight();
        }
        Matrix fit = new Matrix();
        fit.postScale(scale, scale);
        fit.postTranslate((this.screenWidth - source.getWidth() * scale) / 2.0f, (this.screenHeight - source.getHeight() * scale) / 2.0f);
        return fit;
    }

    public int getColorFill() {
        return this.colorFill;
    }

    public Bitmap getFinalBitmap() {
        return createFinalBitmap();
    }

    public Path getPath() {
        return this.path;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    /**
     * Builds a new ARGB_8888 bitmap the size of the source on each call. When strokeWidth is 0,
     * antialias and factor are also passed as 0, so the blur and masks are empty and only the
     * source is drawn.
     */
    public Bitmap createFinalBitmap() {
        Bitmap result = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        RectF rectF = new RectF();
        rectF.left = 0.0f;
        rectF.top = 0.0f;
        rectF.bottom = this.bitmap.getHeight();
        rectF.right = this.bitmap.getWidth();
        if (this.strokeWidth == 0.0f) {
            drawStroke(this.bitmap, new Paint(), this.strokeWidth, rectF, this.colorFill, 0.0f, 0.0f, true, canvas);
        } else {
            drawStroke(this.bitmap, new Paint(), this.strokeWidth, rectF, this.colorFill, this.antialias, this.factor, true, canvas);
        }
        return result;
    }

    public void setupMatrix(Matrix matrix) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap finalBitmap = createFinalBitmap();
        canvas.drawBitmap(finalBitmap, createFitMatrix(finalBitmap), null);
    }

    public void setAntialias(float antialias) {
        this.antialias = antialias;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setColorFill(int colorFill) {
        this.colorFill = colorFill;
        invalidate();
    }

    public void setFactor(float factor) {
        this.factor = factor;
        invalidate();
    }

    public void setHeightScreen(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setWidthScreen(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}
