/*
 * Builds colour swatches from a string array picked by hair colour mode and shows the colour
 * panel. Picking a swatch rebuilds the tinted effect pixels from the source and calls remix.
 * makeEffect shades the chosen colour by each pixel's brightness and mixes it over the pixel.
 * close hides the panel again.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import beauty.picshop.filters.selfie.R;

/**
 * Tints where the finger paints with the chosen colour, keeping the photo's light and shade.
 * In hair colour mode it stays open and Save commits the tint.
 */
public class SkinColorTool extends MaskTool {
    private static final float STRENGTH = 0.75f;

    private int color;

    public SkinColorTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        super(bitmap, activity, scaleImage, activity.hairColorMode ? R.string.hair_color : R.string.skin_color);
        activity.findViewById(R.id.toolColorPanel).setVisibility(View.VISIBLE);
        String[] colors = activity.getResources().getStringArray(
                activity.hairColorMode ? R.array.slim_hair_colors : R.array.slim_skin_colors);
        LinearLayout row = activity.findViewById(R.id.toolColors);
        row.removeAllViews();
        int size = activity.getResources().getDimensionPixelSize(R.dimen.slim_swatch_size);
        for (String code : colors) {
            final int swatchColor = Color.parseColor(code);
            View swatch = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // A sixth of the swatch size on each side spaces swatches a third of a swatch apart.
            params.setMargins(size / 6, 0, size / 6, 0);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(swatchColor);
            swatch.setOnClickListener(v -> selectColor(row, v, swatchColor));
            row.addView(swatch);
        }
        // The first colour starts selected, which also builds the first effect.
        selectColor(row, row.getChildAt(0), Color.parseColor(colors[0]));
    }

    private void selectColor(ViewGroup row, View chosen, int newColor) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View swatch = row.getChildAt(i);
            swatch.setSelected(swatch == chosen);
            swatch.setAlpha(swatch == chosen ? 1f : 0.5f);
        }
        // Picking the same colour again skips rebuilding the whole effect.
        if (newColor != color) {
            color = newColor;
            effectPixels = makeEffect(sourcePixels, width, height);
            remix();
        }
    }

    @Override
    int[] makeEffect(int[] pixels, int w, int h) {
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Mid grey takes the colour itself; darker and lighter pixels darken or lighten it.
            float light = (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)) / 255f;
            // The tint keeps the pixel's own alpha and goes to mix with weight (int)(0.75*255) =
            // 191.
            out[i] = mix(c, Color.argb(Color.alpha(c), shade(Color.red(color), light),
                    shade(Color.green(color), light), shade(Color.blue(color), light)), (int) (STRENGTH * 255));
        }
        return out;
    }

    private static int shade(int channel, float light) {
        // Below mid grey the channel is scaled by 2*light; above it, it moves toward 255 by
        // 2*light-1: channel 200 with light 0.25 gives 100, and with light 0.75 gives 227.5 before
        // clamping.
        return light < 0.5f ? clamp(channel * 2 * light) : clamp(channel + (255 - channel) * (2 * light - 1));
    }

    // Puts the painted tint into the photo, if anything was painted.
    public void commit() {
        if (hasPaint()) {
            super.apply();
        }
    }

    @Override
    void apply() {
        if (hasPaint()) {
            super.apply();
        } else if (!activity.hairColorMode) {
            close();
        }
    }

    @Override
    void close() {
        // Hides the panel the constructor showed.
        activity.findViewById(R.id.toolColorPanel).setVisibility(View.GONE);
        super.close();
    }
}
