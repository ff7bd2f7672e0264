/*
 * Builds an overlay editor: the image passed to setBitmap becomes a movable sticker over a
 * background chosen from the assets under "overlay", which a PreviewView draws scaled to fit the
 * screen. setBitmap must run before the view is set up, because initView ends by loading the first
 * overlay and wrapping the current sourceBitmap as a sticker. The tab bar toggles a background
 * list, an adjust panel that sets opacity and blur on selectedSticker, and an eraser panel that
 * lays an EraserView over that sticker. Saving draws every sticker back onto the background at the
 * background's pixel size and passes the result to editListener.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import filters.selfie.sweet.snap.live.face.server.frames.datasource.FrameEditorActivity;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;

import u2.FrameAdapter;
import ui.blur.BlurEraserFragment;
import eraser.EraserView;
import model.StickerItem;
import matrix.MatrixUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OverlayFragment extends BaseFragment {

    FrameAdapter adapter;
    RecyclerView backgroundList;
    ImageButton saveButton;
    ImageButton backButton;
    LinearLayout canvasLayout;
    RelativeLayout backgroundPanel;
    LinearLayout adjustPanel;
    RelativeLayout stickerContainer;
    MenuConstrainLayout backgroundTab;
    MenuConstrainLayout photoTab;
    MenuConstrainLayout adjustTab;
    MenuConstrainLayout eraserTab;
    RelativeLayout eraserPanel;
    SeekBar opacitySeekBar;
    SeekBar blurSeekBar;
    SeekBar sizeSeekBar;
    SeekBar hardnessSeekBar;
    PreviewView previewView;
    ImageButton eraserCutButton;
    ImageButton redrawCutButton;
    ImageButton zoomCutButton;
    ImageButton undoButton;
    ImageButton redoButton;
    ImageButton backEraserButton;
    ImageButton doneButton;
    /**
     * Holds the picture given to setBitmap until the first overlay loads, then the current
     * background; saveResult sizes its output from it.
     */
    private Bitmap sourceBitmap;
    int screenWidth;
    int screenHeight;
    /**
     * Set through setEditable; handleBackPressed reads it to choose between asking the activity to
     * confirm a discard and cancelling at once.
     */
    boolean hasEdits;
    BlurEraserFragment.EditListener editListener;
    /**
     * Filled once by loadOverlayItems with one item per asset file under "overlay"; it is shared
     * with the adapter that shows the background list.
     */
    List<StickerItem> stickerItems = new ArrayList<>();
    /**
     * The sticker that the opacity and blur bars, the adjust and eraser tabs, and the eraser panel
     * act on; null means none, and those tabs then show a toast instead.
     */
    DialogHost selectedSticker;
    /**
     * Created anew each time the eraser opens and left in place after it closes.
     */
    EraserView eraserView;
    LinearLayout eraserLayout;
    LinearLayout redrawLayout;
    LinearLayout zoomLayout;
    /**
     * Attached to every sticker by addImage, so the stickers can report a delete, a duplicate or a
     * selection back to this fragment.
     */
    private DialogHost.DeleteCallback stickerViewListener;
    CircleSizePaint circleSizePaint;
    /**
     * This icon and deleteIcon are decoded on the first addImage call and then reused by every
     * later sticker.
     */
    private Bitmap zoomIcon;
    private Bitmap deleteIcon;

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return beauty.picshop.filters.selfie.R.layout.uoverlay_fragment;
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Turns the asset file names into StickerItems tagged with type 3. If listing the folder
     * throws, the array stays empty and no items are added.
     */
    private void loadOverlayItems() {
        String[] overlayFiles = new String[0];
        try {
            overlayFiles = getActivity().getAssets().list("overlay");

        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < overlayFiles.length; i++) {
            // AssetManager.list returns bare file names, so the folder prefix is added back to
            // build a path that open() can take; -1 is the id passed for every item.
            StickerItem item = new StickerItem(-1, "overlay/" + overlayFiles[i]);
            item.setType(3);
            stickerItems.add(item);
        }
    }

    private void bindEraserViews(View v) {
        undoButton = v.findViewById(beauty.picshop.filters.selfie.R.id.btn_eraser_undo);
        redoButton = v.findViewById(beauty.picshop.filters.selfie.R.id.btn_eraser_redo);
        backEraserButton = v.findViewById(beauty.picshop.filters.selfie.R.id.btnBackEraser);
        doneButton = v.findViewById(beauty.picshop.filters.selfie.R.id.btn_eraser_sticker_done);
        eraserLayout = v.findViewById(beauty.picshop.filters.selfie.R.id.layout_eraser);
        redrawLayout = v.findViewById(beauty.picshop.filters.selfie.R.id.layout_redraw);
        zoomLayout = v.findViewById(beauty.picshop.filters.selfie.R.id.layout_zoom);
        eraserCutButton = v.findViewById(beauty.picshop.filters.selfie.R.id.btn_eraser_cut);
        // Erase mode is marked as selected from the start, before the user taps any tool.
        eraserCutButton.setSelected(true);
        redrawCutButton = v.findViewById(beauty.picshop.filters.selfie.R.id.btn_redraw_cut);
        zoomCutButton = v.findViewById(beauty.picshop.filters.selfie.R.id.btn_zoom_cut);
        eraserLayout.setOnClickListener(clickedView -> onEraseModeClick(clickedView));
        redrawLayout.setOnClickListener(clickedView -> onRedrawModeClick(clickedView));
        zoomLayout.setOnClickListener(clickedView -> onZoomModeClick(clickedView));
        backEraserButton.setOnClickListener(clickedView -> onBackEraserClick(clickedView));
        doneButton.setOnClickListener(clickedView -> onDoneEraserClick(clickedView));
    }

    /**
     * Gallery picking is handed to the host activity together with the request code. Nothing
     * happens if the fragment is not attached, and the cast fails if the host is some other
     * activity.
     */
    private void requestPhoto(int requestCode) {
        FrameEditorActivity activity = (FrameEditorActivity) getActivity();
        if (activity != null) {
            activity.pickImageFromGallery(requestCode);
        }
    }

    /**
     * The tool handlers call this before selecting their own button, so only one of the three
     * buttons is ever selected.
     */
    private void clearToolSelection() {
        eraserCutButton.setSelected(false);
        redrawCutButton.setSelected(false);
        zoomCutButton.setSelected(false);
    }

    /**
     * Fits the sticker bitmap to the whole screen, then shrinks it to 40% around the point where
     * the bitmap's centre lands. For example, a 1000x1000 bitmap fitted onto a 1080-wide screen is
     * about 1080 px wide, so it ends up about 432 px wide with its centre unchanged.
     */
    private void initStickerMatrix(DialogHost sticker) {
        Matrix matrix = MatrixUtils.createFitMatrix(sticker.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // Finds the bitmap's own centre; mapPoints below turns it into screen coordinates, so the
        // scale that follows is taken about the sticker's on-screen centre.
        float[] center = new float[]{sticker.getSavedStickerBitmap().getWidth() / 2f, sticker.getSavedStickerBitmap().getHeight() / 2f};
        matrix.mapPoints(center);
        matrix.postScale(0.4f, 0.4f, center[0], center[1]);
        sticker.setMatix(matrix);
        // This starting alpha roughly matches the opacity bar's default of 39, which scaleProgress
        // maps to 99.
        sticker.setBitmapAlpha(100);
        sticker.setViewSelected(true);
        selectedSticker = sticker;
    }

    /**
     * Draws the background at full resolution, then draws each sticker with its on-screen matrix
     * changed into background pixel coordinates. Only direct children of stickerContainer that are
     * DialogHost are drawn, in child order, so stickers added later end up on top.
     */
    private void saveResult() {
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        float[] matrixValues = new float[9];
        previewView.getCanvasMatrixValues(matrixValues);
        float translateX = matrixValues[Matrix.MTRANS_X];
        float translateY = matrixValues[Matrix.MTRANS_Y];
        // Only scale and translation are read back, so this relies on the preview matrix from
        // createFitMatrix having no rotation or skew.
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View v = stickerContainer.getChildAt(i);
            if (v instanceof DialogHost) {
                DialogHost sticker = (DialogHost) v;
                Matrix matrix = new Matrix(sticker.getStickerData().getCanvasMatrix());
                // These two steps undo the preview's fit. With scale 0.5 and translation (20,
                // 100), the screen point (120, 300) becomes (100, 200) and then (200, 400), which
                // is the source pixel the preview drew at (120, 300).
                matrix.postTranslate(-translateX, -translateY);
                matrix.postScale(1 / scaleX, 1 / scaleY);
                canvas.setMatrix(matrix);
                Paint paint = new Paint();
                // Each sticker is drawn at its own alpha, so the opacity chosen in the adjust
                // panel is kept in the saved image.
                paint.setAlpha(sticker.getBitmapAlpha());
                canvas.drawBitmap(sticker.getSavedStickerBitmap(), 0, 0, paint);
            }
        }
        // editListener must already be set; unlike handleBackPressed, there is no null check here.
        editListener.onEdited(result);
    }

    /**
     * The adjust panel is always closed first, so the two panels are never open together, and the
     * background panel then flips between shown and hidden.
     */
    private void toggleBackgroundPanel() {
        adjustTab.setSelected(false);
        adjustPanel.setVisibility(View.INVISIBLE);
        if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.setVisibility(View.INVISIBLE);
            backgroundTab.setSelected(false);
        } else {
            backgroundPanel.setVisibility(View.VISIBLE);
            backgroundTab.setSelected(true);
        }
    }

    /**
     * The caller deselects the background tab, because this method only hides the background
     * panel.
     */
    private void toggleAdjustPanel() {
        backgroundPanel.setVisibility(View.INVISIBLE);
        if (adjustPanel.getVisibility() == View.VISIBLE) {
            adjustPanel.setVisibility(View.INVISIBLE);
            adjustTab.setSelected(false);
        } else {
            adjustPanel.setVisibility(View.VISIBLE);
            adjustTab.setSelected(true);
        }
    }

    /**
     * Used for the first overlay. The picture held so far becomes a sticker through addImage, and
     * the overlay bitmap then becomes the background. A null decode result leaves everything as it
     * was.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        // This runs before sourceBitmap is replaced, so the sticker is made from the earlier
        // picture and not from the overlay.
        addImage(Bitmap.createBitmap(sourceBitmap), null);
        sourceBitmap = bitmap;
        // A new PreviewView is added on every call. setupBackgroundList is the only caller; later
        // background changes go through setBackgroundImage instead.
        previewView = new PreviewView(getContext(), sourceBitmap);
        // The fit area is the full screen width and the screen height less 106 dp; at a density of
        // 2.0 on a 1920 px tall screen that is 1920 - 212 = 1708 px.
        previewView.setCanvasMatrix(MatrixUtils.createFitMatrix(sourceBitmap, screenWidth, (int) (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50 + 56, getResources().getDisplayMetrics()))));
        canvasLayout.addView(previewView);
    }

    private void setupBackgroundList() {
        adapter = new FrameAdapter(stickerItems, getActivity(), false, beauty.picshop.filters.selfie.R.layout.uitem_frame_02);
        // Taps on later rows go to onBackgroundSelected, which only swaps the image inside the
        // existing preview.
        adapter.setOnItemClickListener((item, position) -> onBackgroundSelected(item, position));
        backgroundList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        backgroundList.setAdapter(adapter);
        // previewView is only created here, and only when at least one overlay asset exists.
        // setBackgroundImage and saveResult both dereference it.
        if (stickerItems != null && stickerItems.size() > 0) {
            try {
                InputStream in = getActivity().getAssets().open(stickerItems.get(0).getPath());
                setBackgroundBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The eraser mode handlers check this before passing a mode to eraserView.
     */
    private boolean isStickerListenerSet() {
        return stickerViewListener != null;
    }

    /**
     * Closes the eraser panel. When accept is true, the erased bitmap replaces the sticker's
     * image; in both cases the sticker becomes editable again.
     */
    private void exitEraser(boolean accept) {
        if (eraserView == null) return;
        if (accept) {
            selectedSticker.setBitmapSticker(eraserView.getSourceBitmap());
        }
        selectedSticker.editable = true;
        eraserView.finishEditing();
        // The sticker was hidden at alpha 0 while the eraser was open; the alpha kept in
        // eraserView is restored here.
        selectedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserPanel.setVisibility(View.INVISIBLE);
        stickerContainer.removeView(eraserView);
    }

    /**
     * Locks the selected sticker and places an EraserView over it. Its undo and redo callbacks
     * enable or disable the two buttons as history becomes available or runs out.
     */
    private void enterEraser() {
        selectedSticker.editable = false;
        eraserView = new EraserView(getActivity(), selectedSticker);
        eraserView.setBitmapAlpha(selectedSticker.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(new EraserView.UndoRedoListener() {
            @Override
            public void onRedoAvailable() {
                redoButton.setEnabled(true);
            }

            @Override
            public void onRedoUnavailable() {
                redoButton.setEnabled(false);
            }

            @Override
            public void onUndoAvailable() {
                undoButton.setEnabled(true);
            }

            @Override
            public void onUndoUnavailable() {
                undoButton.setEnabled(false);
            }
        });
        hidePanels();
        // The sticker is hidden so that only the eraser's copy is visible; its earlier alpha was
        // already handed to eraserView two calls above.
        selectedSticker.setBitmapAlpha(0);
        stickerContainer.addView(eraserView);
        // Setting the bars to the eraser's current values can fire their listeners, which only
        // write those same values back to eraserView.
        sizeSeekBar.setProgress(eraserView.getSizeEraser());
        hardnessSeekBar.setProgress(eraserView.getHardness());
        eraserPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE rather than the INVISIBLE used by the toggles, so the panels also give up their
     * layout space while the eraser is open.
     */
    private void hidePanels() {
        adjustPanel.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
    }

    /**
     * Marks the tapped row and decodes its asset as the new background. If the asset cannot be
     * opened, the row is still marked but the background does not change.
     */
    private void onBackgroundSelected(StickerItem item, int position) {
        adapter.setSelectedPosition(position);
        Bitmap bitmap = null;
        try {
            InputStream in = getActivity().getAssets().open(item.getPath());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            setBackgroundImage(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onBackEraserClick(View v) {
        exitEraser(false);
    }

    private void onDoneEraserClick(View v) {
        exitEraser(true);
    }

    private void onEraseModeClick(View v) {
        clearToolSelection();
        eraserCutButton.setSelected(true);
        if (isStickerListenerSet()) {
            // The mode numbers 2, 3 and 4 are passed to EraserView unchanged and are not
            // interpreted here.
            eraserView.setMode(2);
        }
    }

    private void onRedrawModeClick(View v) {
        clearToolSelection();
        redrawCutButton.setSelected(true);
        if (isStickerListenerSet()) {
            eraserView.setMode(3);
        }
    }

    private void onZoomModeClick(View v) {
        clearToolSelection();
        zoomCutButton.setSelected(true);
        if (isStickerListenerSet()) {
            eraserView.setMode(4);
        }
    }

    private void onBackClick(View v) {
        handleBackPressed();
    }

    private void onSaveClick(View v) {
        saveResult();
    }

    private void onBackgroundTabClick(View v) {
        toggleBackgroundPanel();
    }

    private void onPhotoTabClick(View v) {
        // The picked image does not come back through onActivityResult below, which only defers to
        // the superclass.
        requestPhoto(8228);
    }

    /**
     * The adjust panel edits only the selected sticker, so it will not open until a sticker is
     * selected.
     */
    private void onAdjustTabClick(View v) {
        if (selectedSticker == null) {
            Toast.makeText(getContext(), getString(beauty.picshop.filters.selfie.R.string.choose_sticker_confirm), Toast.LENGTH_SHORT).show();
        } else {
            backgroundTab.setSelected(false);
            toggleAdjustPanel();
        }
    }

    private void onEraserTabClick(View v) {
        if (selectedSticker == null) {
            Toast.makeText(getContext(), getString(beauty.picshop.filters.selfie.R.string.choose_sticker_confirm), Toast.LENGTH_SHORT).show();
        } else {
            enterEraser();
        }
    }

    /**
     * If the eraser is open, back closes it without applying the strokes. Otherwise, with edits it
     * asks a FrameEditorActivity host to confirm the discard, and with no edits it tells the
     * listener the edit was cancelled.
     */
    public void handleBackPressed() {
        if (eraserPanel.getVisibility() == View.VISIBLE) {
            exitEraser(false);
        } else if (hasEdits) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof FrameEditorActivity) {
                ((FrameEditorActivity) activity).confirmDiscard();
            } else {
                if (editListener != null) {
                    editListener.onCancelled(false);
                }
            }
        } else {
            if (editListener != null) {
                editListener.onCancelled(false);
            }
        }
    }

    /**
     * Swaps the background shown in the existing preview and fits it to the same area as
     * setBackgroundBitmap. Stickers keep their on-screen matrices and so are not moved.
     * previewView must already exist.
     */
    public void setBackgroundImage(Bitmap bitmap) {
        sourceBitmap = bitmap;
        previewView.setSrcBitmap(sourceBitmap);
        previewView.setCanvasMatrix(MatrixUtils.createFitMatrix(sourceBitmap, screenWidth, (int) (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50 + 56, getResources().getDisplayMetrics()))));
    }

    /**
     * Only stores the flag that handleBackPressed reads; it has no effect on whether stickers are
     * editable.
     */
    public void setEditable(boolean hasEdits) {
        this.hasEdits = hasEdits;
    }

    public void setListener(BlurEraserFragment.EditListener editListener) {
        this.editListener = editListener;
    }


    /**
     * Must be called before initView, because setupBackgroundList passes this bitmap to
     * Bitmap.createBitmap when it builds the first sticker.
     */
    public void setBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * A delete clears the selection only when it was the selected sticker, and closes the adjust
     * panel, which has nothing to act on without one.
     */
    public void onStickerDeleted(DialogHost sticker) {
        if (selectedSticker != null && selectedSticker.equals(sticker)) {
            selectedSticker = null;
            if (adjustPanel.getVisibility() == View.VISIBLE) {
                adjustPanel.setVisibility(View.INVISIBLE);
                adjustTab.setSelected(false);
            }
        }
    }

    /**
     * The order matters here: screen size and stickerViewListener are set before
     * setupBackgroundList, because that call fits the preview to the screen and adds the first
     * sticker with that listener attached.
     */
    @Override
    protected void initView(View v) {
        bindEraserViews(v);
        // The overlay items have to be loaded before setupBackgroundList builds the adapter from
        // the same list and reads its first entry.
        loadOverlayItems();
        backgroundPanel = v.findViewById(beauty.picshop.filters.selfie.R.id.llExtendsBackground);
        backButton = v.findViewById(beauty.picshop.filters.selfie.R.id.btnBack);
        saveButton = v.findViewById(beauty.picshop.filters.selfie.R.id.btnSave);
        canvasLayout = v.findViewById(beauty.picshop.filters.selfie.R.id.layout);
        adjustPanel = v.findViewById(beauty.picshop.filters.selfie.R.id.llExtendsAdjust);
        stickerContainer = v.findViewById(beauty.picshop.filters.selfie.R.id.llStickerContainer);
        backgroundTab = v.findViewById(beauty.picshop.filters.selfie.R.id.llBackground);
        photoTab = v.findViewById(beauty.picshop.filters.selfie.R.id.llPhoto);
        adjustTab = v.findViewById(beauty.picshop.filters.selfie.R.id.llAdjust);
        eraserTab = v.findViewById(beauty.picshop.filters.selfie.R.id.llEraser);
        backgroundTab.setResDrawableImv(beauty.picshop.filters.selfie.R.drawable.uic_background_overlay);
        backgroundTab.setResDrawableSelect(beauty.picshop.filters.selfie.R.drawable.uic_background_select_overlay);
        backgroundTab.setColorText(ContextCompat.getColor(getActivity(), beauty.picshop.filters.selfie.R.color.main_title_text));
        backgroundTab.setColorTextSelect(ContextCompat.getColor(getActivity(), beauty.picshop.filters.selfie.R.color.red_main));
        backgroundTab.setSelected(true);
        adjustTab.setResDrawableImv(beauty.picshop.filters.selfie.R.drawable.uic_adjust_overlay);
        adjustTab.setResDrawableSelect(beauty.picshop.filters.selfie.R.drawable.uic_adjust_select_overlay);
        adjustTab.setColorText(ContextCompat.getColor(getActivity(), beauty.picshop.filters.selfie.R.color.main_title_text));
        adjustTab.setColorTextSelect(ContextCompat.getColor(getActivity(), beauty.picshop.filters.selfie.R.color.red_main));
        opacitySeekBar = v.findViewById(beauty.picshop.filters.selfie.R.id.sbOpacity);
        blurSeekBar = v.findViewById(beauty.picshop.filters.selfie.R.id.sbBlur);
        eraserPanel = v.findViewById(beauty.picshop.filters.selfie.R.id.ll_sticker_edit_eraser);
        sizeSeekBar = v.findViewById(beauty.picshop.filters.selfie.R.id.seekbar_size_cut);
        hardnessSeekBar = v.findViewById(beauty.picshop.filters.selfie.R.id.seekbar_hardness_cut);
        circleSizePaint = v.findViewById(beauty.picshop.filters.selfie.R.id.circleSize);
        circleSizePaint.setShow(false);
        backgroundList = v.findViewById(beauty.picshop.filters.selfie.R.id.reBackground);
        backButton.setOnClickListener(clickedView -> onBackClick(clickedView));
        saveButton.setOnClickListener(clickedView -> onSaveClick(clickedView));
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circleSizePaint.setSize(progress);
                // eraserView is null until the eraser has been opened once; the bar sits in the
                // eraser panel, which is only shown by enterEraser.
                eraserView.setSizeEraser(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(true);
                circleSizePaint.setSize(eraserView.getSizeEraser());
                circleSizePaint.setHardness(eraserView.getHardness());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circleSizePaint.setHardness(progress);
                eraserView.setHardnessEraser(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(true);
                circleSizePaint.setSize(eraserView.getSizeEraser());
                circleSizePaint.setHardness(eraserView.getHardness());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        });
        // The default is set before the listener is attached, so this initial value does not
        // change any sticker.
        opacitySeekBar.setProgress(39);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setBitmapAlpha((int) scaleProgress(progress, 0, 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A blur of 50 matches the value that addImage gives every new sticker.
        blurSeekBar.setProgress(50);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setBlurSticker(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        backgroundTab.setOnClickListener(clickedView -> onBackgroundTabClick(clickedView));
        photoTab.setOnClickListener(clickedView -> onPhotoTabClick(clickedView));
        adjustTab.setOnClickListener(clickedView -> onAdjustTabClick(clickedView));
        eraserTab.setOnClickListener(clickedView -> onEraserTabClick(clickedView));
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        stickerViewListener = new DialogHost.DeleteCallback() {
            @Override
            public void onDeleted(DialogHost sticker) {
                onStickerDeleted(sticker);
            }

            @Override
            public void onDuplicated(Bitmap loadBitmap, Matrix matrix) {
                // A duplicate comes in with the original's bitmap and matrix; addImage shifts the
                // copy 100 px to the right.
                addImage(loadBitmap, matrix);
            }

            @Override
            public void onSelected(DialogHost sticker) {
                selectedSticker = sticker;
            }
        };
        setupBackgroundList();
    }

    /**
     * Wraps a bitmap in a sticker, adds it above the other children, selects it and sets its
     * default matrix and alpha. When a matrix is given, that matrix is moved 100 px right and
     * replaces the default placement.
     */
    public void addImage(Bitmap bitmap, Matrix matrix) {
        if (deleteIcon == null)
            deleteIcon = BitmapFactory.decodeResource(getResources(), beauty.picshop.filters.selfie.R.drawable.uic_delete);
        if (zoomIcon == null)
            zoomIcon = BitmapFactory.decodeResource(getResources(), beauty.picshop.filters.selfie.R.drawable.uic_zoom);
        DialogHost sticker = new DialogHost(getContext(), bitmap, null, deleteIcon, zoomIcon, "", null);
        sticker.setStickerViewEditModeListener(stickerViewListener);
        sticker.editable = true;

        sticker.initDefaults();

        sticker.setBlurSticker(50);

        stickerContainer.addView(sticker);
        // This changes only the highlight. The selectedSticker field is set by initStickerMatrix
        // on the next line.
        selectSticker(sticker);
        initStickerMatrix(sticker);
        if (matrix != null) {
            // The caller's Matrix object itself is translated and handed to the sticker.
            matrix.postTranslate(100, 0);
            sticker.setMatix(matrix);
        }
    }

    /**
     * Deselects every DialogHost child, the new one included, and then selects the given sticker,
     * so exactly one sticker is highlighted.
     */
    void selectSticker(DialogHost sticker) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View v = stickerContainer.getChildAt(i);
                if (v != null && v instanceof DialogHost) {
                    DialogHost stickerView = (DialogHost) v;
                    stickerView.setViewSelected(false);
                }
            }
        }
        sticker.setViewSelected(true);
    }

    public float scaleProgress(int progress, float min, float max) {
        // Maps a 0-100 bar value onto [min, max] in a straight line; for example, progress 39 with
        // 0 and 255 gives 0 + 255 * 39 / 100 = 99.45, which the caller truncates to 99.
        return min + (max - min) * progress / 100.f;
    }

    /**
     * Draws the background through canvasMatrix; saveResult reads this matrix back to turn sticker
     * positions into background pixels.
     */
    public class PreviewView extends View {
        private Bitmap bitmap;

        private Matrix canvasMatrix = new Matrix();

        public PreviewView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
        }

        public void getCanvasMatrixValues(float[] values) {
            canvasMatrix.getValues(values);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap != null) canvas.drawBitmap(bitmap, canvasMatrix, null);
        }

        /**
         * The matrix object passed in is kept as is, and postInvalidate schedules a redraw so the
         * view shows the new placement.
         */
        public void setCanvasMatrix(Matrix matrix) {
            canvasMatrix = matrix;
            postInvalidate();
        }

        public void setSrcBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            postInvalidate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
