package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.view.View;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Manages the text stickers of a container and the text editor shown in the text fragment
 * container. showTextEditor, restoreState and saveState use TextEditFragment/TextData (issue 6)
 * and are added with them.
 */
public class StickerManager {
    public static final String TEXT_EDITOR_TAG = "text_editor_fragment";

    protected FrameLayout container;
    protected int containerId;

    /** Takes back the container and fragment container after the activity was rebuilt. */
    public void restore(FragmentActivity activity, FrameLayout container, int containerId) {
        this.container = container;
        this.containerId = containerId;
    }

    /** Removes the open text editor; returns false when none is open. */
    public boolean closeTextEditor(FragmentActivity activity) {
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag(TEXT_EDITOR_TAG);
        if (editor == null || !editor.isVisible()) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(editor).commitAllowingStateLoss();
        return true;
    }

    /** Deselects the selected text sticker (its edit panel goes with it); false when none is. */
    public boolean closeTextPanel(FragmentActivity activity) {
        if (container == null || !hasTextSelected(container)) {
            return false;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView) {
                child.setSelected(false);
            }
        }
        return true;
    }

    public static boolean hasTextSelected(FrameLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView && child.isSelected()) {
                return true;
            }
        }
        return false;
    }
}
