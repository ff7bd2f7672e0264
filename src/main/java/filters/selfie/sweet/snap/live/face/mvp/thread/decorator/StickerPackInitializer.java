package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

public class StickerPackInitializer {
    /**
     * Registers the sticker packs shipped in the app's assets ("stickers/"), one entry per pack
     * folder.
     */
    public static void initialize(Context context) throws IOException {
        String[] packs = context.getAssets().list("stickers");
        if (packs != null) {
            CacheRegistry.entries.addAll(Arrays.asList(packs));
        }
    }
}
