/*
 * Builds a picture-in-picture editor: a module image from the bundled assets is drawn over two
 * layer pictures by a CoverEditView, and the user can swap the module, replace either layer, set a
 * blur level and apply filters to one layer. Module images and their mark images are loaded from
 * two asset folders into parallel lists. Each mark image is scanned once for the bounding box of
 * its white pixels, and that box is cached in SharedPreferences and passed to the view. The view
 * is rebuilt whenever the module or a layer picture changes, and foregroundBitmap and
 * backgroundBitmap are re-read from it each time because the filter task copies from them. Tab
 * changes slide three bottom panels in and out, and the host gets the result bitmap or a close
 * request through the callback given to setSaveCallback.
 */
package app.pip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;

import beauty.picshop.filters.selfie.R;

import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.CoverEditView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import helper.ActivityHelper;

import image.BitmapLoader;
import image.ImagePicker;

import ui.sticker.StickerAdapter;
import model.StickerItem;
import editor.EditorHost;
import store.FilterStore;
import filter.FilterItem;
import filterparam.FilterParam;
import filterentry.FilterEntry;
import filtermanager.FilterManager;
import matrix.MatrixUtils;
import filterlistener.FilterSelectListener;
import filteradapter.FilterAdapter;
import utils.AppUtils;

public class PipFragment extends Fragment {
    RecyclerView moduleRecycler;
    RecyclerView foregroundRecycler;
    RecyclerView backgroundRecycler;
    ImagePicker imagePicker;
    LinearLayout blurTab;
    LinearLayout foregroundTab;
    ImageButton moduleButton;
    LinearLayout backgroundTab;
    RelativeLayout contentLayout;
    ImageButton saveButton;
    ImageButton backButton;
    StickerAdapter itemAdapter;
    /**
     * Unfiltered layer pictures as last read from pipView; FilterTask copies foregroundBitmap on
     * tab 1 and backgroundBitmap on tab 2.
     */
    Bitmap backgroundBitmap;
    Bitmap foregroundBitmap;
    ConstraintLayout blurLayout;
    ConstraintLayout bottomModuleLayout;
    ConstraintLayout bottomForegroundLayout;
    ConstraintLayout bottomBackgroundLayout;
    CoverEditView pipView;
    SeekBar blurSeekBar;
    /**
     * Assigned in bindListeners and attached to every pip view createPipView builds, so it must be
     * set before the first view is made.
     */
    CoverEditView.TouchListener touchListener;
    private ActivityHelper activityHelper;
    EditorHost.EditorResultListener saveCallback;
    /**
     * First picture passed to CoverEditView; replaced by a foreground pick or by setSourceBitmap.
     * baseBitmap below is the second picture, replaced by a background pick or by setSourceBitmap.
     */
    Bitmap editBitmap;
    Bitmap baseBitmap;
    TabLayout tabLayout;

    /**
     * Entry i of containerBitmaps pairs with entry i of markBitmaps and with adapter position i,
     * because createPipView and computeRectCoordinates index both lists with the same selected
     * position.
     */
    List<Bitmap> containerBitmaps = new ArrayList<>();
    List<Bitmap> markBitmaps = new ArrayList<>();
    /**
     * Which slot the next picked image replaces: 0 for the module picture, 1 for the foreground, 2
     * for the background. onImagePicked switches on this field, not on the request code.
     */
    int selectedTab = 0;
    private String[] assetNames;
    private int screenWidth;
    /**
     * Length in milliseconds of each timed panel slide.
     */
    private long animDuration = 200;

    /**
     * Tracks whether blurLayout is shown, so toggleBlurLayout can flip it without reading the
     * view's visibility.
     */
    private boolean blurVisible = false;
    int currentTab = 0;
    /**
     * Lags behind currentTab until the end of onTabSelected, so the panel that is leaving can
     * still be found.
     */
    int previousTab = 0;

