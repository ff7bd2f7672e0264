package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the sticker packs the app knows about in memory.
 */
public class CacheRegistry {
    public static List<String> entries = new ArrayList<>();
}
