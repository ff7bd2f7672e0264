package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Bitmap;

import beauty.picshop.filters.selfie.R;

/**
 * The waist tool's narrowing and widening, over a larger region lower down, where the hips are.
 */
public class HipsTool extends WaistTool {

    public HipsTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        super(bitmap, activity, scaleImage, R.string.hips);
    }

    @Override
    float startCenterY() {
        return 0.6f;
    }

    @Override
    float regionWidth() {
        return 0.36f;
    }

    @Override
    float regionHeight() {
        return 0.13f;
    }
}
