package bottombar;

import android.view.View;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.StickerView;

/**
 * Keeps one sticker selected at a time in the sticker container, and lets back clear that
 * selection before anything else.
 */
public class BottomBarHelper {

    /** Told when a sticker in the container is selected. */
    public interface SelectionListener {
        void onSelected(View selected);
    }

    private FrameLayout container;

    /** The listener each new sticker takes: selecting one deselects every other sticker. */
    public static SelectionListener createSelectionListener(final FrameLayout container) {
        return selected -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != selected && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        };
    }

    public void restore(FragmentActivity activity, FrameLayout container) {
        this.container = container;
    }

    /** Deselects a selected sticker; returns true when there was one (the back press is used up). */
    public boolean handleBackPressed() {
        if (container == null) {
            return false;
        }
        boolean handled = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerView && child.isSelected()) {
                ((StickerView) child).setViewSelected(false);
                handled = true;
            }
        }
        return handled;
    }
}
