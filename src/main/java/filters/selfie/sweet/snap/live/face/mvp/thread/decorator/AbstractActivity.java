package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: keeps the activity for subclasses and shows or hides the action bar
 * by the screen's ToolbarType.
 */
public abstract class AbstractActivity extends AppCompatActivity {
    protected AppCompatActivity activity;

    public enum ToolbarType {
        NONE
    }

    protected abstract ToolbarType getToolbarType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (getToolbarType() == ToolbarType.NONE && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
