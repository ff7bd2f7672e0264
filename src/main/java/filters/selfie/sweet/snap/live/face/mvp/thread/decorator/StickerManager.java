package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Manages the text stickers of a container and the text editor (TextEditFragment) shown in the
 * text fragment container.
 */
public class StickerManager {
    public static final String TEXT_EDITOR_TAG = "text_editor_fragment";
    private static final String TEXT_STATE_KEY = "text_stickers";

    protected FrameLayout container;
    protected int containerId;

    /** Takes back the container and fragment container after the activity was rebuilt. */
    public void restore(FragmentActivity activity, FrameLayout container, int containerId) {
        this.container = container;
        this.containerId = containerId;
    }

    /** Opens the text editor; the text it hands back is added to container as a text sticker. */
    public void showTextEditor(final FragmentActivity activity, final FrameLayout container, int containerId) {
        this.container = container;
        this.containerId = containerId;
        TextEditFragment editor = new TextEditFragment();
        editor.setArguments(new Bundle());
        editor.setTextApplyListener(data -> {
            container.addView(new TextStickerView(activity, data), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            closeTextEditor(activity);
        });
        activity.findViewById(containerId).bringToFront();
        activity.getSupportFragmentManager().beginTransaction().add(containerId, editor, TEXT_EDITOR_TAG)
                .commitAllowingStateLoss();
    }

    /** Keeps the container's text stickers in state, under key (a default key when null). */
    public void saveState(Bundle state, FrameLayout container, String key) {
        ArrayList<TextData> texts = new ArrayList<>();
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView) {
                texts.add(((TextStickerView) child).getTextData());
            }
        }
        if (!texts.isEmpty()) {
            state.putSerializable(key == null ? TEXT_STATE_KEY : key, texts);
        }
    }

    /** Puts back the text stickers saveState kept under key (a default key when null). */
    @SuppressWarnings("unchecked")
    public void restoreState(FragmentActivity activity, Bundle state, FrameLayout container, int containerId, String key) {
        restore(activity, container, containerId);
        if (state == null) {
            return;
        }
        ArrayList<TextData> texts = (ArrayList<TextData>) state.getSerializable(key == null ? TEXT_STATE_KEY : key);
        for (int i = 0; texts != null && i < texts.size(); i++) {
            container.addView(new TextStickerView(activity, texts.get(i)), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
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
