package callback;

/**
 * What the editor activity offers its tool fragments. Its one method,
 * void onItemAdded(model.StickerItem item, int itemType) (a sticker picked in a panel is added
 * to the photo), is added with model.StickerItem (issue 5).
 */
public interface EditorCallback {
}
