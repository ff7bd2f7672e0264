package filter;

import android.graphics.Bitmap;

import filterparam.FilterParam;

/** A named colour filter. apply runs its 4x5 colour matrix over every pixel. */
public class FilterItem {
    /** Rows R, G, B, A of {r, g, b, a, offset}, one preset per FilterParam type from 1 on. */
    static final float[][] MATRICES = {
            // 1 Mono
            {0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0},
            // 2 Sepia
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            // 3 Warm
            {1.1f, 0, 0, 0, 10, 0, 1, 0, 0, 0, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0},
            // 4 Cool
            {0.85f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.15f, 0, 10, 0, 0, 0, 1, 0},
            // 5 Vivid
            {1.4f, -0.2f, -0.2f, 0, 0, -0.2f, 1.4f, -0.2f, 0, 0, -0.2f, -0.2f, 1.4f, 0, 0, 0, 0, 0, 1, 0},
            // 6 Fade
            {0.8f, 0, 0, 0, 40, 0, 0.8f, 0, 0, 40, 0, 0, 0.8f, 0, 40, 0, 0, 0, 1, 0},
            // 7 Invert
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
    };

    private String name;
    private FilterParam param;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setParam(FilterParam param) {
        this.param = param;
    }

    /** A filtered copy of bitmap; type 0 returns bitmap itself, and a null bitmap gives null. */
    public Bitmap apply(Bitmap bitmap) {
        if (bitmap == null || param == null || param.type <= 0 || param.type > MATRICES.length)
            return bitmap;
        float[] m = MATRICES[param.type - 1];
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
