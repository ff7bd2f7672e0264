package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text editor of TextEditFragment (layout id text_lib_edittext).
 */
public class TextStickerEditText extends EditText {

    public TextStickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
