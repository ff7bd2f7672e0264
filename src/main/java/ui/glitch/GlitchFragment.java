/*
 * Shows a full-width effect preview of a supplied bitmap with a horizontal strip of named filters,
 * an intensity slider and none, back and save buttons. The host calls setBitmap before the view is
 * created, because onCreateView builds the adapter callback, binds the views and then creates the
 * EffectView from sourceBitmap, while createPreview renders strip images from the 100x100 copy
 * made in setBitmap. A filter tap maps its name to an EffectView mode and resets the slider, the
 * slider drives setTranslateValues, and save hands the EffectView's result bitmap to the result
 * listener. Back and handleBackPressed both end in onClose(false).
 */
package ui.glitch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.filters.selfie.R;

import imaging.BitmapUtils;

import editor.EditorHost;

import effect.EffectView;

import filter.FilterAdapter;

import matrix.MatrixUtils;

public class GlitchFragment extends Fragment {
    /**
     * Fit area for the preview: screen width, and screen height less 180dp, both set in bindViews
     * before setupPreview reads them.
     */
    int previewWidth;
    int previewHeight;
    /**
     * Set by setResultListener; onSaveClicked skips the call when it is null.
     */
    EditorHost.EditorResultListener resultListener;
    ImageView backButton, saveButton, noneButton;
    SeekBar intensitySeekBar;
    LinearLayout contentLayout;
    EffectView previewView;
    RecyclerView filterRecycler;
    FilterAdapter filterAdapter;
    FilterAdapter.FilterAdapterCallback filterAdapterCallback;
    /**
     * Full-size image behind the live preview and the saved result; set by setBitmap.
     */
    Bitmap sourceBitmap;
    /**
     * 100x100 copy made in setBitmap, used only to render filter thumbnails in createPreview.
     */
    private Bitmap thumbnailBitmap;
    /**
     * Slider value applied on each filter tap except Swirl, which uses 52 instead.
     */
    private int intensity = 15;

    //region Internal
    static final String[] FILTER_NAMES = new String[]{"RGB", "RB", "GB", "RG", "Negative", "Swirl", "Pixel", "Emboss", "Sepia", "Bulge", "Cross", "Glitch", "Neon", "Droste", "Scanline", "RedPaper", "Colortint", "TV VHS"};

    /**
     * Names shown in the strip, in order. A list index is matched to FILTER_NAMES by name, so
     * index and mode differ: list index 10 is "Glitch", which is FILTER_NAMES[11] and selects mode
     * 13. "Cross" and "Droste" appear only in FILTER_NAMES.
     */
    static final String[] FILTER_LIST_NAMES = new String[]{"RGB", "RB", "GB", "RG", "Negative", "Swirl", "Pixel", "Emboss", "Sepia", "Bulge", "Glitch", "Neon", "Scanline", "RedPaper", "Colortint", "TV VHS"};

