/*
 * Lets the user paint over a host-supplied bitmap inside a BrushView and returns the painted
 * result through BrushCallback. The host must call setBitmap before the view is created, because
 * setupBrushView scales that bitmap while onCreateView runs. onCreateView wires everything in a
 * fixed order, and the tab listener then switches the BrushView mode and rebinds the shared size
 * and alpha seek bars to mode-specific listeners. The bitmap-brush tab exists only when the assets
 * hold subfolders under "brushes"; otherwise that tab is removed and getTabIndex shifts positions
 * so the switch cases keep their logical meaning. Eraser size persists in the "setting"
 * preferences, Save passes brushView.getSourceBitmap() to onConfirm, and Back calls onCancel.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.tabs.TabLayout;

import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.mvp.BrushView;
import ui.sticker.StickerAdapter;
import model.ColorItem;
import image.BitmapLoader;
import model.StickerItem;
import tabs.TabColors;
import utils.AppUtils;
import scaler.BitmapScaler;
import listener.ColorSelectListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrushesFragment extends Fragment {

    private BrushView brushView;
    private RelativeLayout brushContainer;
    private TabLayout tabLayout;
    private RecyclerView brushList;
    private LinearLayout customBrushesPanel;
    private LinearLayout eraserPanel;
    FrameLayout headerLayout;
    private ImageButton backButton;
    private ImageButton saveButton;
    SeekBar sizeSeekBar;
    SeekBar eraserSeekBar;
    SeekBar alphaSeekBar;
    TextView eraserValueText;
    TextView alphaValueText;
    TextView sizeValueText;
    /**
     * Size and alpha preview circle, shown while a seek bar moves and hidden again in each
     * listener's onStopTrackingTouch.
     */
    CircleSizePaint sizePreview;
    StickerAdapter brushAdapter;
    ColorAdapter colorAdapter;
    /**
     * Filled by loadColors; positions reported to colorListener index this list, whose first entry
     * is the picker placeholder rather than a color code.
     */
    List<ColorItem> colorItems;

    private int screenWidth;
    private int screenHeight;
    private BrushView.BrushListener brushListener;
    private ColorSelectListener colorListener;
    private BrushCallback callback;

    private ArrayList<StickerItem> brushItems;
    /**
     * Set in setupBrushList from the asset scan; decides whether the first tab exists and whether
     * getTabIndex adds one to tab positions.
     */
    private boolean hasBrushCategories;
    /**
     * Both icon arrays are indexed by the logical tab index from getTabIndex, not by the raw tab
     * position.
     */
    int[] selectedTabColors = TabColors.selected;
    int[] normalTabColors = TabColors.normal;
    /**
     * Handed to BrushView in setupBrushView while it is still identity; applyMatrix later resets
     * and refills this same object once layout heights are known.
     */
    Matrix matrix = new Matrix();
    private float scale;
    private float translateX;
    private float translateY;
    /**
     * Size of the scaled bitmap, recorded in setupBrushView and used by the layout math in
     * onGlobalLayout and applyMatrix.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private int availableHeight;
    /**
     * Asset subfolder names under "brushes"; a brush list position is used directly as an index
     * into this array.
     */
    private String[] brushFolders;
    /**
     * Set by the host through setBitmap, then replaced in setupBrushView by the scaled copy that
     * the BrushView draws on.
     */
    private Bitmap bitmap;

    /**
     * onConfirm gets brushView.getSourceBitmap() from the Save button; onCancel comes from the
     * Back button, and notifyClose calls it too when a callback is set.
     */
    public interface BrushCallback {
        void onConfirm(Bitmap eraseBitmap);
        void onCancel();
    }

    /**
     * The arguments bundle stays empty, so the bitmap and callback must be supplied through
     * setBitmap and setCallback.
     */
    public static BrushesFragment newInstance() {
        BrushesFragment frag = new BrushesFragment();
        Bundle bundle = new Bundle();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(beauty.picshop.filters.selfie.R.layout.ufragment_brushes, container, false);
        // The order matters: bindViews reads the screen size that setupBrushView scales to, and
        // setupListeners must run before setupBrushView and setupColorAdapter, which take
        // brushListener and colorListener. setupBrushList may remove a tab and select another,
        // which fires onTabSelected and needs brushView, so it must come after setupBrushView.
        bindViews(v);
        setupListeners();
        setupBrushView();
        setupColorAdapter();
        setupBrushList();
        setupButtons();
        // Applies the same setup as case 0 of the tab listener, so the bitmap-brush controls are
        // bound and show the BrushView's current values from the start.
        if(hasBrushCategories) {
            brushView.setMode(1);
            sizeSeekBar.setOnSeekBarChangeListener(bitmapSizeListener);
            alphaSeekBar.setOnSeekBarChangeListener(bitmapAlphaListener);
            sizeValueText.setText(brushView.getSizeBitmap() + "");
            alphaValueText.setText(brushView.getAlphaPaint() + "");
            sizeSeekBar.setProgress(brushView.getSizeBitmap());
            alphaSeekBar.setProgress(brushView.getAlphaPaint());
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes 255 under key "alpha" in the "alpha" preferences file when the fragment is
        // destroyed.
        saveAlpha(255);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, notifyClose does nothing; the Save and Back click handlers call callback
        // without a null check.
        callback = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCallback(BrushCallback callback) {
        this.callback = callback;
    }

    public void notifyClose() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /** The editor's back key closes the panel as the back button does. */
    public void handleBackPressed() {
        notifyClose();
    }

    public void bindViews(View v) {
        brushContainer = v.findViewById(R.id.linear_brushes);
        tabLayout = v.findViewById(R.id.tablayout_brushes);
        brushList = v.findViewById(R.id.listBrushes);
        customBrushesPanel = v.findViewById(R.id.custom_brushes);
        eraserPanel = v.findViewById(R.id.eraser_brushes);
        backButton = v.findViewById(R.id.btnBack_brush);
        headerLayout = v.findViewById(R.id.pip_header_cut);
        sizeSeekBar = v.findViewById(R.id.sizeBitmap);
        eraserSeekBar = v.findViewById(R.id.sizeEraser);
        alphaSeekBar = v.findViewById(R.id.alphaBitmap);
        eraserValueText = v.findViewById(R.id.txtEraser);
        alphaValueText = v.findViewById(R.id.txtAlpha);
        sizeValueText = v.findViewById(R.id.txtSizeBitmap);
        // Restores the saved eraser size, 50 by default. The eraser listener is attached further
        // down, so this setProgress does not call it.
        eraserValueText.setText(getSavedSize() + "");
        eraserSeekBar.setProgress(getSavedSize());

        saveButton = v.findViewById(R.id.btnSave_brush);

        // Screen size in pixels, used both to bound the bitmap scaling and as the base for the
        // layout math in onGlobalLayout.
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;

        ImageView imv = v.findViewById(R.id.imvCircle);

        colorItems = new ArrayList<>();
        sizePreview = v.findViewById(R.id.circleSize);
        // Hidden until a seek bar is dragged.
        sizePreview.setShow(false);
        AppUtils.setupTabLayout(tabLayout, getActivity());
        // Each case works on the logical index, so the cases are: 0 bitmap brushes, 1 eraser, and
        // 2, 3 and 4 BrushView modes 2 to 4, which use the color list. Every drawing case rebinds
        // both seek bars, because one pair of bars serves all modes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // tab selected
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setIcon(selectedTabColors[getTabIndex(tab)]);
                setTabTextColor(tab, beauty.picshop.filters.selfie.R.color.red_main);

                switch (getTabIndex(tab)) {
                    case 0:
                        showBrushPanel();

                        // Eraser mode has to be switched off before the bitmap-brush adapter and
                        // mode 1 come back.
                        if (brushView != null)
                            brushView.setEraserMode(false);
                        brushList.setAdapter(brushAdapter);
                        brushView.setMode(1);
                        sizeSeekBar.setOnSeekBarChangeListener(bitmapSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(bitmapAlphaListener);
                        sizeSeekBar.setProgress(brushView.getSizeBitmap());
                        sizeValueText.setText(brushView.getSizeBitmap() + "");
                        alphaValueText.setText(brushView.getAlphaPaint() + "");
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 1:
                        showEraserPanel();
                        brushView.setEraserMode(true);
                        break;
                    case 2:
                        showBrushPanel();
                        brushView.setMode(2);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);

                        // In modes 2 to 4 the size bar shows getStrokeWidthSolid truncated to int,
                        // so a width of 12.7 shows as 12.
                        sizeSeekBar.setOnSeekBarChangeListener(strokeSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(strokeAlphaListener);
                        sizeValueText.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaValueText.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 3:
                        showBrushPanel();
                        brushView.setMode(3);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(shapeSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(shapeAlphaListener);
                        sizeValueText.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaValueText.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 4:
                        showBrushPanel();
                        brushView.setMode(4);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(solidSizeListener);
                        // In mode 4 the second bar drives the blur radius through blurListener,
                        // but its label and progress start from getAlphaPaint.
                        alphaSeekBar.setOnSeekBarChangeListener(blurListener);
                        sizeValueText.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaValueText.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                }
            }

            // tab unselected
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Puts back the normal icon and title color on the tab being left, looked up by
                // its logical index.
                int start = hasBrushCategories ? 0 : 1;
                if (getTabIndex(tab) >= start) {
                    tab.setIcon(normalTabColors[getTabIndex(tab)]);
                    setTabTextColor(tab, beauty.picshop.filters.selfie.R.color.main_title_text);
                }
            }

            // tab reselected
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Positions 0 to 4 are addressed directly. This runs inside bindViews, before
        // setupBrushList can remove the first tab, so all five positions exist here.
        TabColors.apply(normalTabColors, selectedTabColors, tabLayout);
        tabLayout.getTabAt(0).setIcon(selectedTabColors[0]);
        tabLayout.getTabAt(1).setIcon(normalTabColors[1]);
        tabLayout.getTabAt(2).setIcon(normalTabColors[2]);
        tabLayout.getTabAt(3).setIcon(normalTabColors[3]);
        tabLayout.getTabAt(4).setIcon(normalTabColors[4]);
        // Unlike the other seek bar listeners, this one does not check fromUser, so programmatic
        // progress changes also set the stroke width and persist the value through saveSize.
        eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                eraserValueText.setText(i + "");
                brushView.setStrokeWidth(i);
                saveSize(i);

                if(firstSizeChange) {
                    firstSizeChange = false;
                }

                sizePreview.setShow(true);
                sizePreview.setSize(i);
                // The eraser preview always draws fully opaque, whatever alpha the brush modes
                // use.
                sizePreview.setAlphaPaint(255);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        });
        // Header, list and tab heights are non-zero only after layout, so the fit is computed here
        // and firstLayout keeps later layout passes from recomputing it. Example: screen 1080x1920
        // with header 150, list 200 and tabs 150 gives availableHeight 1420. For a 1080x1920
        // bitmap, scale is 1420/1920 ≈ 0.74 and translateX is (1080 − 799) / 2 ≈ 140.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(firstLayout) {
                    availableHeight = screenHeight - headerLayout.getHeight() - brushList.getHeight() - tabLayout.getHeight();
                    scale = (float) availableHeight / bitmapHeight;
                    translateX = (screenWidth - (bitmapWidth * scale)) / 2;
                    // Unlike scale, this is computed from the unscaled height. For an 800-high
                    // bitmap in the 1420 space it gives (1420 − 800) / 2 = 310, which centers the
                    // bitmap vertically.
                    translateY = (screenHeight - headerLayout.getHeight() - brushList.getHeight() - tabLayout.getHeight() - bitmapHeight) / 2.0F;
                    applyMatrix();
                    firstLayout = false;
                }
            }
        });
    }

    boolean firstLayout = true;

    /**
     * A bitmap taller than the free space is scaled down and centered horizontally, pinned to the
     * top. A shorter one keeps its size and is only shifted down by translateY. In both cases the
     * matrix is rebuilt from identity.
     */
    private void applyMatrix() {
        matrix.reset();
        if(bitmapHeight > availableHeight) {
            matrix.postScale(scale, scale);
            matrix.postTranslate(translateX, 0);
        } else {
            matrix.postTranslate(0, translateY);
        }
    }

    private void setupBrushView() {
        // Needs setBitmap to have been called and screenWidth and screenHeight set by bindViews.
        // The size is read from the scaled result, not from the host's original bitmap.
        bitmap = BitmapScaler.scale(bitmap, screenWidth, screenHeight);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        brushView = new BrushView(getContext(), bitmap);
        brushView.setOnBrushListener(brushListener);
        brushView.setMatrix(matrix);
        brushContainer.addView(brushView);
    }

    public void setupBrushList() {
        List<StickerItem> brushFolders = loadBrushFolders();
        // One item per asset subfolder found; an empty result drops the bitmap-brush tab.
        hasBrushCategories = brushFolders.size() > 0;
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushList.setLayoutManager(llm);
        brushList.setItemAnimator(new DefaultItemAnimator());

        if (hasBrushCategories) {
            brushAdapter = new StickerAdapter(brushFolders, getContext(), beauty.picshop.filters.selfie.R.layout.uitem_brush);
            brushAdapter.setShowBackground(false);
            // A tap loads that folder's images into the BrushView.
            brushAdapter.setItemClickListener((item, position) -> {
                this.loadBrushFolder(item, position);
            });
            this.brushList.setAdapter(brushAdapter);
            // Loads folder 0 so the first brush is ready without a tap; it matches the adapter
            // selection set in loadBrushBitmaps.
            loadBrushBitmaps();
        } else {
            // Once the first tab is removed, positions 0 to 3 map to logical indices 1 to 4, so
            // getTabAt(1) is logical tab 2. Selecting it runs case 2 of the tab listener.
            tabLayout.removeTab(tabLayout.getTabAt(0));
            tabLayout.getTabAt(1).select();
        }
    }

    private void setupListeners() {

        // The BrushView's change notifications are accepted but not acted on.
        brushListener = new BrushView.BrushListener() {
            @Override
            public void onBrushChanged() {
            }
        };

        colorListener = new ColorSelectListener() {
            @Override
            public void onItemSelected(int pos) {
                // A color pick also switches the panels back and clears eraser mode before setting
                // the color.
                showBrushPanel();
                // Color.parseColor reads the stored code string, such as "#FF0000", and throws
                // IllegalArgumentException on text it cannot parse.
                int color = Color.parseColor(colorItems.get(pos).getColor());
                brushView.setColor(color);
            }
        };
    }

    private void setupButtons() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the BrushView's source bitmap, not the scaled copy held in bitmap.
                callback.onConfirm(brushView.getSourceBitmap());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCancel();
            }

        });
    }

    /**
     * Appends to colorItems rather than replacing it, then inserts the placeholder at 0. With 20
     * codes the list holds 21 items, and resource color i sits at position i + 1.
     */
    private List<ColorItem> loadColors() {
        String[] colorCodes = this.getResources().getStringArray(beauty.picshop.filters.selfie.R.array.list_colors);
        for (int i = 0; i < colorCodes.length; i++) {
            this.colorItems.add(new ColorItem(colorCodes[i], false));
        }
        this.colorItems.add(0, new ColorItem("colorPicker", false));
        return colorItems;
    }

    private void setupColorAdapter() {
        // The cast holds because colorItems is always created as an ArrayList in bindViews.
        this.colorAdapter = new ColorAdapter((ArrayList<ColorItem>) this.loadColors(), this.getContext(), this.colorListener);
        // The adapter's picker entry opens the color wheel dialog instead of going through
        // colorListener.
        this.colorAdapter.setPickerListener(() -> {
            onColorPickerRequested();
        });
    }

    private void onColorPickerRequested() {
        showColorPickerDialog();
    }

    /**
     * The adapter selection moves first, so after an IOException the highlight shows the new
     * folder while the BrushView keeps its old bitmaps. The new bitmaps take their size from the
     * size bar's current progress.
     */
    private void loadBrushFolder(StickerItem item, int position) {
        brushAdapter.setSelectedPosition(position);
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            String[] files = getActivity().getAssets().list("brushes/" + brushFolders[position]);
            for (int i = 0; i < files.length; i++) {
                StickerItem stickerItem = new StickerItem(-1, "brushes/" + brushFolders[position] + "/" + files[i]);
                bitmaps.add(BitmapLoader.loadAsset(getContext(), stickerItem.getPath(), -1));
            }
            brushView.setBitmaps(bitmaps);
            brushView.setSizeBitmap(sizeSeekBar.getProgress());
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * Builds one preview item per subfolder from its first file listed, tagged with type 3. An
     * empty subfolder makes brushImages[0] throw, which the outer catch absorbs, ending the scan
     * with the items gathered so far. A failed root listing returns an empty list.
     */
    private List<StickerItem> loadBrushFolders() {
        brushItems = new ArrayList<>();
        try {
            brushFolders = getActivity().getAssets().list("brushes");
            if (brushFolders != null && brushFolders.length > 0) {
                for (int i = 0; i < brushFolders.length; i++) {
                    String[] brushImages = new String[0];
                    try {
                        brushImages = getActivity().getAssets().list("brushes/" + brushFolders[i]);
                        StickerItem item = new StickerItem(-1, "brushes/" + brushFolders[i] + "/" + brushImages[0]);
                        item.setType(3);
                        brushItems.add(item);
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }
            }
        } catch (Exception exception) {
        }
        return brushItems;
    }

    /**
     * Converts a raw tab position to the logical index used by the switch and the icon arrays.
     * Example: without brush categories, position 0 (the eraser) becomes 1.
     */
    private int getTabIndex(TabLayout.Tab tab) {
        if (!hasBrushCategories) {
            return tab.getPosition() + 1;
        }
        return tab.getPosition();
    }

    /**
     * Same loading as loadBrushFolder but fixed to folder 0. The stroke width comes from the saved
     * eraser size and the bitmap size from key "width" in the "brush" preferences, both 50 by
     * default.
     */
    private void loadBrushBitmaps() {
        brushAdapter.setSelectedPosition(0);
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            String[] files = getActivity().getAssets().list("brushes/" + brushFolders[0]);
            for (int i = 0; i < files.length; i++) {
                StickerItem stickerItem = new StickerItem(-1, "brushes/" + brushFolders[0] + "/" + files[i]);
                bitmaps.add(BitmapLoader.loadAsset(getContext(), stickerItem.getPath(), -1));
            }
            brushView.setBitmaps(bitmaps);
            brushView.setStrokeWidth(getSavedSize());
            brushView.setSizeBitmap(getSavedWidth());
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * Starts at white. Only the OK button applies the chosen color to the BrushView, and Cancel
     * leaves the current color as it was.
     */
    public void showColorPickerDialog() {
        ColorPickerDialogBuilder
                .with(this.getContext())
                .setTitle("Choose color")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorChangedListener(selectedColor -> onColorChanged(selectedColor))
                .setPositiveButton("OK", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        brushView.setColor(selectedColor);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build().show();
    }

    // color changes while picking are ignored; the color is applied on OK
    private static void onColorChanged(int color) {
    }

    /**
     * Read here and written by saveSize under the same file and key, so the eraser size survives
     * across fragment instances.
     */
    private int getSavedSize() {
        SharedPreferences preferences = getContext().getSharedPreferences("setting", Activity.MODE_PRIVATE);
        return preferences.getInt("size", 50);
    }

    /**
     * Read from a different file and key than the eraser size.
     */
    private int getSavedWidth() {
        SharedPreferences preferences = getContext().getSharedPreferences("brush", Activity.MODE_PRIVATE);
        return preferences.getInt("width", 50);
    }

    /**
     * apply() writes in the background, so a following getSavedSize already sees the new value
     * from memory.
     */
    private void saveSize(int value) {
        SharedPreferences preferences = getContext().getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("size", value);
        editor.apply();
    }

    private void saveAlpha(int value) {
        SharedPreferences preferences = getContext().getSharedPreferences("alpha", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("alpha", value);
        editor.apply();
    }

    /**
     * Also clears eraser mode, so any path that shows the brush panel, such as a color pick,
     * leaves eraser mode.
     */
    public void showBrushPanel() {
        brushList.setVisibility(View.VISIBLE);
        customBrushesPanel.setVisibility(View.VISIBLE);
        eraserPanel.setVisibility(View.INVISIBLE);
        brushView.setEraserMode(false);
    }

    /**
     * Reloads the saved size into the label and bar. If it differs from the bar's current
     * progress, the eraser listener runs, sets the stroke width and saves the same value again.
     */
    public void showEraserPanel() {
        eraserValueText.setText(getSavedSize() + "");
        eraserSeekBar.setProgress(getSavedSize());
        brushList.setVisibility(View.INVISIBLE);
        customBrushesPanel.setVisibility(View.INVISIBLE);
        eraserPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Colors the title only when the tab has a custom view containing android.R.id.text1;
     * otherwise it does nothing.
     */
    private void setTabTextColor(TabLayout.Tab tab, int color) {
        View v = tab.getCustomView();
        if (v != null) {
            TextView tv = v.findViewById(android.R.id.text1);
            if (tv != null)
                tv.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), color));
        }
    }

    /**
     * Bitmap-brush size. The fromUser check keeps the setProgress calls made during tab switches
     * from pushing values back into the BrushView.
     */
    SeekBar.OnSeekBarChangeListener bitmapSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(b) {
                sizeValueText.setText(i + "");
                brushView.setSizeBitmap(i);
                sizePreview.setShow(true);
                sizePreview.setSize(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sizePreview.setShow(false);
        }
    };

    SeekBar.OnSeekBarChangeListener bitmapAlphaListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(b) {
                // Scales progress by 2.55, so 100 becomes 255 and 50 becomes 127.5, which the
                // preview truncates to 127.
                float multi = i * 2.55f;
                brushView.setAlphaPaint(multi);
                alphaValueText.setText(i+ "");
                sizePreview.setShow(true);
                sizePreview.setAlphaPaint((int) multi);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sizePreview.setShow(false);
        }
    };

    /**
     * Solid stroke width for mode 2, applied only on user drags.
     */
    SeekBar.OnSeekBarChangeListener strokeSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(b) {
                sizeValueText.setText(i + "");
                brushView.setStrokeWidthSolid(i);

                sizePreview.setShow(true);
                sizePreview.setSize(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sizePreview.setShow(false);
        }
    };

    /**
     * Mode 2 alpha, with the same 2.55 scaling as the bitmap-brush alpha.
     */
    SeekBar.OnSeekBarChangeListener strokeAlphaListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(b) {
                sizePreview.setShow(true);
                float multi = i * 2.55f;
                brushView.setAlphaPaint(multi);
                sizePreview.setAlphaPaint((int) multi);
                alphaValueText.setText(i + "");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sizePreview.setShow(false);
        }
    };

    /**
     * Mode 3 size; it writes the same setStrokeWidthSolid value as modes 2 and 4.
     */
    SeekBar.OnSeekBarChangeListener shapeSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(b) {
                sizeValueText.setText(i + "");
                brushView.setStrokeWidthSolid(i);

                sizePreview.setShow(true);
                sizePreview.setSize(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sizePreview.setShow(false);
        }
    };

    /**
     * Mode 3 alpha, scaled by 2.55 as in the other alpha listeners.
     */
    SeekBar.OnSeekBarChangeListener shapeAlphaListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(b) {
                sizePreview.setShow(true);
                float multi = i * 2.55f;
                brushView.setAlphaPaint(multi);
                alphaValueText.setText(i + "");
                sizePreview.setAlphaPaint((int) multi);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sizePreview.setShow(false);
        }
    };

    /**
     * Mode 4 size, again through setStrokeWidthSolid.
     */
    SeekBar.OnSeekBarChangeListener solidSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(b) {
                sizeValueText.setText(i + "");
                brushView.setStrokeWidthSolid(i);

                sizePreview.setShow(true);
                sizePreview.setSize(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sizePreview.setShow(false);
        }
    };

    /**
     * In mode 4 the raw progress goes to setBlurRadiusLight unscaled. Only the preview alpha uses
     * the 2.55 factor, so 40 gives radius 40 and preview alpha 102.
     */
    SeekBar.OnSeekBarChangeListener blurListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(b) {
                sizePreview.setShow(true);
                brushView.setBlurRadiusLight(i);
                alphaValueText.setText(i + "");
                sizePreview.setAlphaPaint((int) (i * 2.55f));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sizePreview.setShow(false);
        }
    };

	/**
	 * Starts true and is set to false by the first eraser size change.
	 */
	boolean firstSizeChange = true;
	
}
