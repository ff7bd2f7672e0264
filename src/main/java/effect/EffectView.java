/*
 * Renders a source bitmap through one per-pixel effect chosen by mode, at an intensity value, and
 * draws the result under a movable matrix. setMode and setTranslateValues store their value and
 * clear the cached result. onDraw, getPreview and getResultBitmap then rebuild it lazily through
 * render. render copies the pixels into an int array and computes every output pixel from clamped
 * reads of nearby source pixels, keeping the source alpha. It writes the result into a new
 * ARGB_8888 bitmap. A Random seeded with the intensity makes the band offsets and noise repeat
 * exactly for the same value.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * Shows a bitmap with one glitch effect drawn over it. setMode picks the effect (-1 none, 0 RGB,
 * 1 RB, 2 GB, 3 RG, 4 Negative, 5 Swirl, 6 Pixel, 9 Emboss, 10 Sepia, 11 Bulge, 12 Cross,
 * 13 Glitch, 14 Neon, 15 Droste, 16 Scanline, 17 RedPaper, 18 Colortint, 19 TV VHS) and
 * setTranslateValues its intensity (0..100). The effect is computed on the CPU, pixel by pixel.
 */
public class EffectView extends View {
    private Bitmap source;
    /**
     * Cached output of render for the current mode and value; null means it must be rebuilt before
     * the next draw or getter call.
     */
    private Bitmap rendered;
    /**
     * Any negative mode makes render hand back the source bitmap itself, with no copy.
     */
    private int mode = -1;
    private int value;
    /**
     * Matrix.set copies the values, so later changes to the caller's matrix do not move the
     * picture until setSetUpMatrix is called again.
     */
    private final Matrix drawMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public EffectView(Context context, Bitmap bitmap) {
        super(context);
        source = bitmap;
    }

    public void setSetUpMatrix(Matrix matrix) {
        drawMatrix.set(matrix);
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Dropping the cache makes the next draw recompute the whole bitmap on the UI thread.
        rendered = null;
        invalidate();
    }

    public void setTranslateValues(int value) {
        this.value = value;
        rendered = null;
        invalidate();
    }

    /** The bitmap with the current effect (used for thumbnails). */
    public Bitmap getPreview() {
        return getResultBitmap();
    }

    /** The bitmap with the current effect at the current intensity, at full size. */
    public Bitmap getResultBitmap() {
        // The first caller after a change pays for the full per-pixel pass; every later call
        // returns the same bitmap object until a setter or release clears it.
        if (rendered == null)
            rendered = render(source, mode, value);
        return rendered;
    }

    /** Drops the rendered bitmap; it is not recycled, as the result may have been handed out (the glitch result becomes the editor's photo). */
    public void release() {
        rendered = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // render reads the source pixels, so drawing is skipped once the source is gone or
        // recycled.
        if (source != null && !source.isRecycled())
            canvas.drawBitmap(getResultBitmap(), drawMatrix, paint);
    }