    /**
     * Must run before bindViews, which passes filterAdapterCallback to the FilterAdapter
     * constructor; onCreateView keeps that order.
     */
    private void createFilterCallback() {
        filterAdapterCallback = new FilterAdapter.FilterAdapterCallback() {
            @Override
            public int getCount() {
                return  FILTER_LIST_NAMES.length;
            }

            @Override
            public String getName(int index) {
                return FILTER_LIST_NAMES[index];
            }

            @Override
            public void onItemClick(int index) {
                // Each tap resets the slider and preview to the stored intensity before the mode
                // is chosen, so a value dragged on the previous filter is not carried over.
                filterAdapter.setSelectedIndex(index);
                intensitySeekBar.setProgress(intensity);
                previewView.setTranslateValues(intensity);

                // The mode follows the name's position in FILTER_NAMES: up to Pixel (index 6) the
                // mode equals the index, from Emboss (index 7) on it is the index plus 2, so
                // Emboss gives 9 and TV VHS gives 19.
                String name = FILTER_LIST_NAMES[index];
                if (name.equals(FILTER_NAMES[0])) {
                    previewView.setMode(0);
                } else if (name.equals(FILTER_NAMES[1])) {
                    previewView.setMode(1);
                } else if (name.equals(FILTER_NAMES[2])) {
                    previewView.setMode(2);
                } else if (name.equals(FILTER_NAMES[3])) {
                    previewView.setMode(3);
                } else if (name.equals(FILTER_NAMES[4])) {
                    previewView.setMode(4);
                }  else if(name.equals(FILTER_NAMES[5])) {
                    // Swirl starts with a stronger intensity than the default
                    intensitySeekBar.setProgress(52);
                    previewView.setTranslateValues(52);
                    previewView.setMode(5);
                } else if(name.equals(FILTER_NAMES[6])) {
                    previewView.setMode(6);
                } else if (name.equals(FILTER_NAMES[7])) {
                    previewView.setMode(9);
                } else if(name.equals(FILTER_NAMES[8])) {
                    previewView.setMode(10);
                } else if(name.equals(FILTER_NAMES[9])) {
                    previewView.setMode(11);
                } else if (name.equals(FILTER_NAMES[10])) {
                    previewView.setMode(12);
                } else if (name.equals(FILTER_NAMES[11])) {
                    previewView.setMode(13);
                } else if (name.equals(FILTER_NAMES[12])) {
                    previewView.setMode(14);
                } else if (name.equals(FILTER_NAMES[13])) {
                    previewView.setMode(15);
                } else if (name.equals(FILTER_NAMES[14])) {
                    previewView.setMode(16);
                } else if (name.equals(FILTER_NAMES[15])) {
                    previewView.setMode(17);
                } else if (name.equals(FILTER_NAMES[16])) {
                    previewView.setMode(18);
                } else if (name.equals(FILTER_NAMES[17])) {
                    previewView.setMode(19);
                }
                // Only Negative (mode 4) hides the slider; any other name shows it again, so
                // leaving Negative brings the slider back.
                if (name.equals(FILTER_NAMES[4])) {
                    intensitySeekBar.setVisibility(View.GONE);
                } else {
                    intensitySeekBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public Bitmap createPreview(String filter) {
                // Builds a separate EffectView on the thumbnail at a fixed intensity of 10,
                // independent of the slider, using the same name-to-mode mapping as onItemClick; a
                // name not in FILTER_NAMES gives null.
                EffectView preview = new EffectView(getContext(), thumbnailBitmap);
                preview.setTranslateValues(10);

                if (filter.equals(FILTER_NAMES[0])) {
                    preview.setMode(0);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[1])) {
                    preview.setMode(1);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[2])) {
                    preview.setMode(2);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[3])) {
                    preview.setMode(3);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[4])) {
                    preview.setMode(4);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[5])) {
                    preview.setMode(5);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[6])) {
                    preview.setMode(6);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[7])) {
                    preview.setMode(9);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[8])) {
                    preview.setMode(10);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[9])) {
                    preview.setMode(11);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[10])) {
                    preview.setMode(12);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[11])) {
                    preview.setMode(13);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[12])) {
                    preview.setMode(14);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[13])) {
                    preview.setMode(15);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[14])) {
                    preview.setMode(16);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[15])) {
                    preview.setMode(17);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[16])) {
                    preview.setMode(18);
                    return preview.getPreview();
                } else if (filter.equals(FILTER_NAMES[17])) {
                    preview.setMode(19);
                    return preview.getPreview();
                } else {
                    return null;
                }
            }

        };
    }

    /**
     * Highlights index 0 in the adapter without going through onItemClick, so no mode or slider
     * value is set here.
     */
    private void setupRecycler(RecyclerView recyclerView, FilterAdapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setSelectedIndex(0);
    }

    /**
     * Needs sourceBitmap and previewWidth/previewHeight already set; the matrix from
     * createFitMatrix places the bitmap in that area before the view is appended to contentLayout.
     */
    private void setupPreview() {
        previewView = new EffectView(getContext(), sourceBitmap);
        previewView.setSetUpMatrix(MatrixUtils.createFitMatrix(sourceBitmap, previewWidth, previewHeight));
        previewView.setTranslateValues(intensity);
        contentLayout.addView(previewView);
    }

    private void setupListeners() {
        noneButton.setOnClickListener(this::onNoneClicked);
        backButton.setOnClickListener(this::onBackClicked);
        saveButton.setOnClickListener(this::onSaveClicked);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider progress is passed straight through as the translate value, whether it
                // came from the user or from setProgress.
                previewView.setTranslateValues(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    private void bindViews(View v) {
        backButton = v.findViewById(R.id.btnBack_glitch);
        saveButton = v.findViewById(R.id.btnSave_glitch);
        noneButton = v.findViewById(R.id.imvNone);
        filterRecycler = v.findViewById(R.id.rcyGlitch);
        intensitySeekBar = v.findViewById(R.id.seekbarGlitch);
        contentLayout = v.findViewById(R.id.contentGlitch);
        filterAdapter = new FilterAdapter(filterAdapterCallback);
        previewWidth = getResources().getDisplayMetrics().widthPixels;
        // Reserves 180dp under the preview; for example 2340 px tall at density 3 gives 2340 - 540
        // = 1800.
        previewHeight = (int) (getResources().getDisplayMetrics().heightPixels - dpToPx(180));
        // Runs before setupListeners attaches the change listener, so the preview's starting value
        // comes from setupPreview instead.
        intensitySeekBar.setProgress(intensity);
        setupRecycler(filterRecycler, filterAdapter);
        setupPreview();
    }
    // endregion

    private float dpToPx(float dp) {
        // Converts dp to pixels with the display's density; at density 3, 180dp becomes 540 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    //region Action

    private void onNoneClicked(View v) {
        // Mode -1 and index -1 clear both the preview effect and the strip highlight; the slider
        // keeps its value and visibility.
        previewView.setMode(-1);
        filterAdapter.setSelectedIndex(-1);
    }

    private void onBackClicked(View v) {
        closeEditor();
    }

    private void onSaveClicked(View v) {
        if (resultListener != null) {
            // The bitmap is taken from previewView at the moment of the tap, so it reflects the
            // current mode and slider value.
            resultListener.onResult(previewView.getResultBitmap());
        }
    }
    //endregion

    //region Listener
    public void closeEditor() {
        // Reports closing with false to the host listener.
        resultListener.onClose(false);
    }

    public void handleBackPressed() { closeEditor(); }

    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // Keeps the original for editing and a 100x100 scaled copy for the filter strip images.
        thumbnailBitmap = BitmapUtils.scaleBitmap(bitmap, 100, 100);
    }

    public void setResultListener(EditorHost.EditorResultListener resultListener) {
        this.resultListener = resultListener;
    }
    //endregion

    //region Fragment lifecycle
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the callback must exist before bindViews creates the adapter, and
        // previewView must exist before setupListeners wires the slider to it.
        View v = inflater.inflate(R.layout.ufragment_glitch, container, false);
        createFilterCallback();
        bindViews(v);
        setupListeners();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // previewView is created in onCreateView, so it is released here when the fragment is
        // destroyed.
        previewView.release();
    }

    //endregion
}