    /**
     * Height in pixels that MatrixUtils.computeFitMatrix fits the module into. For example, a 1920
     * px screen at density 2.0 gives 1920 - 272 = 1648.
     */
    private int pipHeight;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.upip_fragment, container, false);
        // Runs first because createPipView, reached through setupModuleList below, indexes the
        // loaded lists.
        loadAssetBitmaps();
        activityHelper = new ActivityHelper(getActivity());
        moduleRecycler = v.findViewById(R.id.rcyPip_module);
        foregroundRecycler = v.findViewById(R.id.rcyPip_foreground);
        backgroundRecycler = v.findViewById(R.id.rcyPip_background);
        contentLayout = v.findViewById(R.id.layoutContent);
        saveButton = v.findViewById(R.id.btnSave_pip);
        backButton = v.findViewById(R.id.btnBack_pip);
        ImageButton cameraForegroundButton = v.findViewById(R.id.camera_foreground);

        blurTab = v.findViewById(R.id.blur_foreground);
        moduleButton = v.findViewById(R.id.imvChose_module);
        foregroundTab = v.findViewById(R.id.imvChose_foreground);
        backgroundTab = v.findViewById(R.id.imvChose_background);
        bottomModuleLayout = v.findViewById(R.id.bottom_module);
        bottomForegroundLayout = v.findViewById(R.id.bottom_foreground);
        bottomBackgroundLayout = v.findViewById(R.id.bottom_background);
        blurLayout = v.findViewById(R.id.layoutBlur);
        tabLayout = v.findViewById(R.id.tablayout_pip);
        blurSeekBar = v.findViewById(R.id.seekbarBlur_pip);
        // Set before bindListeners attaches the seek bar listener, so this only places the thumb
        // and never calls pipView, which does not exist yet.
        blurSeekBar.setProgress(50);
        setupTabs();
        pipHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels - dpToPx(92 + 44));
        screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

        bindListeners();

        // Must follow bindListeners and the size fields: it creates the first pip view, which
        // needs touchListener, pipHeight and screenWidth.
        setupModuleList();

        return v;
    }

    /**
     * Load các ảnh module trong asset vào list bitmap
     */
    private void loadAssetBitmaps() {
        // Both folders are loaded in listing order. Any exception stops loading and is swallowed,
        // leaving each list with whatever was added so far, possibly nothing.
        try {
            String[] list;
            list = getActivity().getAssets().list("pip/container");
            for (int i = 0; i < list.length; i++) {
                Bitmap bitmap = BitmapLoader.loadAsset(getContext(), "pip/container/" + list[i], -1);
                containerBitmaps.add(bitmap);
            }
            list = getActivity().getAssets().list("pip/mark");
            for (int i = 0; i < list.length; i++) {
                Bitmap bitmap = BitmapLoader.loadAsset(getContext(), "pip/mark/" + list[i], -1);
                markBitmaps.add(bitmap);
            }
        } catch (Exception e) {

        }
    }

    class FilterTask extends AsyncTask<FilterItem, Void, Bitmap> {
        /** The tab selected when the task starts: the layer it filters and the one it writes. */
        private int tab;

        /**
         * Uses the tab captured in onPreExecute on the main thread. A mutable ARGB_8888 copy is
         * filtered, so the stored layer field keeps the unfiltered picture. Only the first
         * FilterItem is used, and on tab 0 apply receives null.
         */
        @Override
        protected Bitmap doInBackground(FilterItem... filterItems) {
            //Get the result
            Bitmap cache;
            if (tab == 1) {
                cache = foregroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else if (tab == 2) {
                cache = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                cache = null;
            }
            Bitmap filtered = filterItems[0].apply(cache);
            return filtered;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The result goes to the layer it was made from, even if the tab changed meanwhile,
            // and on tab 0 it is dropped.
            if (tab == 1) {
                pipView.setForeground(bitmap);
            } else if (tab == 2) {
                pipView.setBackground(bitmap);
            }
            activityHelper.hideLoading();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tab = tabLayout.getSelectedTabPosition();
            activityHelper.showLoading();
        }

    }

    /**
     * The cache key is "coor" plus the module index; index 2 uses "coor2". Its value is a JSON
     * array of four floats: left, top, right, bottom, in mark-image pixels. If the key is stored,
     * the box is parsed and applied at once on the calling thread. Otherwise a background task
     * scans the mark image, saves the box, reads it back and applies it in onPostExecute, with the
     * loading indicator shown meanwhile. Only the first use of each index pays for the scan.
     */
    public void loadRectCoordinates(int index) {
        AsyncTask<Integer, Void, float[]> task = new AsyncTask<Integer, Void, float[]>() {
            @Override
            protected float[] doInBackground(Integer... params) {
                // computeRectCoordinates commits synchronously, so the read right after it already
                // sees the saved box.
                computeRectCoordinates(params[0]);
                Gson gson = new Gson();
                String coor = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE).getString("coor" + index, "");
                float[] pos = gson.fromJson(coor, float[].class);
                return pos;
            }

            @Override
            protected void onPostExecute(float[] floats) {
                super.onPostExecute(floats);
                pipView.setCoorOfRecthCover(floats);
                activityHelper.hideLoading();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activityHelper.showLoading();
            }
        };
        Gson gson = new Gson();
        String coor = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE).getString("coor" + index, "");
        // getString returns the given default when the key is missing, so this branch picks out a
        // module whose mark has not been scanned yet.
        if (coor.equals("")) {
            //First time
            task.execute(index);
        } else {
            float[] pos = gson.fromJson(coor, float[].class);
            pipView.setCoorOfRecthCover(pos);
        }
    }

    /**
     * Tạo view
     */
    private void createPipView() {
        // The view is built from the current editBitmap and baseBitmap plus the selected module's
        // container and mark pair, and its matrix fits the container into screenWidth by
        // pipHeight. On the first call, from onCreateView, the two picture fields hold only what
        // setSourceBitmap stored beforehand; nothing else here sets them earlier. This method only
        // adds a view, so callers remove the old one first.
        int selectedIndex = itemAdapter.getSelectedPosition();
        pipView = new CoverEditView(getContext(), editBitmap, baseBitmap, containerBitmaps.get(selectedIndex), markBitmaps.get(selectedIndex));
        contentLayout.addView(pipView);
        pipView.setMatrix(MatrixUtils.computeFitMatrix(containerBitmaps.get(selectedIndex), pipHeight, screenWidth));
        pipView.setOnTouchListener(touchListener);
        //Tim toa do
        loadRectCoordinates(selectedIndex);
        // These two fields are captured when the view is created or its picture replaced, and FilterTask always
        // copies from them. Picking another filter therefore replaces the previous one instead of
        // stacking on it.
        backgroundBitmap = pipView.getBackgroundBitmap();
        foregroundBitmap = pipView.getForegroundBitmap();
    }

    /**
     * *Tải các module
     */
    private void setupModuleList() {
        List stickers =
                loadContainerItems(getContext());

        itemAdapter = new StickerAdapter(stickers, getContext(), R.layout.uitem_pip);
        itemAdapter.setShowBackground(false);
        //Click vào module
        itemAdapter.setItemClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(StickerItem item, int position) {
                // The selection is stored before the rebuild because createPipView reads it.
                // Removing the old view keeps a single pip view in contentLayout.
                itemAdapter.setSelectedPosition(position);
                //Remove pip view
                contentLayout.removeView(pipView);
                //Tao view moi voi module moi
                createPipView();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        moduleRecycler.setLayoutManager(layoutManager);
        moduleRecycler.setAdapter(itemAdapter);
        //Chọn module đầu tiên
        selectFirstItem();

        /*
         * Initialize foreground filters
         * */
        List<FilterItem> filters = FilterStore.getFilters(getContext());
        // pipView already exists here because selectFirstItem ran above, and the loop below reads
        // its layer bitmaps for thumbnails. The "None" item is inserted first, so it heads both
        // filter rows.
        FilterItem emptyFilterItem = new FilterItem();
        emptyFilterItem.setName("None");
        emptyFilterItem.setParam(new FilterParam(0));
        filters.add(0, emptyFilterItem);
        // FilterManager is filled through static calls: it is cleared, each filter item gets one
        // entry, and getEntries reads them back for the adapter.
        FilterManager.clear();
        if (filters.size() > 0) {
            List<FilterItem> forSort = new ArrayList<>(filters);
            for (FilterItem item : forSort) {
                FilterEntry filterEntry = new FilterEntry();
                // Thumbnails follow the tab selected at setup time: tabs 0 and 1 use the
                // foreground and tab 2 the background. This method runs only from onCreateView, so
                // thumbnails do not follow later tab changes.
                if (tabLayout.getSelectedTabPosition() == 1) {
                    filterEntry.bitmap = pipView.getForegroundBitmap();

                } else if (tabLayout.getSelectedTabPosition() == 2) {
                    filterEntry.bitmap = pipView.getBackgroundBitmap();

                } else {
                    filterEntry.bitmap = pipView.getForegroundBitmap();
                }
                filterEntry.item = item;
                FilterManager.add(filterEntry);
            }
            List<FilterEntry> entries = FilterManager.getEntries(getContext());
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
            layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
            foregroundRecycler.setLayoutManager(layoutManager1);
            FilterSelectListener listener = new FilterSelectListener() {
                @Override
                public void onFilterSelected(FilterEntry entry, FilterItem item, int position) {
                    // Each pick starts a new FilterTask. The layer that changes is chosen by the
                    // tab selected when the task starts, not by which row was tapped.
                    new FilterTask().execute(item);
                }

            };
            FilterAdapter filterAdapter =
                    new FilterAdapter(entries, getContext(), listener);
            foregroundRecycler.setAdapter(filterAdapter);
            foregroundRecycler.setItemAnimator(new DefaultItemAnimator());
            filterAdapter.notifyDataSetChanged();

            //Background
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
            layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
            backgroundRecycler.setLayoutManager(layoutManager2);
            // The same adapter instance serves both rows, so they show identical entries and
            // report to one listener.
            backgroundRecycler.setAdapter(filterAdapter);
            backgroundRecycler.setItemAnimator(new DefaultItemAnimator());
        }

    }


    /**
     * Load các module vào 1 list
     */
    private List<StickerItem> loadContainerItems(Context context) {
        // Names come from the same folder as loadAssetBitmaps, so adapter position i refers to
        // containerBitmaps entry i. If listing fails, an empty list is returned. A failing single
        // item is logged and left out.
        List<StickerItem> items = new ArrayList<>();
        StickerItem tmpSticker;
        try {
            assetNames = context.getAssets().list("pip/container");
            if (assetNames != null && assetNames.length > 0) {
                for (int i = 0; i < assetNames.length; i++) {
                    try {
                        tmpSticker = new StickerItem(-1, "pip/container/" + assetNames[i]);
                        tmpSticker.setType(3);
                        items.add(tmpSticker);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

        }
        return items;
    }

    /**
     * Multiplies by the screen density; 136 dp becomes 272 px at density 2.0 and 408 px at density
     * 3.0.
     */
    private float dpToPx(float dp) {
        Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Back does not save; it closes through requestSave, as handleBackPressed does.
     */
    private void onBackClick(View view) {
        requestSave();
    }

    private void onSaveClick(View view) {
        // saveCallback must have been set through setSaveCallback before the user can tap save.
        saveCallback.onResult(pipView.getBitmap());

    }

    private void onChooseModuleClick(View view) {
        // selectedTab is stored before the picker starts because onImagePicked reads it. The same
        // number goes out as the request code.
        selectedTab = 0;
        pickImage(0);
    }

    private void onChooseForegroundClick(View view) {
        selectedTab = 1;
        pickImage(1);
    }

    private void onChooseBackgroundClick(View view) {
        selectedTab = 2;
        pickImage(2);

    }


    private void onBlurToggleClick(View view) {
        toggleBlurLayout();
    }

    /**
     * Also used as touchListener, so touching the pip view closes the blur panel and keeps
     * blurVisible in step.
     */
    private void hideBlurLayout() {
        blurLayout.setVisibility(View.GONE);
        blurVisible = false;
    }

    /**
     * Bắt sự kiện click
     */
    private void bindListeners() {

        backButton.setOnClickListener(this::onBackClick);
        saveButton.setOnClickListener(this::onSaveClick);
        moduleButton.setOnClickListener(this::onChooseModuleClick);
        foregroundTab.setOnClickListener(this::onChooseForegroundClick);
        backgroundTab.setOnClickListener(this::onChooseBackgroundClick);
        blurTab.setOnClickListener(this::onBlurToggleClick);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every progress change, from the user or from code, reaches setBlur, which relies
                // on pipView existing once setupModuleList has run.
                pipView.setBlur(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        imagePicker = new ImagePicker(getContext());
        // onPickStarted shows the loading indicator and onPickCancelled hides it.
        imagePicker.setListener(new ImagePicker.ImagePickerListener() {
            @Override
            public void onImagePicked() {
                switch (selectedTab) {
                    case 0:
                        // A new module picture goes into both picture fields through
                        // setSourceBitmap, and the live view takes it without being rebuilt.
                        Bitmap moduleBitmap = BitmapFactory.decodeFile(imagePicker.filePath);
                        setSourceBitmap(moduleBitmap);
                        pipView.setSourceBitmap(moduleBitmap);
                        // The filters copy from these, so they follow the new picture.
                        backgroundBitmap = pipView.getBackgroundBitmap();
                        foregroundBitmap = pipView.getForegroundBitmap();
                        break;
                    case 1:
                        // A foreground pick replaces editBitmap and rebuilds the view with the
                        // same selected module. createPipView also re-reads the filter sources.
                        editBitmap = BitmapFactory.decodeFile(imagePicker.filePath);
                        contentLayout.removeView(pipView);
                        pipView = null;
                        createPipView();
                        break;
                    case 2:
                        // A background pick replaces baseBitmap and goes through the same rebuild.
                        baseBitmap = BitmapFactory.decodeFile(imagePicker.filePath);
                        contentLayout.removeView(pipView);
                        pipView = null;
                        createPipView();
                        break;
                }
            }

            @Override
            public void onPickCancelled() {
                activityHelper.hideLoading();
            }

            @Override
            public void onPickStarted() {
                activityHelper.showLoading();
            }
        });

        // Assigned here, before setupModuleList creates the first view that receives it.
        touchListener = this::hideBlurLayout;
    }

    private void pickImage(int index) {
        // Asks any app that handles ACTION_GET_CONTENT for an image. Its result reaches
        // onActivityResult, which passes every code except 999 to imagePicker.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResultSafely(this, intent, index);
    }

    /**
     * Tính toạ độ khung nổi
     */
    private void computeRectCoordinates(int index) {
        // Scans the mark image column by column for pure white pixels, ignoring alpha, and keeps
        // their inclusive bounding box. The first white pixel replaces all four start values, so
        // the initial numbers survive only when the image has no white pixel, and then they are
        // saved as they are. For example, white pixels at (3,5) and (7,2) are met in that order:
        // the first sets the box to 3,5,3,5, and the second widens it to 3,2,7,5.
        int startXPlayground = 0;
        int startYPlayground = 100;
        int endXPlayground = 0;
        int endYPlayground = 11;
        boolean initial = true;
        float[] result = new float[4];
        Bitmap mark = markBitmaps.get(index);

        for (int i = 0; i < mark.getWidth(); i++) {
            for (int j = 0; j < mark.getHeight(); j++) {
                int pixel = mark.getPixel(i, j);

                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                if (r == 255 && g == 255 && b == 255) {
                    if (initial) {
                        startXPlayground = i;
                        endXPlayground = startXPlayground;
                        startYPlayground = j;
                        endYPlayground = startYPlayground;
                        initial = false;
                    }
                    // startX never exceeds endX (and startY never exceeds endY), so a value can
                    // need only one of the two updates, and else-if is enough.
                    if (i < startXPlayground) {
                        startXPlayground = i;
                    } else if (i > endXPlayground) {
                        endXPlayground = i;
                    }
                    if (j < startYPlayground) {
                        startYPlayground = j;
                    } else if (j > endYPlayground) {
                        endYPlayground = j;
                    }
                }

            }

        }
        result[0] = startXPlayground;
        result[1] = startYPlayground;
        result[2] = endXPlayground;
        result[3] = endYPlayground;

        // commit() writes before returning, and loadRectCoordinates' background task relies on
        // this when it reads the box back.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String coor = gson.toJson(result);
        editor.putString("coor" + index, coor);
        editor.commit();
    }

    /**
     * Chọn module đầu tiên
     */
    private void selectFirstItem() {
        // Position 0 is selected before createPipView reads it.
        itemAdapter.setSelectedPosition(0);
        createPipView();
    }

    /**
     * Thiết lập tab
     */
    private void setupTabs() {
        AppUtils.setupTabLayout(tabLayout, getActivity());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Example: moving from tab 0 to tab 2 slides the module panel out to the left and
                // brings the background panel in from the right. Tabs 0 and 1 also close the blur
                // panel, and this branch leaves it as it is.
                currentTab = tab.getPosition();
                if (currentTab == 0) {
                    bottomModuleLayout.setVisibility(View.VISIBLE);
                    animateTabPanel(previousTab);
                    slideFromLeft(bottomModuleLayout);
                    blurLayout.setVisibility(View.GONE);
                    blurVisible = false;
                } else if (currentTab == 1) {
                    bottomForegroundLayout.setVisibility(View.VISIBLE);
                    animateTabPanel(previousTab);
                    if (previousTab < currentTab) {
                        slideFromRight(bottomForegroundLayout);
                    } else {
                        slideFromLeft(bottomForegroundLayout);

                    }
                    blurLayout.setVisibility(View.GONE);
                    blurVisible = false;
                } else if (currentTab == 2) {
                    bottomBackgroundLayout.setVisibility(View.VISIBLE);
                    animateTabPanel(previousTab);
                    if (previousTab < currentTab) {
                        slideFromRight(bottomBackgroundLayout);
                    } else {
                        slideFromLeft(bottomBackgroundLayout);

                    }
                }
                // Updated last, so animateTabPanel above still saw the tab that was left.
                previousTab = currentTab;

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Each slide helper first snaps the view to its start with a zero-length animation and then
     * moves it over animDuration. Visibility is never changed here, so a panel that slides out
     * stays VISIBLE but off screen.
     */
    private void slideToRight(View v) {
        v.animate()
                .translationX(0)
                .setDuration(0)
                .start();
        v.animate()
                .translationX(screenWidth)
                .setDuration(animDuration)
                .start();
    }

    private void slideToLeft(View v) {
        v.animate()
                .translationX(0)
                .setDuration(0)
                .start();
        v.animate()
                .translationX(-screenWidth)
                .setDuration(animDuration)
                .start();


    }

    private void slideFromLeft(View v) {
        v.animate()
                .translationX(-screenWidth)
                .setDuration(0)
                .start();
        v.animate()
                .translationX(0)
                .setDuration(animDuration)
                .start();


    }

    private void slideFromRight(View v) {
        v.animate()
                .translationX(screenWidth)
                .setDuration(0)
                .start();
        v.animate()
                .translationX(0)
                .setDuration(animDuration)
                .start();


    }

    private void toggleBlurLayout() {
        // Flips the panel and the flag together so they always agree.
        if (blurVisible) {
            blurLayout.setVisibility(View.GONE);
            blurVisible = false;
        } else {
            blurLayout.setVisibility(View.VISIBLE);
            blurVisible = true;
        }
    }

    /**
     * Animate bottom panel
     *
     * @param previousTab tab whose panel slides out
     */
    private void animateTabPanel(int previousTab) {
        // The parameter shadows the field but callers pass the field's value. currentTab must
        // already hold the new tab: moving to a higher tab slides the old panel left, and
        // otherwise it slides right.
        if (previousTab < currentTab) {
            if (previousTab == 0) {
                slideToLeft(bottomModuleLayout);
            } else if (previousTab == 1) {
                slideToLeft(bottomForegroundLayout);
            } else if (previousTab == 2) {
                slideToLeft(bottomBackgroundLayout);
            }
        } else {
            if (previousTab == 0) {
                slideToRight(bottomModuleLayout);
            } else if (previousTab == 1) {
                slideToRight(bottomForegroundLayout);
            } else if (previousTab == 2) {
                slideToRight(bottomBackgroundLayout);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled pick does not reach imagePicker from
        // here.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 999 carries a module position in the "position" extra (0 when absent)
            // and a picture in the app's private file named below. The picture becomes the source
            // and the view is rebuilt on that module.
            if (requestCode == 999) {
                try {
                    itemAdapter.setSelectedPosition(data.getIntExtra("position", 0));
                    FileInputStream in = getActivity().openFileInput("tmp191119");
                    Bitmap result = BitmapFactory.decodeStream(in);
                    in.close();
                    setSourceBitmap(result);
                    contentLayout.removeView(pipView);
                    createPipView();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                // Every other code, including 0 to 2 from pickImage, goes to the picker as 0;
                // which slot changes is decided by selectedTab.
                imagePicker.handleActivityResult(data, 0);
            }
        }


    }

    public void requestSave() {
        // Both back paths close the editor with false and never send a bitmap.
        saveCallback.onClose(false);
    }


    public void handleBackPressed() { requestSave(); }

    public void setSaveCallback(EditorHost.EditorResultListener saveCallback) {
        this.saveCallback = saveCallback;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // Both fields are derived from the same source, so they start equal. pipView is not
        // touched here, so callers either rebuild the view or call its own setSourceBitmap.
        this.baseBitmap = Bitmap.createBitmap(bitmap);
        this.editBitmap = Bitmap.createBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on pipView having been created in onCreateView.
        pipView.recycleBitmaps();
    }

    /**
     * Logs a fixed message through Logger.d, does nothing for a null intent, and otherwise starts
     * the activity from the given fragment, so the result is delivered to that fragment's
     * onActivityResult with the same request code.
     */
    public static void startActivityForResultSafely(Fragment fragment, Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }

        fragment.startActivityForResult(intent, i);
    }
}
