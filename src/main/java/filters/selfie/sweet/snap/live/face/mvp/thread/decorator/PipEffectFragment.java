package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import com.photo.frame.collageFunction.helper.Parameter;

import beauty.picshop.filters.selfie.R;

/**
 * The full-screen effect panel over the editor: it shows the photo and a sub-panel of effect
 * settings; the effect settings in force travel as a Parameter.
 */
public class PipEffectFragment extends Fragment {

    public interface FullEffectListener {
        /** The effects were applied: the result and the settings that made it. */
        void onApplied(Bitmap bitmap, Parameter parameter);

        void onFilterIndexChanged(int index);

        void onCancel();
    }

    private Bitmap sourceBitmap;
    private Parameter parameter = new Parameter();
    private FullEffectListener listener;
    private ImageView preview;
    private LinearLayout subPanel;

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (preview != null) {
            preview.setImageBitmap(bitmap);
        }
    }

    /** A new photo with the effect settings to start from (a copy is kept). */
    public void setImage(Bitmap bitmap, Parameter parameter) {
        this.parameter = new Parameter(parameter);
        setSourceBitmap(bitmap);
    }

    public void updateBitmap(Bitmap bitmap, Parameter parameter) {
        setImage(bitmap, parameter);
    }

    public void setFullEffectListener(FullEffectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        preview = new ImageView(inflater.getContext());
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(sourceBitmap);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subPanel = new LinearLayout(inflater.getContext());
        subPanel.setVisibility(View.GONE);
        root.addView(subPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The header's cancel and apply buttons hand the outcome back to the editor.
        LinearLayout header = new LinearLayout(inflater.getContext());
        Button cancel = new Button(inflater.getContext());
        cancel.setId(R.id.button_lib_cancel);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        Button apply = new Button(inflater.getContext());
        apply.setId(R.id.button_lib_ok);
        apply.setText(android.R.string.ok);
        apply.setOnClickListener(v -> {
            if (listener != null) {
                listener.onApplied(sourceBitmap, new Parameter(parameter));
            }
        });
        header.addView(cancel);
        header.addView(apply);
        root.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return root;
    }

    /** A tool click the activity hands on while this panel is showing: it opens the settings sub-panel. */
    public void myClickHandler(View view) {
        if (subPanel != null) {
            subPanel.setVisibility(View.VISIBLE);
        }
    }

    public boolean isSubPanelOpen() {
        return subPanel != null && subPanel.getVisibility() == View.VISIBLE;
    }

    public void closeSubPanel() {
        if (subPanel != null) {
            subPanel.setVisibility(View.GONE);
        }
    }
}
