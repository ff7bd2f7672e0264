package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.app.Activity;

import beauty.picshop.filters.selfie.R;

/** The effect images of the thumbnail strips and the blend mode of each. */
public class BlendConfig {
    public static int multiplyMode = 1;
    public static int overlayMode = 2;
    /** Light-filter images (strip type 10); blendModes[i] is the mode of filterImages[i]. */
    public static int[] filterImages = {R.drawable.ufilter_01, R.drawable.ufilter_02, R.drawable.ufilter_03};
    public static int[] blendModes = {0, multiplyMode, overlayMode};
    /** Texture images (strip type 20). */
    public static int[] textureImages = {R.drawable.utexture_01, R.drawable.utexture_02, R.drawable.utexture_03};

    /** Bytes the app can still allocate. */
    public static double availableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /** In library mode every item may be applied; otherwise only up to a strip's free count. */
    public static boolean libraryMode;

    /** Whether strips show items past their free count as locked: always, as nothing is bought here. */
    public static boolean cacheFor(Activity activity) {
        return true;
    }

    /** The images and modes are built in, so there is nothing to load. */
    public static void loadConfig(Activity activity) {
    }

    public interface FinishListener {
        void onFinish();
    }

    public interface LoadListener {
        void onLoad();
    }

    public interface ReadyListener {
        void onReady();
    }
}
