package setup;

import android.app.Activity;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySetup {
    /**
     * Drops the window title bar; screens calling this draw their own top bar. It must run before
     * setContentView.
     */
    public static void initialize(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }
}
