package testhost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

/** Taps a view as a finger can: only once it is shown and lies inside the window. */
public final class Screen {

    private Screen() {
    }

    /** Lays the screen out, checks the view is shown inside the window and hands it back. */
    public static View inWindow(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        assertTrue("shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue("inside the window", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        return view;
    }

    public static void tap(View view) {
        inWindow(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
