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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.photo.frame.collageFunction.helper.Parameter;

import beauty.picshop.filters.selfie.R;
import filter.adapter.FilterAdapter;

/**
 * The full-screen effect panel over the editor: it shows the photo, a strip of textures and a strip
 * of light overlays (EffectFragment's lists), and a sub-panel of effect settings; the choices in
 * force travel as a Parameter, and EffectFragment's render draws them on the whole photo.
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
    /** Not shown: it renders the photo with the chosen Parameter, as the editor's own adjust panel does. */
    private EffectFragment renderer;
    private FilterAdapter textureAdapter;
    private FilterAdapter overlayAdapter;
    private RecyclerView textureList;
    private RecyclerView overlayList;
    /** Set by apply: the next finished render is the result handed to the editor. */
    private boolean applying;

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (preview != null) {
            preview.setImageBitmap(bitmap);
        }
        // The editor hands the panel its photo before the photo is loaded; a null one waits for the next.
        if (renderer != null && bitmap != null) {
            renderer.setSourceBitmap(bitmap);
            showStrips(bitmap);
        }
    }

    /** A new photo with the effect settings to start from (a copy is kept). */
    public void setImage(Bitmap bitmap, Parameter parameter) {
        this.parameter = new Parameter(parameter);
        setSourceBitmap(bitmap);
        if (renderer != null && bitmap != null) {
            renderer.applyParameter(this.parameter);
        }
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
        root.setBackgroundResource(R.color.editor_canvas);
        preview = new ImageView(inflater.getContext());
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(sourceBitmap);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subPanel = new LinearLayout(inflater.getContext());
        subPanel.setVisibility(View.GONE);
        // The sub-panel sits over the two strips at the bottom.
        LinearLayout bottom = new LinearLayout(inflater.getContext());
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.addView(subPanel);
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        renderer = EffectFragment.newInstance();
        renderer.attachActivity(getActivity());
        renderer.setForceRender(true);
        renderer.setBitmapListener(new EffectFragment.BitmapListener() {
            @Override
            public void onBitmapUpdated(Bitmap bitmap) {
                preview.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (applying) {
                    applying = false;
                    // A copy: the renderer draws its next preview into the same buffer.
                    if (listener != null) {
                        listener.onApplied(bitmap.copy(Bitmap.Config.ARGB_8888, true), new Parameter(parameter));
                    }
                } else {
                    preview.setImageBitmap(bitmap);
                }
            }
        });
        textureList = strip(R.id.texture_RecyclerView);
        overlayList = strip(R.id.overlay_RecyclerView);
        bottom.addView(textureList);
        bottom.addView(overlayList);
        setSourceBitmap(sourceBitmap);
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
            applying = true;
            renderer.applyParameter(parameter);
        });
        header.addView(cancel);
        header.addView(apply);
        root.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return root;
    }

    /**
     * The same lists as EffectFragment: textures (filterImages, type 10) and light overlays
     * (textureImages, type 20), each shown over the photo; position 0 is none. A pick re-renders
     * the preview.
     */
    private void showStrips(Bitmap bitmap) {
        textureAdapter = new FilterAdapter(bitmap, BlendConfig.filterImages,
                position -> renderer.applyParameter(parameter),
                R.color.main_bottom_menu_background, R.color.red_main, 1000, BlendConfig.cacheFor(getActivity()), getContext(), 10);
        textureAdapter.setSelectListener(position -> parameter.selectedTextureIndex = position);
        overlayAdapter = new FilterAdapter(bitmap, BlendConfig.textureImages,
                position -> renderer.applyParameter(parameter),
                R.color.main_bottom_menu_background, R.color.red_main, 1000, BlendConfig.cacheFor(getActivity()), getContext(), 20);
        overlayAdapter.setSelectListener(position -> parameter.selectedOverlayIndex = position);
        textureList.setAdapter(textureAdapter);
        overlayList.setAdapter(overlayAdapter);
        textureAdapter.selectItem(parameter.selectedTextureIndex);
        overlayAdapter.selectItem(parameter.selectedOverlayIndex);
    }

    private RecyclerView strip(int id) {
        RecyclerView list = new RecyclerView(getContext());
        list.setId(id);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return list;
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
