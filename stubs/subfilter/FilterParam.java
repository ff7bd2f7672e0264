// Stand-in for the photo-filter library's brightness sub-filter: adds the given amount to the
// red, green and blue of every pixel, clamped to 0..255 (alpha unchanged). Java replacement for
// the library's native code.
package subfilter;

public class FilterParam {
    private final int brightness;

    public FilterParam(int brightness) {
        this.brightness = brightness;
    }

    public void apply(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = clamp(((p >> 16) & 0xFF) + brightness);
            int g = clamp(((p >> 8) & 0xFF) + brightness);
            int b = clamp((p & 0xFF) + brightness);
            pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
