package sticker;

import java.util.List;

import model.StickerItem;

/** The loaded sticker/overlay catalogue. */
public class StickerStore {
    /** Set once the catalogue has been loaded; null before. */
    public static StickerStore instance;

    /** The overlay list the editor shows; null or empty when there are no overlays. */
    public static List<StickerItem> items;
}
