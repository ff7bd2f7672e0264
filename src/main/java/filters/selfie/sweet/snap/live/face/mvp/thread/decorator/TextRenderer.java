package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

/**
 * The text-sticker manager under the name the editor's export uses. The static
 * renderText(Canvas, TextData, int) draws a TextData (issue 6's type) and is added with it.
 */
public class TextRenderer extends StickerManager {
}
