package sticker;

/**
 * The loaded sticker/overlay catalogue. Still to add with model.StickerItem (issue 5):
 * public static List<StickerItem> items (the overlay list the editor reads).
 */
public class StickerStore {
    /** Set once the catalogue has been loaded; null before. */
    public static StickerStore instance;
}
