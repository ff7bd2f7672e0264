/*
 * Restyles a tab's direct ImageView and TextView children to match its selected state: each setter
 * stores one drawable resource or colour and re-applies at once, and setSelected re-applies after
 * the framework updates the state. Until some setter has run nothing is touched, so the icon and
 * text colour from the layout stay as they are.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A bottom-menu tab: an icon and a label that swap to their selected drawable and colour when
 * the tab is selected.
 */
public class MenuConstrainLayout extends ConstraintLayout {
    /**
     * For all four fields, 0, the default, means not set.
     */
    private int resDrawableImv;
    private int resDrawableSelect;
    private int colorText;
    private int colorTextSelect;
    private boolean styled;

    public MenuConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setters may come in any order; each one applies whatever has been set so far.
     */
    public void setResDrawableImv(int resDrawableImv) {
        this.resDrawableImv = resDrawableImv;
        styled = true;
        applyState();
    }

    public void setResDrawableSelect(int resDrawableSelect) {
        this.resDrawableSelect = resDrawableSelect;
        styled = true;
        applyState();
    }

    public void setColorText(int colorText) {
        this.colorText = colorText;
        styled = true;
        applyState();
    }

    public void setColorTextSelect(int colorTextSelect) {
        this.colorTextSelect = colorTextSelect;
        styled = true;
        applyState();
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so that applyState reads the new isSelected.
        super.setSelected(selected);
        applyState();
    }

    /**
     * Only what was set is applied: a tab given no selected drawable keeps its own icon.
     */
    private void applyState() {
        if (!styled) {
            return;
        }
        boolean selected = isSelected();
        // Only direct children are styled; views nested deeper are left alone.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                int drawable = selected ? resDrawableSelect : resDrawableImv;
                // A zero value is skipped, so an unset state keeps the current image or colour,
                // and a colour of 0 (transparent) is never applied.
                if (drawable != 0) {
                    ((ImageView) child).setImageResource(drawable);
                }
            } else if (child instanceof TextView) {
                int color = selected ? colorTextSelect : colorText;
                if (color != 0) {
                    ((TextView) child).setTextColor(color);
                }
            }
        }
    }
}
