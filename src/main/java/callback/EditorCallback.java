package callback;

import model.StickerItem;

/** What the editor activity offers its tool fragments. */
public interface EditorCallback {

    /** A sticker picked in a panel is added to the photo; itemType is the item's kind. */
    void onItemAdded(StickerItem item, int itemType);
}