    /**
     * Modes 7, 8 and any other non-negative value missing from the switch reach default, which
     * yields an unchanged pixel copy in a new bitmap.
     */
    static Bitmap render(Bitmap src, int mode, int value) {
        if (mode < 0)
            return src;
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // Shifts grow with the picture: value 100 moves a channel by a fifth of the width.
        int shift = Math.round(value * w / 500f);
        float t = value / 100f;
        float cx = w / 2f, cy = h / 2f, radius = Math.min(w, h) / 2f;
        // Seeding with value gives the same band layout and VHS noise on every render at one
        // intensity, so redraws do not flicker.
        Random random = new Random(value);
        int[] rowShift = new int[h];
        for (int y = 0, band = 0; y < h; y++) {
            // Rows form bands of h / 12 rows (at least 1; h = 600 gives 50). At each band start
            // there is a 1 in 3 chance of a random offset in [-shift, shift], otherwise 0. shift =
            // 0 calls nextInt(1), which is always 0.
            if (y % Math.max(1, h / 12) == 0) band = random.nextInt(3) == 0 ? random.nextInt(2 * shift + 1) - shift : 0;
            rowShift[y] = band;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                // The unsigned shift keeps alpha in 0..255; alpha is written back unchanged for
                // every mode.
                int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                switch (mode) {
                    // Red is read shift pixels to the right and blue shift pixels to the left,
                    // while green stays in place; reads past the border repeat the edge pixel.
                    case 0: r = red(in, w, h, x + shift, y); b = blue(in, w, h, x - shift, y); break;
                    case 1: r = red(in, w, h, x + shift, y); b = blue(in, w, h, x + shift, y); break;
                    case 2: g = green(in, w, h, x - shift, y); b = blue(in, w, h, x - shift, y); break;
                    case 3: r = red(in, w, h, x + shift, y); g = green(in, w, h, x + shift, y); break;
                    case 4: r = 255 - r; g = 255 - g; b = 255 - b; break;
                    case 5: case 11: {
                        // k runs from 1 at the centre to 0 at the circle's edge, so both swirl and
                        // bulge fade out towards the edge and leave pixels outside the circle
                        // untouched.
                        float dx = x - cx, dy = y - cy, d = (float) Math.sqrt(dx * dx + dy * dy);
                        int sx = x, sy = y;
                        if (d < radius) {
                            float k = 1 - d / radius;
                            if (mode == 5) {
                                // The angle is k² · t · 2π. For example, halfway to the edge (k =
                                // 0.5) at value 100 the pixel is read a quarter turn away.
                                double turn = k * k * t * 2 * Math.PI, cos = Math.cos(turn), sin = Math.sin(turn);
                                sx = (int) (cx + dx * cos - dy * sin);
                                sy = (int) (cy + dx * sin + dy * cos);
                            } else {
                                // s below 1 reads from closer to the centre, which magnifies it;
                                // at the very centre with value 100, s is 0 and the pixel comes
                                // from the centre itself.
                                float s = 1 - t * k * k;
                                sx = (int) (cx + dx * s);
                                sy = (int) (cy + dy * s);
                            }
                        }
                        c = at(in, w, h, sx, sy);
                        r = (c >> 16) & 0xff; g = (c >> 8) & 0xff; b = c & 0xff;
                        break;
                    }
                    case 6: {
                        // Each pixel takes the top-left pixel of its block. For example, w = 800
                        // and value 50 give round(0.5 · 800 / 20) = 20-pixel blocks.
                        int block = Math.max(1, Math.round(t * w / 20f));
                        c = at(in, w, h, x / block * block, y / block * block);
                        r = (c >> 16) & 0xff; g = (c >> 8) & 0xff; b = c & 0xff;
                        break;
                    }
                    case 9: {
                        int l = lum(at(in, w, h, x + 1, y + 1)) - lum(at(in, w, h, x - 1, y - 1));
                        // The luminance difference across one diagonal is centred on grey 128 and
                        // amplified 1x at value 0 up to 5x at value 100.
                        r = g = b = clamp(128 + l * (1 + 4 * t));
                        break;
                    }
                    case 10: {
                        int sr = clamp(0.393f * r + 0.769f * g + 0.189f * b), sg = clamp(0.349f * r + 0.686f * g + 0.168f * b),
                                sb = clamp(0.272f * r + 0.534f * g + 0.131f * b);
                        // Intensity blends the original colour towards the sepia weights, so value
                        // 0 leaves the pixel unchanged.
                        r = mix(r, sr, t); g = mix(g, sg, t); b = mix(b, sb, t);
                        break;
                    }
                    case 12: {
                        // Spacing shrinks from 12 at value 0 to 2 at value 100. Adding h keeps x -
                        // y + h positive, because x ≥ 0 and y < h, so the modulo never sees a
                        // negative number.
                        int spacing = Math.max(2, 12 - (int) (t * 10));
                        boolean line = (x + y) % spacing == 0 || (x - y + h) % spacing == 0;
                        // Only pixels darker than luminance 160 that lie on a line are blackened;
                        // bright areas keep their colour.
                        if (line && lum(c) < 160) r = g = b = 0;
                        break;
                    }
                    case 13: {
                        int sx = x + rowShift[y];
                        // The row's band offset moves all three channels, and red and blue are
                        // split by half the shift in opposite directions.
                        r = red(in, w, h, sx + shift / 2, y); g = green(in, w, h, sx, y); b = blue(in, w, h, sx - shift / 2, y);
                        break;
                    }
                    case 14: {
                        int gx = lum(at(in, w, h, x + 1, y)) - lum(at(in, w, h, x - 1, y));
                        int gy = lum(at(in, w, h, x, y + 1)) - lum(at(in, w, h, x, y - 1));
                        // Edge strength is the sum of the horizontal and vertical luminance
                        // gradients with gain 1 to 5. The colour is then scaled by e / 128, so
                        // flat areas turn black.
                        int e = clamp((Math.abs(gx) + Math.abs(gy)) * (1 + 4 * t));
                        r = clamp(e * r / 128f); g = clamp(e * g / 128f); b = clamp(e * b / 128f);
                        break;
                    }
                    case 15: {
                        // Each ring towards the centre repeats the picture at half the size.
                        float sx = x, sy = y;
                        // level is 0 at the centre and 1 on the frame's border, measured along
                        // whichever axis is relatively farther out.
                        float level = Math.max(Math.abs(x - cx) / cx, Math.abs(y - cy) / cy);
                        float limit = 0.5f + 0.4f * (1 - t);
                        // The offset doubles until level reaches limit (0.9 at value 0, 0.5 at
                        // value 100). For example, at value 100 a point with level 0.2 doubles to
                        // 0.4, then 0.8, so it reads from 4x farther out. The level > 0 test stops
                        // the exact centre from looping forever.
                        while (level < limit && level > 0) {
                            sx = cx + (sx - cx) * 2;
                            sy = cy + (sy - cy) * 2;
                            level *= 2;
                        }
                        c = at(in, w, h, (int) sx, (int) sy);
                        r = (c >> 16) & 0xff; g = (c >> 8) & 0xff; b = c & 0xff;
                        break;
                    }
                    case 16: {
                        // The period grows from 2 to 8 rows; the first half of each period is
                        // darkened by 60%. For example, value 50 gives a period of 5, and rows 0
                        // and 1 of every 5 are darkened.
                        int period = Math.max(2, 2 + (int) (t * 6));
                        if (y % period < period / 2) { r = mix(r, 0, 0.6f); g = mix(g, 0, 0.6f); b = mix(b, 0, 0.6f); }
                        break;
                    }
                    case 17: {
                        int l = lum(c);
                        // Red moves towards a brightened luminance while green and blue move
                        // towards a quarter of it, blended by intensity.
                        r = mix(r, clamp(l * 1.2f + 40), t); g = mix(g, l / 4, t); b = mix(b, l / 4, t);
                        break;
                    }
                    case 18: {
                        // value · 3.6 maps 0..100 onto the full 0..360 hue circle at full
                        // saturation and brightness. Intensity sets only the hue here, because the
                        // blend strength is fixed at 0.7.
                        int tint = android.graphics.Color.HSVToColor(new float[]{value * 3.6f, 1, 1});
                        r = mix(r, r * ((tint >> 16) & 0xff) / 255, 0.7f);
                        g = mix(g, g * ((tint >> 8) & 0xff) / 255, 0.7f);
                        b = mix(b, b * (tint & 0xff) / 255, 0.7f);
                        break;
                    }
                    case 19: {
                        int sx = x + rowShift[y] / 2;
                        // The row shift is half of the glitch band and the colour split is a third
                        // of shift. Every third row is darkened by 30%.
                        r = red(in, w, h, sx + shift / 3, y); g = green(in, w, h, sx, y); b = blue(in, w, h, sx - shift / 3, y);
                        if (y % 3 == 0) { r = mix(r, 0, 0.3f); g = mix(g, 0, 0.3f); b = mix(b, 0, 0.3f); }
                        // One noise value of up to ±30 · t is drawn per pixel and added to all
                        // three channels alike, continuing the same seeded sequence used for the
                        // bands.
                        int noise = (int) ((random.nextFloat() - 0.5f) * 60 * t);
                        r = clamp(r + noise); g = clamp(g + noise); b = clamp(b + noise);
                        break;
                    }
                    default: break;
                }
                out[y * w + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        // Each render allocates a new bitmap and leaves the source untouched.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int at(int[] px, int w, int h, int x, int y) {
        // Coordinates are clamped to the nearest edge pixel, so every effect may read outside the
        // bitmap without bounds checks.
        return px[Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))];
    }

    private static int red(int[] px, int w, int h, int x, int y) {
        return (at(px, w, h, x, y) >> 16) & 0xff;
    }

    private static int green(int[] px, int w, int h, int x, int y) {
        return (at(px, w, h, x, y) >> 8) & 0xff;
    }

    private static int blue(int[] px, int w, int h, int x, int y) {
        return at(px, w, h, x, y) & 0xff;
    }

    private static int lum(int c) {
        // Weighted sum of the three channels, truncated to 0..255; alpha is ignored.
        return (int) (0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff));
    }

    private static int mix(int from, int to, float t) {
        // Linear blend: t = 0 gives from, t = 1 gives to, and the result is clamped.
        return clamp(from + (to - from) * t);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
