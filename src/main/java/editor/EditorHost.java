package editor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import beauty.picshop.filters.selfie.R;

/**
 * The editor's "motion" tool ("motion_fragment"): it smears the photo sideways as if it moved
 * while the shutter was open. The bar sets the streak length (0..100 % of half the photo's width),
 * done hands the smeared photo back through EditorResultListener.onResult, back closes the tool
 * without one.
 */
public class EditorHost extends Fragment {

    /** onResult hands over the edited bitmap; onClose closes the tool without one. */
    public interface EditorResultListener {
        void onResult(Bitmap bitmap);

        void onClose(boolean changed);
    }

    private EditorResultListener listener;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private ImageView preview;
    private int distance = 20;

    public static EditorHost newInstance() {
        return new EditorHost();
    }

    public void setListener(EditorResultListener listener) {
        this.listener = listener;
    }

    public void setResultListener(EditorResultListener listener) {
        this.listener = listener;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (preview != null) {
            updatePreview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ufragment_motion, container, false);
        preview = v.findViewById(R.id.imvMotion_preview);
        SeekBar distanceBar = v.findViewById(R.id.seekbarMotion_distance);
        distanceBar.setProgress(distance);
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distance = progress;
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        v.findViewById(R.id.btnBack_motion).setOnClickListener(view -> handleBackPressed());
        v.findViewById(R.id.btnSave_motion).setOnClickListener(view -> {
            if (listener != null) {
                listener.onResult(resultBitmap);
            }
        });
        updatePreview();
        return v;
    }

    private void updatePreview() {
        resultBitmap = sourceBitmap == null ? null : motionBlur(sourceBitmap, sourceBitmap.getWidth() * distance / 200);
        preview.setImageBitmap(resultBitmap);
    }

    /**
     * Each pixel becomes the average of the length pixels of its row centred on it (edges repeat),
     * so a sharp edge turns into a length-wide ramp. A length under 2 gives an unchanged copy.
     */
    static Bitmap motionBlur(Bitmap source, int length) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] row = new int[width];
        int[] out = new int[width];
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int before = length / 2;
        int after = length - before - 1;
        for (int y = 0; y < height; y++) {
            source.getPixels(row, 0, width, 0, y, width, 1);
            if (length < 2) {
                result.setPixels(row, 0, width, 0, y, width, 1);
                continue;
            }
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -before; i <= after; i++) {
                int c = row[Math.min(Math.max(i, 0), width - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int x = 0; x < width; x++) {
                out[x] = (int) (a / length) << 24 | (int) (r / length) << 16 | (int) (g / length) << 8 | (int) (b / length);
                int leaving = row[Math.min(Math.max(x - before, 0), width - 1)];
                int entering = row[Math.min(x + after + 1, width - 1)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
            result.setPixels(out, 0, width, 0, y, width, 1);
        }
        return result;
    }

    /** Back closes the tool without a result. */
    public void handleBackPressed() {
        if (listener != null) {
            listener.onClose(false);
        }
    }
}
