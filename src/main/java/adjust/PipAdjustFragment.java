package adjust;

import androidx.fragment.app.Fragment;

/** The photo-in-photo adjust panel; the editor only listens to it and removes it. */
public class PipAdjustFragment extends Fragment {

    public interface AdjustListener {
        void onCancel();

        void onApply(int first, int second, int third, int fourth);
    }

    private AdjustListener adjustListener;

    public void setAdjustListener(AdjustListener listener) {
        this.adjustListener = listener;
    }
}
