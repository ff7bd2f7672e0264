package testhost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Taps a view as a finger can: only once it is shown and lies inside the window. */
public final class Screen {

    private Screen() {
    }

    /** Scrolls the view into sight as a finger does, checks it is shown inside the window and hands it back. */
    public static View inWindow(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        assertTrue(view + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(view + " lies outside the window", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        return view;
    }

    /** The touch goes through the window to whatever view is on top at the middle of the given one. */
    public static void tap(View view) {
        int[] at = new int[2];
        inWindow(view).getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        EditorLauncher.idle();
    }

    /** A list's row as the screen lays it out, the list scrolled to it as a finger does. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        EditorLauncher.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
