package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Decodes bitmaps from the app's assets. */
public class BitmapLoader {

    /** maxSize limits the longer side (by powers of two); -1 decodes at full size. Null on failure. */
    public static Bitmap loadAsset(Context context, String assetPath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            if (maxSize > 0) {
                options.inJustDecodeBounds = true;
                try (InputStream in = context.getAssets().open(assetPath)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                int sample = 1;
                while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize)
                    sample *= 2;
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            try (InputStream in = context.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
