package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;

import java.io.File;

public class CachePathResolver {
    /**
     * Absolute path of the folder named path inside the app's private files folder.
     */
    public static String resolve(Context context, String path) {
        return new File(context.getFilesDir(), path).getAbsolutePath();
    }
}
