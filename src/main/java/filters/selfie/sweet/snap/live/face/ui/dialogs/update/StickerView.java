package filters.selfie.sweet.snap.live.face.ui.dialogs.update;

import android.content.Context;
import android.view.View;

/** A movable sticker in the sticker container; DialogHost is the one kind there is. */
public abstract class StickerView extends View {

    public StickerView(Context context) {
        super(context);
    }

    /** Redraws the sticker from its bitmap and effect settings. */
    public abstract void refresh();

    /** Shows or hides the selection frame and its corner controls. */
    public abstract void setViewSelected(boolean selected);
}
