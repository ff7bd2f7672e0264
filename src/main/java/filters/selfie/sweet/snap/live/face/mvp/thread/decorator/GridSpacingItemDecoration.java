/*
 * Adds even gaps around RecyclerView grid cells based on the item's column, which is position
 * modulo spanCount. In vertical mode every cell also gets spacing on its outer edges: with 3
 * columns and spacing 30, left/right come out 30/10, 20/20 and 10/30, so each inner gap also
 * totals 30.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private boolean vertical;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean vertical) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int position = recyclerView.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (this.vertical) {
            rect.left = spacing - ((column * spacing) / spanCount);
            rect.right = ((column + 1) * spacing) / spanCount;
            if (position < spanCount) {
                rect.top = spacing;
            }
            rect.bottom = spacing;
            return;
        }
        // Otherwise the outer edges get no spacing: 3 columns with spacing 30 yield 0/20, 10/10
        // and 20/0, and only rows after the first get a top gap.
        rect.left = (column * spacing) / spanCount;
        rect.right = spacing - (((column + 1) * spacing) / spanCount);
        if (position >= spanCount) {
            rect.top = spacing;
        }
    }
}
