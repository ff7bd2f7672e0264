package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.view.View;

/**
 * A text sticker in the sticker container; selection is the View's selected state.
 * getTextData() returns TextData (issue 6's type) and is added when that class is in the tree.
 */
public class TextStickerView extends View {

    public TextStickerView(Context context) {
        super(context);
    }
}
