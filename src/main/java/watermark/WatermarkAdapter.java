package watermark;

import android.content.Context;

import java.util.List;

import model.StickerItem;
import ui.sticker.StickerAdapter;

/** The editor's watermark list: sticker rows in the watermark item layout. */
public class WatermarkAdapter extends StickerAdapter {

    public WatermarkAdapter(List<StickerItem> items, Context context, int layoutId) {
        super(items, context, layoutId);
    }
}
