package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import beauty.picshop.filters.selfie.R;

/**
 * What the body tools share: the tool panel with its title, slider, Apply and Cancel; the photo
 * view showing the tool's preview; and the way back to the activity through applyBitmap/endTool.
 * Outside hair colour mode the tool panel takes the place of the top bar and the tool menu.
 */
abstract class BodyTool implements SlimBodyActivity.EditorTool, ScaleImage.OnBitmapTouchListener, ScaleImage.Overlay {
    final SlimBodyActivity activity;
    final ScaleImage scaleImage;
    final SeekBar seekBar;
    // The photo as it was when the tool started; previews are made from it.
    Bitmap source;
    Bitmap preview;

    BodyTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage, int titleRes, int sliderMax, int sliderStart) {
        this.activity = activity;
        this.scaleImage = scaleImage;
        ((TextView) activity.findViewById(R.id.toolName)).setText(titleRes);
        seekBar = activity.findViewById(R.id.toolSeekBar);
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(sliderMax);
        seekBar.setProgress(sliderStart);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                onSliderChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        activity.findViewById(R.id.toolApply).setOnClickListener(v -> apply());
        activity.findViewById(R.id.toolCancel).setOnClickListener(v -> cancel());
        activity.findViewById(R.id.ll_editor_skin_draw_erase).setVisibility(View.GONE);
        activity.findViewById(R.id.toolPanel).setVisibility(View.VISIBLE);
        if (!activity.hairColorMode) {
            activity.topUtils.setVisibility(View.GONE);
            activity.findViewById(R.id.containerMenuHome).setVisibility(View.GONE);
        }
        scaleImage.setOnBitmapTouchListener(this);
        scaleImage.setOverlay(this);
        start(bitmap);
        // The tool is ready: back now closes it.
        activity.toolBusy = false;
    }

    // Starts over from bitmap, the photo as it is now.
    void start(Bitmap bitmap) {
        source = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        onStart();
        showPreview(source.copy(Bitmap.Config.ARGB_8888, true));
    }

    void showPreview(Bitmap bitmap) {
        Bitmap old = preview;
        preview = bitmap;
        scaleImage.setImageBitmap(preview);
        if (old != null && old != preview) {
            old.recycle();
        }
    }

    // Called after source is set, before the first preview.
    abstract void onStart();

    abstract void onSliderChanged(int progress);

    // The photo with this tool's change, the size of source.
    Bitmap result() {
        return preview;
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            // After applyBitmap the tool goes on from the new photo.
            start(activity.currentBitmap);
        } else {
            close();
        }
    }

    void apply() {
        activity.applyBitmap(result());
        activity.undoButton.setEnabled(true);
        activity.redoButton.setEnabled(false);
        if (!activity.hairColorMode) {
            close();
        }
    }

    void cancel() {
        if (activity.hairColorMode) {
            start(activity.currentBitmap);
        } else {
            close();
        }
    }

    void close() {
        scaleImage.setOnBitmapTouchListener(null);
        scaleImage.setOverlay(null);
        scaleImage.setImageBitmap(activity.currentBitmap);
        if (preview != null) {
            preview.recycle();
            preview = null;
        }
        activity.findViewById(R.id.toolPanel).setVisibility(View.GONE);
        activity.topUtils.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.containerMenuHome).setVisibility(View.VISIBLE);
        activity.endTool();
    }

    static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    // The colour at (x, y) of the w-wide pixels, read between the four nearest pixels.
    static int sample(int[] pixels, int w, int h, float x, float y) {
        x = Math.max(0, Math.min(w - 1.001f, x));
        y = Math.max(0, Math.min(h - 1.001f, y));
        int x0 = (int) x;
        int y0 = (int) y;
        int x1 = Math.min(w - 1, x0 + 1);
        int y1 = Math.min(h - 1, y0 + 1);
        float fx = x - x0;
        float fy = y - y0;
        int c00 = pixels[y0 * w + x0];
        int c10 = pixels[y0 * w + x1];
        int c01 = pixels[y1 * w + x0];
        int c11 = pixels[y1 * w + x1];
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            float top = ((c00 >>> shift) & 255) * (1 - fx) + ((c10 >>> shift) & 255) * fx;
            float bottom = ((c01 >>> shift) & 255) * (1 - fx) + ((c11 >>> shift) & 255) * fx;
            result |= clamp(top * (1 - fy) + bottom * fy + 0.5f) << shift;
        }
        return result;
    }
}
