package editor;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/** The editor's tool-fragment host; its tools report back through EditorResultListener. */
public class EditorHost extends Fragment {

    /** onResult hands over the edited bitmap; onClose closes the tool without one. */
    public interface EditorResultListener {
        void onResult(Bitmap bitmap);

        void onClose(boolean changed);
    }
}
