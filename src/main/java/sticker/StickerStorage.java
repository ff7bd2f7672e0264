package sticker;

import android.content.Context;

/**
 * Where the downloaded sticker packs are kept.
 */
public class StickerStorage {
    /**
     * Name of the folder, under the app's files folder, that holds the downloaded sticker packs.
     */
    public static String getDirectoryName(Context context) {
        return "s";
    }
}
