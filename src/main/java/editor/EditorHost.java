package editor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * The editor's tool-fragment host (the editor's "motion" tool): it shows the photo it is given;
 * its tools report back through EditorResultListener.
 */
public class EditorHost extends Fragment {

    /** onResult hands over the edited bitmap; onClose closes the tool without one. */
    public interface EditorResultListener {
        void onResult(Bitmap bitmap);

        void onClose(boolean changed);
    }

    private EditorResultListener listener;
    private Bitmap sourceBitmap;
    private ImageView preview;

    public static EditorHost newInstance() {
        return new EditorHost();
    }

    public void setListener(EditorResultListener listener) {
        this.listener = listener;
    }

    public void setResultListener(EditorResultListener listener) {
        this.listener = listener;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (preview != null) {
            preview.setImageBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new ImageView(inflater.getContext());
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(sourceBitmap);
        return preview;
    }

    /** Back closes the tool without a result. */
    public void handleBackPressed() {
        if (listener != null) {
            listener.onClose(false);
        }
    }
}
