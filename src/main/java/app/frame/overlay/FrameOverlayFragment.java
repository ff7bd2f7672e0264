/*
 * Lets the user pick a frame image from a list, fits a base bitmap inside it, and returns the
 * combined picture. listFrames builds a category list from asset subfolders under "frames" and
 * from folders in the app's files directory, and fills frameNames at the same indices.
 * setupAdapter shows either the categories or the items of one category; a tap on a category opens
 * it through listFrameItems, and a tap on an item calls selectFrame. selectFrame decodes the image
 * on a new thread, then posts to the main looper, where updateOverlay swaps in that image and a
 * same-size black mask and has CanvasView recompute its matrices. CanvasView masks the base into
 * the frame area, draws the frame art on top at the seek bar's opacity, and lets the user drag,
 * pinch and rotate the base. baseBitmap must be set before initView builds CanvasView, and Done
 * passes renderBitmap's output to the callback.
 */
package app.frame.overlay;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import beauty.picshop.filters.selfie.R;
import utils.AppUtils;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BaseFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.RotationDetector;
import model.StickerItem;
import u2.FrameAdapter;
import layout.LayoutSizes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FrameOverlayFragment extends BaseFragment {
    private FragmentActivity activity;
    private RelativeLayout overlayRoot;
    private ImageButton cancelButton, doneButton;
    private SeekBar opacitySeekBar;
    private CanvasView canvasView;
    /**
     * alternateBitmap, when present and not recycled, is drawn in place of baseBitmap while
     * bitmapMode is 0 or 2.
     */
    private Bitmap baseBitmap, alternateBitmap;
    /**
     * overlayBitmap is the decoded frame art drawn on top; frameBitmap is an opaque black bitmap
     * of the same size, used as the mask the base is clipped to. updateOverlay recycles both when
     * it replaces them.
     */
    private Bitmap overlayBitmap, frameBitmap;
    private Bitmap selectedBitmap;
    private int topOffset;
    private float toolbarHeight, previewSize;
    /**
     * baseMatrix maps the base bitmap onto the view and also collects the user's drag, pinch and
     * rotate steps. overlayMatrix and frameMatrix map frame-sized bitmaps onto the fitted area,
     * and updateTransform rebuilds both.
     */
    private Matrix baseMatrix, overlayMatrix, frameMatrix;
    private int viewHeight = 0;
    private int viewWidth = 0;
    /**
     * Modes 0 and 2 make drawContent prefer alternateBitmap, so the default of 2 uses it whenever
     * one exists.
     */
    private int bitmapMode = 2;
    private RecyclerView recyclerView;
    private LinearLayout seekBarView;
    private FrameAdapter adapter;
    /**
     * -1 means no frame is shown: CanvasView draws the base alone, ignores touches, and
     * renderBitmap crops to the base.
     */
    private int selectedIndex = -1;
    /**
     * frameItems holds one item per category, currentItems holds the items of the open category,
     * and frameNames holds each category's folder name at the same index as its entry in the list
     * listFrames last returned.
     */
    private List<StickerItem> frameItems = new ArrayList<>();
    private List<StickerItem> currentItems = new ArrayList<>();
    private List<String> frameNames = new ArrayList<>();
    private FrameCallback callback;
    private ImageView backFrameView;

    /**
     * Asset categories get type 3 and a path under "frames". That path is the image file returned
     * by findAssetFrameName. Category folders in the files directory get type 0 and a path to a
     * ".dat" file that sits beside the folder. Any exception while listing assets is swallowed, so
     * file-based categories are still listed.
     */
    private List<StickerItem> listFrames() {
        List<StickerItem> items = new ArrayList<>();
        // Cleared here so that, after this call, frameNames lines up with the returned list from
        // index 0.
        frameNames.clear();
        try {
            AssetManager assetManager = activity.getAssets();
            String[] fileNames = assetManager.list("frames");
            if (fileNames != null && fileNames.length > 0) {
                for (int i = 0; i < fileNames.length; i++) {
                    // Image files directly under "frames" are not categories. findAssetFrameName
                    // only looks them up to name a folder's item.
                    if (!AppUtils.isImageFile(fileNames[i])) {
                        try {
                            // The listing only has to succeed; the folder's contents are read
                            // later by listFrameItems.
                            String[] fn = getContext().getAssets().list("frames/"+fileNames[i]);
                            if (fn != null) {
                                StickerItem item = new StickerItem(-1, "frames/"+findAssetFrameName(fileNames[i]));
                                item.setType(3);
                                items.add(item);
                                // frameNames is filled in step with items, so index i of one
                                // matches index i of the other. onFrameClicked and selectPattern
                                // rely on this.
                                frameNames.add(fileNames[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // frames stored in the app's files directory
        File framesDir = new File("/data/data/beauty.picshop.filters.selfie/files/f/");
        // File.list returns null for an entry that is not a directory, so only subfolders become
        // categories.
        String[] folderNames = framesDir.list();
        if (folderNames != null && folderNames.length > 0) {
            for (int i = 0; i < folderNames.length; i++) {
                File folder = new File(framesDir, folderNames[i]);
                String[] fn = folder.list();
                if (fn != null) {
                    // The path points at a sibling file named after the folder plus ".dat", not at
                    // anything inside the folder.
                    StickerItem item = new StickerItem(-1, framesDir.getAbsolutePath() + "/" + folderNames[i] + ".dat");
                    item.setType(0);
                    items.add(item);
                    frameNames.add(folderNames[i]);
                }
            }
        }
        return items;
    }

    /**
     * With exactly one category the category level is skipped: its items are shown and the first
     * one is applied at once. With two or more, the categories are shown. With none, no adapter is
     * installed.
     */
    private void setupList() {
        View.OnClickListener backFrameViewClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onReloadClicked(view);

            }
        };
        // The back arrow returns from an item list to the freshly re-read category list.
        backFrameView.setOnClickListener(backFrameViewClickListener);

        frameItems = listFrames();
        if (frameItems.size() > 0) {
            if (frameItems.size() == 1) {
                // Index 0 of frameNames and frameItems both describe the single category, because
                // listFrames fills them together.
                currentItems = listFrameItems(frameNames.get(0), frameItems.get(0).getType());
                setupAdapter(currentItems, false);
                selectFrame(currentItems.get(0), 0);
            } else {
                setupAdapter(frameItems, true);
            }
        }

    }

    /**
     * isCategoryList is fixed when the adapter is built. For a category list, i indexes frameNames
     * and opens that folder; for an item list, i is the position in currentItems and that frame is
     * applied.
     */
    private void onFrameClicked(boolean isCategoryList, StickerItem item, int i) {
        if (isCategoryList) {
            currentItems = listFrameItems(frameNames.get(i), item.getType());
            setupAdapter(currentItems, false);
        } else {
            selectFrame(item, i);
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
     * visible rows have their indicator toggled here.
     */
    private void updateSelection(int oldSelectPosition, int newSelectPosition) {
        FrameAdapter.FrameViewHolder vh = (FrameAdapter.FrameViewHolder) recyclerView.findViewHolderForAdapterPosition(oldSelectPosition);
        if (vh != null) {
            vh.selectionIndicator.setVisibility(View.INVISIBLE);
        }
        vh = (FrameAdapter.FrameViewHolder) recyclerView.findViewHolderForAdapterPosition(newSelectPosition);
        if (vh != null) {
            vh.selectionIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void onReloadClicked(View v) {
        // Re-reads the assets and the files directory, so folders added since the last listing
        // appear.
        setupAdapter(listFrames(), true);
    }

    private void onDoneClicked(View view) {
        if (callback != null) {
            // The render runs on the main thread before the callback receives the bitmap.
            Bitmap b = canvasView.renderBitmap();
            callback.onFrameRendered(b);
        }
    }

    private void onCancelClicked(View view) {
        if (callback != null) {
            // Cancel reports onFinished(false), the same as handleBackPressed.
            callback.onFinished(false);
        }
    }

    private void showFrame(int i) {
        applyBitmap(selectedBitmap, i);
    }

    /**
     * Type 3 decodes from assets and type 0 from a file path. Any other type, or a failed decode,
     * leaves the bitmap null, and applyBitmap then clears the frame.
     */
    private void loadFrameBitmap(final StickerItem item, final int i) {
        Bitmap decoded = null;
        if (item.getType() == 3)
            decoded = loadAssetBitmap(item.getPath());
        else if (item.getType() == 0)
            decoded = BitmapFactory.decodeFile(item.getPath());
        // The decoded bitmap is copied into a final local because the anonymous Runnable can only
        // capture effectively final variables.
        final Bitmap bitmap = decoded;

        // Decoding runs on a worker thread. Applying the result touches views, so it is posted
        // back to the main looper, with this tap's own bitmap: another tap's thread may be
        // decoding at the same time.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // selectedBitmap is written and read only inside this main-thread Runnable, so the
                // decode threads never touch it.
                selectedBitmap = bitmap;
                showFrame(i);
            }
        });
    }

    /**
     * The selection highlight moves at once on the calling thread, and each call starts its own
     * thread for the decode.
     */
    private void selectFrame(final StickerItem item, final int i) {
        adapter.setSelectedPosition(i);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFrameBitmap(item, i);
            }
        }).start();
    }

    /**
     * A decoded frame is paired with a black mask of its own size; null clears the frame instead.
     */
    private void applyBitmap(Bitmap bitmap, int selectedIndex) {
        if (bitmap == null) {
            updateOverlay(selectedIndex, null, null);
        } else {
            updateOverlay(selectedIndex, bitmap, createBlankBitmap(bitmap));
        }
    }

    private void updateOverlay(int selectedIndex, Bitmap overlay, Bitmap frame) {
        // A shown frame keeps selectedIndex at 0 or above, so -1 keeps meaning "no frame".
        if (selectedIndex < 0) selectedIndex = 0;
        // When clearing, only selectedIndex changes: the old bitmaps stay in their fields, and
        // updateTransform refits the base alone.
        if (overlay == null || frame == null) {
            this.selectedIndex = -1;
            if (canvasView != null) {
                canvasView.updateTransform();
                canvasView.invalidate();
            }
            return;
        }
        this.selectedIndex = selectedIndex;
        // The old pair is recycled to free its pixel memory before the fields are replaced;
        // drawContent skips any recycled bitmap.
        if (overlayBitmap != null) overlayBitmap.recycle();
        overlayBitmap = overlay;
        if (frameBitmap != null) frameBitmap.recycle();
        frameBitmap = frame;
        if (canvasView != null) {
            canvasView.updateTransform();
            canvasView.invalidate();
        }
    }

    /**
     * Each call builds a new adapter. A category list hides the opacity bar and the back arrow. An
     * item list shows the opacity bar, and shows the back arrow only when there is more than one
     * category to go back to.
     */
    private void setupAdapter(List<StickerItem> items, boolean isCategoryList) {
        int layout;
        if (isCategoryList) {
            layout = R.layout.uitem_frame_03;
        } else {
            layout = R.layout.uitem_frame_02;
        }

        adapter = new FrameAdapter(items, activity, isCategoryList, layout);
        if (isCategoryList) {
            // Category rows receive the folder names, which are index-aligned with items.
            adapter.setFolderNames(frameNames);
            seekBarView.setVisibility(View.GONE);
            backFrameView.setVisibility(View.GONE);
        } else {
            seekBarView.setVisibility(View.VISIBLE);
            if (frameItems.size() <= 1) {
                backFrameView.setVisibility(View.GONE);
            } else {
                backFrameView.setVisibility(View.VISIBLE);
            }
        }
        // The lambda captures isCategoryList, so taps on this adapter always take the same branch
        // of onFrameClicked.
        adapter.setOnItemClickListener((item, i) -> onFrameClicked(isCategoryList, item, i));
        adapter.setOnSelectionChangedListener(
                (oldSelectPosition, newSelectPosition) -> updateSelection(oldSelectPosition, newSelectPosition));
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(activity,
                R.anim.ulayout_animation_fall_down);
        // One span in the horizontal direction gives a single scrolling row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutAnimation(animationController);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the first image file in "frames", in listing order, whose name contains the folder
     * name as a substring. For example, folder "love" matches "lovely.png" if that is listed
     * before "love.png". Returns null when nothing matches or listing fails.
     */
    private String findAssetFrameName(String name) {
        String[] fileNames;
        try {
            fileNames = getContext().getAssets().list("frames");
            for (int i = 0; i < fileNames.length; i++) {
                if (!AppUtils.isImageFile(fileNames[i])) continue;
                if (fileNames[i].contains(name)) return fileNames[i];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If the asset cannot be opened, in stays null. BitmapFactory.decodeStream returns null for a
     * null stream, so a missing asset yields a null bitmap and the frame is cleared.
     */
    private Bitmap loadAssetBitmap(String filename) {
        AssetManager mngr = activity.getAssets();
        InputStream in = null;
        try {
            in = mngr.open(filename);
        } catch (final IOException e) {
        }
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        try {
            if (in != null) in.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Type 3 turns every entry of the asset folder into an item, and type 0 turns the folder's
     * files into items. Any other type gives an empty list.
     */
    private List<StickerItem> listFrameItems(String name, int type) {
        List<StickerItem> items = new ArrayList<>();
        String[] fn;
        if (type == 3) {
            AssetManager assetManager = activity.getAssets();
            try {
                fn = assetManager.list("frames/" + name);
                for (String f : fn) {
                    StickerItem item = new StickerItem(-1, "frames/" + name + "/" + f);
                    item.setType(3);
                    items.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            File folder = new File("/data/data/beauty.picshop.filters.selfie/files/f/" + name);
            String[] fileNames = folder.list();
            for (String n : fileNames) {
                // Names containing ".io" anywhere are left out of the item list.
                if (!n.contains(".io")) {
                    StickerItem item = new StickerItem(-1,
                            "/data/data/beauty.picshop.filters.selfie/files/f/" + name + "/" + n);
                    item.setType(0);
                    items.add(item);
                }
            }
        }
        return items;
    }

    public void handleBackPressed() {
        if (callback != null) {
            callback.onFinished(false);
        }
    }

    /**
     * Delegates directly to selectPattern.
     */
    public void setPackageName(String frameName) { selectPattern(frameName); }

    /**
     * The first name in frameNames that contains frameName wins. For example, with ["a1", "b2"]
     * and "b", index 1 is chosen. That index comes from the previous listing but is used against
     * the fresh listFrames result, so both listings must come out in the same order. The category
     * opens without applying an item; selectItem does that.
     */
    public void selectPattern(String frameName) {
        int frameIndex = -1;
        for (int i = 0; i < frameNames.size(); i++) {
            if (frameNames.get(i).contains(frameName)) {
                frameIndex = i;
                break;
            }
        }
        if (frameIndex != -1) {
            frameItems = listFrames();
            currentItems = listFrameItems(frameNames.get(frameIndex), frameItems.get(frameIndex).getType());
            setupAdapter(currentItems, false);
        }
    }

    public void selectItem(int index) {
        // An index past the end wraps to 0; for example, 7 with five items becomes 0. An empty
        // list applies nothing.
        if (index >= currentItems.size()) index = 0;
        if (index < currentItems.size()) {
            selectFrame(currentItems.get(index), index);
        }
    }

    public void setCallback(FrameCallback callback) {
        this.callback = callback;
    }

    /** Thiet lap bitmap sẽ sử dụng */
    public void setBaseBitmap(Bitmap baseBitmap) {
        // If the view exists it is refit at once; otherwise the CanvasView constructor reads the
        // new base. postInvalidate schedules the redraw and may be called off the main thread.
        this.baseBitmap = baseBitmap;
        if (canvasView != null) {
            canvasView.refreshDimensions();
            canvasView.updateTransform();
            canvasView.postInvalidate();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void reloadFrames() {
        // Refreshes frameItems and frameNames without rebuilding the adapter.
        frameItems = listFrames();
    }

    // step1: Khởi tạo các tham số
    @Override
    protected void initData() {
        // previewSize is 140dp in pixels, and viewHeight is the screen height minus 150dp. For
        // example, at density 3 on a 2340 px tall screen, previewSize is 420 and viewHeight is
        // 2340 - 450 = 1890.
        this.activity = getActivity();
        this.previewSize = this.getResources().getDisplayMetrics().density * 140.0F;
        this.viewWidth = LayoutSizes.screenWidth;
        this.viewHeight = LayoutSizes.screenHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                150.0F, getContext().getResources().getDisplayMetrics());
    }

    // step2: Ánh xạ View
    @Override
    protected void initView(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rcv_frame_overlay_list);
        this.overlayRoot = (RelativeLayout) view.findViewById(R.id.rootView);
        this.cancelButton = (ImageButton) view.findViewById(R.id.buttonCancel);
        this.doneButton = (ImageButton) view.findViewById(R.id.buttonDone);
        this.seekBarView = (LinearLayout) view.findViewById(R.id.seekBarView);
        this.opacitySeekBar = (SeekBar) view.findViewById(R.id.skbOpacityFrame);
        this.opacitySeekBar.setOnSeekBarChangeListener(this.opacityListener);
        // The CanvasView constructor reads viewWidth and baseBitmap, so initData and setBaseBitmap
        // must already have run.
        this.canvasView = new CanvasView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        // -2 is WRAP_CONTENT, and -1 is RelativeLayout.TRUE, which turns the centering rule on.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        overlayRoot.addView(canvasView, lp);
        backFrameView = (ImageView) view.findViewById(R.id.back_frame1);
        this.topOffset = 0;
        // Runs after backFrameView and canvasView exist: it sets the back arrow's listener, and
        // with one category it applies a frame that ends in a canvasView update.
        setupList();
        View.OnClickListener onDoneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDoneClicked(view);
            }
        };
        doneButton.setOnClickListener(onDoneClickListener);
        View.OnClickListener onCancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked(view);
            }
        };
        cancelButton.setOnClickListener(onCancelClickListener);

    }

    // step3: Xử lý sự kiện người dùng tương tác với View
    @Override
    protected void initListeners() {
    }

    // step5: Layout được sử dụng cho Fragment
    @Override
    protected int getLayoutId() {
        return R.layout.ufragment_frame_image;
    }

    /**
     * In the shown code, onFinished is only ever passed false, from cancel and back.
     */
    public interface FrameCallback {
        void onFrameRendered(Bitmap bitmap);
        void onFinished(boolean goBack);
    }

    private SeekBar.OnSeekBarChangeListener opacityListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Progress is used directly as the alpha of basePaint, which draws the frame art, or
            // the base alone when no frame is shown. Paint alpha spans 0 to 255.
            if (canvasView != null) {
                canvasView.basePaint.setAlpha(i);
                canvasView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            lastTouchTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * An opaque black mask the size of the frame art. For example, an 800x1000 frame gives an
     * 800x1000 mask. Because every pixel is opaque, SRC_IN keeps the base exactly over the frame's
     * rectangle.
     */
    public Bitmap createBlankBitmap(Bitmap b) {
        Bitmap blankBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blankBitmap);
        canvas.drawColor(0xFF000000);
        return blankBitmap;
    }

    private long lastTouchTime;

    /**
     * Draws and edits the picture with three matrices: frameMatrix and overlayMatrix place the
     * mask and the frame art identically, while baseMatrix places the base and receives the
     * gestures.
     */
    class CanvasView extends View {
        float overlayTranslateX, overlayTranslateY;
        private float scaledOverlayHeight;
        private float baseScale;
        private float baseTranslateX;

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                if (detector.isInProgress()) {
                    float[] points = getOverlayPoints();
                    float scaleX = scaleFactor, scaleY = scaleFactor;
                    // Each scale event's factor is clamped to 0.1 to 5. The pivot is the frame
                    // centre mapped to the screen, or the base's centre before any frame is chosen.
                    scaleX = Math.max(0.1f, Math.min(scaleX, 5.0f));
                    scaleY = scaleX;
                    baseMatrix.postScale(scaleX, scaleY, points[0], points[1]);
                } else {
                    float[] points = getOverlayPoints();
                    float scaleX = scaleFactor, scaleY = scaleFactor;
                    scaleX = Math.max(0.1f, Math.min(scaleX, 5.0f));
                    scaleY = scaleX;
                    baseMatrix.postScale(scaleX, scaleY, points[0], points[1]);
                }
                // Pivot and clamping are handled above; this step refreshes transformedBounds from
                // the newly scaled baseMatrix.
                updateBounds();
                invalidate();
                return true;
            }
        }

        private ScaleGestureDetector scaleDetector;
        private float overlayScale;
        /**
         * overlayBounds is the frame's on-screen rectangle and decides whether a drag may start.
         * transformedBounds is the base's on-screen rectangle, and baseBounds is its unscaled
         * size.
         */
        RectF overlayBounds = new RectF(), layerBounds = new RectF(), transformedBounds = new RectF(), baseBounds = new RectF();
        private RotationDetector rotationDetector;

        /**
         * Passed to AppUtils.getMaxImageSize; renderBitmap scales its output so the longer side
         * equals the returned size.
         */
        int maxSize = 1280;
        /**
         * Starts true, so moves are ignored until a down lands inside overlayBounds.
         */
        boolean touchOutside = true;

        /**
         * overlayPaint draws the mask. basePaint draws the frame art, or the base when no frame is
         * shown, and carries the opacity. maskPaint's SRC_IN keeps base pixels only where the
         * layer already has alpha.
         */
        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG),
                basePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG),
                maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        {
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }

        float bitmapWidth, bitmapHeight;
        /** The canvas width */
        float canvasWidth;
        private RectF canvasBounds = new RectF();
        /** The canvas frame */
        float frameWidth;
        private float availableHeight;
        private float baseTranslateY;
        float[] overlayPoints = new float[2];

        /**
         * Returns a shared array that the next call overwrites.
         */
        float[] getOverlayPoints() {
            // Before any frame is chosen, frameMatrix places the base itself (see updateTransform).
            Bitmap frame = frameBitmap != null ? frameBitmap : baseBitmap;
            overlayPoints[0] = frame.getWidth() / 2.0f;
            overlayPoints[1] = frame.getHeight() / 2.0f;
            frameMatrix.mapPoints(overlayPoints);
            return overlayPoints;
        }

        /**
         * Android's rotation matrix stores -sin in MSKEW_X, so this yields minus the matrix's
         * rotation, rounded to whole degrees. For example, after postRotate(30) it returns -30.
         * Rounding lets the snap checks compare against 0, ±90 and 180 with ==.
         */
        float getRotation(Matrix m) {
            float[] values = new float[9];
            m.getValues(values);
            return Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
        }

        /**
         * rotationAngle is the detector angle already applied in the current gesture;
         * snapThreshold is the snap window in degrees.
         */
        float rotationAngle = 0.0f, snapThreshold = 4;
        boolean snapped = false;
        /**
         * The angle from the detector is compared with rotationAngle, and only the difference
         * since the last event is posted onto baseMatrix, about the base's on-screen centre.
         */
        RotationDetector.RotationListener rotationListener = new RotationDetector.RotationListener() {
            @Override
            public void onRotation(RotationDetector rotationDetector) {
                float angle = rotationDetector.getAngle();
                float curAngle = getRotation(baseMatrix);
                // When the base is already exactly at a right angle and the gesture has moved less
                // than 4 degrees since the last applied step, nothing is applied and rotationAngle
                // is kept, so the base holds still until the drift exceeds 4.
                if (curAngle == 0 || curAngle == 90 || curAngle == 180 || curAngle == -180 || curAngle == -90) {
                    if (Math.abs(rotationAngle - angle) < snapThreshold) {
                        snapped = true;
                        return;
                    }
                }
                // curAngle - rotationAngle + angle is the angle getRotation would report after
                // this step. Within 4 of a target, angle is adjusted to land exactly on it. For
                // example, curAngle 87, rotationAngle 5 and angle 7 predict 89, so angle becomes
                // 8, the rotation is -3, and the result is 90.
                if (Math.abs(curAngle - rotationAngle + angle) < snapThreshold) {
                    angle = rotationAngle - curAngle;
                    snapped = true;
                } else if (Math.abs(90 - (curAngle - rotationAngle + angle)) < snapThreshold) {
                    angle = rotationAngle + 90 - curAngle;
                    snapped = true;
                } else if (Math.abs(180 - (curAngle - rotationAngle + angle)) < snapThreshold) {
                    angle = rotationAngle + 180 - curAngle;
                    snapped = true;
                } else if (Math.abs(-180 - (curAngle - rotationAngle + angle)) < snapThreshold) {
                    angle = rotationAngle - 180 - curAngle;
                    snapped = true;
                } else if (Math.abs(-90 - (curAngle - rotationAngle + angle)) < snapThreshold) {
                    angle = rotationAngle - 90 - curAngle;
                    snapped = true;
                } else {
                    snapped = false;
                }
                PointF c = getCenterPoint();
                baseMatrix.postRotate(rotationAngle - angle, c.x, c.y);
                // Stored so that the next event applies only its own change.
                rotationAngle = angle;
                invalidate();
            }
        };

        PointF centerPoint = new PointF();
        /**
         * Maps the centre of the base size taken at construction through baseMatrix and returns a
         * shared PointF.
         */
        PointF getCenterPoint() {
            if (centerPoint == null) centerPoint = new PointF();
            if (centerPoints == null) centerPoints = new float[2];
            float y;
            float x = bitmapWidth / 2;
            y = bitmapHeight / 2;
            centerPoints[0] = x;
            centerPoints[1] = y;
            baseMatrix.mapPoints(centerPoints);
            centerPoint.set(centerPoints[0], centerPoints[1]);
            return centerPoint;
        }

        float[] centerPoints = new float[2];
        float lastTouchX, lastTouchY;
        private int activePointerId = -1;

        /**
         * Refreshes the base's on-screen rectangle after a scale or drag.
         */
        private void updateBounds() {
            transformedBounds.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
            baseMatrix.mapRect(transformedBounds);
            baseBounds.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
        }

        public CanvasView(Context context) {
            super(context);
            {
                // Instance initializers, including the paints and guide paths, have run before
                // this body. The guides built here still use zero sizes, so resetGuides runs again
                // at the end, once bitmapWidth and bitmapHeight are known.
                frameWidth = viewWidth;
                refreshDimensions();
                updateTransform();
            }
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            bitmapWidth = baseBitmap.getWidth();
            bitmapHeight = baseBitmap.getHeight();
            rotationDetector = new RotationDetector(rotationListener);
            canvasBounds.set(0, 0, bitmapWidth,bitmapHeight);
            // Dashes and gaps are 1/40 of the view width, and the stroke is a sixth of that; for
            // example, 1080 px gives 27 px dashes and a 4.5 px stroke. A width of 0 falls back to
            // 5.
            float dashLength = viewWidth / 40f;
            if (dashLength <= 0) dashLength = 5;
            float strokeWidth = dashLength / 6f;
            if (strokeWidth <= 0) strokeWidth = 5;
            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);
            resetGuides();
        }

        /**
         * canvasWidth is set to viewWidth, so every (viewWidth - canvasWidth) / 2 offset elsewhere
         * comes out as 0.
         */
        void refreshDimensions() {
            canvasWidth = viewWidth;
            int height = viewHeight;
            float size = previewSize;

            resetGuides();
        }

        /**
         * With a frame: mask, then base through SRC_IN, composited, then the frame art on top.
         * Without a frame: the base alone through basePaint, so the opacity still applies. While a
         * rotation is snapped, guides mapped through baseMatrix are drawn so they turn with the
         * base.
         */
        private void drawContent(Canvas canvas) {
            if (selectedIndex != -1) {
                layerBounds.set(0,0,viewWidth, viewHeight);

                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    // The separate layer makes SRC_IN composite against the mask alone, not
                    // against whatever is already on the canvas.
                    int saveCount = canvas.saveLayer(layerBounds, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(frameBitmap, frameMatrix, overlayPaint);
                    if (baseBitmap != null && !baseBitmap.isRecycled()) {
                        if (alternateBitmap != null && !alternateBitmap.isRecycled() && (bitmapMode == 0 || bitmapMode == 2)) {
                            canvas.drawBitmap(alternateBitmap, baseMatrix, maskPaint);
                        } else {
                            canvas.drawBitmap(baseBitmap, baseMatrix, maskPaint);
                        }
                    }
                    canvas.restoreToCount(saveCount);
                }
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(overlayBitmap, overlayMatrix, basePaint);
                }
            } else if (baseBitmap != null && !baseBitmap.isRecycled()) {
                if (alternateBitmap != null && !alternateBitmap.isRecycled() && (bitmapMode == 0 || bitmapMode == 2)) {
                    canvas.drawBitmap(alternateBitmap, baseMatrix, basePaint);
                } else {
                    canvas.drawBitmap(baseBitmap, baseMatrix, basePaint);
                }
            }
            if (snapped) {
                verticalGuide.transform(baseMatrix, rotatedVertical);
                horizontalGuide.transform(baseMatrix, rotatedHorizontal);
                canvas.drawPath(rotatedVertical, guidePaint);
                canvas.drawPath(rotatedHorizontal, guidePaint);
            }
        }

        /**
         * The output covers the fitted area only. The canvas matrix moves that area's top-left to
         * the origin, then scales it so the longer side reaches maxOutputSize, and drawContent
         * then draws with its usual screen matrices.
         */
        private Bitmap renderBitmap() {
            Bitmap bitmap = null;
            Canvas renderCanvas;

            int maxOutputSize = AppUtils.getMaxImageSize(activity, maxSize);
            if (selectedIndex == -1) {
                // No frame: the crop repeats updateTransform's fit of the base alone.
                float bw = baseBitmap.getWidth(), bh = baseBitmap.getHeight();
                float cx, cy, canvasScale = 1;
                if (fitsWidth(baseBitmap)) {
                    canvasScale = frameWidth / baseBitmap.getWidth();
                    cx = (int) ((viewWidth - canvasWidth) / 2);
                } else {
                    canvasScale = availableHeight / baseBitmap.getHeight();
                    cx = viewWidth / 2 - baseBitmap.getWidth() * canvasScale / 2;
                }
                cy = (viewHeight + toolbarHeight) / 2 - baseBitmap.getHeight() * canvasScale / 2;
                int cw = (int) (bw * canvasScale), ch = (int) (bh * canvasScale);
                float scale = (float) maxOutputSize / Math.max(ch, cw);
                cw *= scale;
                ch *= scale;
                // Falls back to the on-screen size when scaling truncates a side to zero or less.
                if (cw <= 0) cw = (int) (bw * canvasScale);
                if (ch <= 0) ch = (int) (bh * canvasScale);
                bitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
                renderCanvas = new Canvas(bitmap);
                Matrix m = new Matrix();
                m.reset();
                m.postTranslate(-cx, -cy);
                m.postScale(scale, scale);
                renderCanvas.setMatrix(m);
            } else {
                // With a frame, the crop is the frame art's on-screen rectangle. For example,
                // 1000x1250 art at overlayScale 0.864 gives 864x1080; with a limit of 1280 the
                // scale is about 1.185, giving roughly 1024x1280.
                float cx = overlayTranslateX, cy = overlayTranslateY;
                float bitmapWidth = overlayBitmap.getWidth(), bitmapHeight = overlayBitmap.getHeight();
                int cw = (int) (bitmapWidth * overlayScale), ch = (int) (bitmapHeight * overlayScale);
                float scale = (float) maxOutputSize / Math.max(ch, cw);
                cw *= scale;
                ch *= scale;
                if (cw <= 0) cw = (int) (bitmapWidth * overlayScale);
                if (ch <= 0) ch = (int) (bitmapHeight * overlayScale);
                bitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
                renderCanvas = new Canvas(bitmap);
                Matrix m = new Matrix();
                m.reset();
                {
                    m.postTranslate(-cx, -cy);
                    m.postScale(scale, scale);
                }
                renderCanvas.setMatrix(m);
            }
            drawContent(renderCanvas);
            return bitmap;
        }


        /**
         * Lines through the base's centre, in base coordinates, running a fifth past each edge.
         * For a 1000x800 base, the vertical line is x=500 from y=-160 to y=960.
         */
        private void resetGuides() {
            verticalGuide.reset();
            horizontalGuide.reset();
            verticalGuide.moveTo(bitmapWidth / 2, -bitmapHeight / 5);
            verticalGuide.lineTo(bitmapWidth / 2, bitmapHeight * 6/5);
            horizontalGuide.moveTo(-bitmapWidth / 5, bitmapHeight / 2);
            horizontalGuide.lineTo(bitmapWidth * 6/5, bitmapHeight / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event first. With no frame, returning false on the down
            // event means the rest of that gesture is not delivered.
            scaleDetector.onTouchEvent(event);
            rotationDetector.onTouch(event);
            int action = event.getAction();
            if (selectedIndex == -1)
                return false;

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float mx = event.getX();
                    final float my = event.getY();
                    lastTouchX = mx;
                    lastTouchY = my;
                    activePointerId = event.getPointerId(0);

                    // Only a drag is gated on the frame's rectangle; pinch and rotate reach the
                    // detectors regardless.
                    if (mx >= overlayBounds.left && mx <= overlayBounds.right && my >= overlayBounds.top && my <= overlayBounds.bottom)
                        touchOutside = false;
                    else {
                        touchOutside = true;
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (touchOutside) return false;
                    // The pointer is tracked by id, so the drag follows the same finger after
                    // others touch down.
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    baseMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                    updateBounds();
                    lastTouchX = x;
                    lastTouchY = y;
                    invalidate();
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    snapped = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // rotationAngle is reset so the next rotation event measures its change from
                    // zero.
                    rotationAngle = 0;
                    snapped = false;
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // When the tracked finger lifts, the other of the first two pointers takes
                        // over, and lastTouch is reset to it so the base does not jump.
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            postInvalidate();
            return true;
        }

        /**
         * Scales the bitmap to frameWidth and checks the resulting height. For example, 2000x1500
         * at frameWidth 1080 scales by 0.54 to 810 high, so it fits when availableHeight is at
         * least 810.
         */
        public boolean fitsWidth(Bitmap bitmap) {
            float scale = frameWidth / bitmap.getWidth();
            return availableHeight >= bitmap.getHeight() * scale;
        }

        /**
         * baseMatrix is reset here, so every call discards the user's drag, pinch and rotate. With
         * a frame, the base is scaled by frameScale, the larger of fw/bw and fh/bh, so it covers
         * the frame. For example, a 1000x1000 frame and a 500x800 base give frameScale 2, a
         * 1000x1600 base, and a vertical offset of -300 that centres it.
         */
        public void updateTransform() {
            if (baseBitmap != null) {
                refreshDimensions();
                frameWidth = viewWidth;
                float fw, fh, bw, bh, frameScale;
                {
                    if (frameBitmap == null) {
                        fw = baseBitmap.getWidth();
                        fh = baseBitmap.getHeight();
                    } else {
                        fw = frameBitmap.getWidth();
                        fh = frameBitmap.getHeight();
                    }
                    bw = baseBitmap.getWidth();
                    bh = baseBitmap.getHeight();
                    frameScale = Math.max(fw / bw, fh / bh);
                }
                // The height left for the picture after the toolbar, topOffset and the opacity bar
                // are taken off.
                availableHeight = viewHeight - toolbarHeight - topOffset - getResources().getDimension(R.dimen.frame_opacity_height);
                {
                    // center the object
                    boolean fitsWidth;
                    float objectScale, objectWidth, objectHeight;
                    {
                        if (overlayBitmap == null) {
                            fitsWidth = fitsWidth(baseBitmap);
                            objectWidth = baseBitmap.getWidth();
                            objectHeight = baseBitmap.getHeight();
                        } else {
                            fitsWidth = fitsWidth(overlayBitmap);
                            objectWidth = overlayBitmap.getWidth();
                            objectHeight = overlayBitmap.getHeight();
                        }
                    }
                    if (fitsWidth) {
                        objectScale = frameWidth / objectWidth;
                        // canvasWidth equals viewWidth, so a width-fitted object starts at x = 0.
                        overlayTranslateX = (int) ((viewWidth - canvasWidth) / 2);
                    } else {
                        objectScale = availableHeight / objectHeight;
                        overlayTranslateX = viewWidth / 2 - objectWidth * objectScale / 2;
                    }

                    this.overlayScale = objectScale;
                    this.scaledOverlayHeight = objectHeight * objectScale;
                    // Centred vertically about (viewHeight + toolbarHeight) / 2.
                    overlayTranslateY = (viewHeight + toolbarHeight) / 2 - this.scaledOverlayHeight / 2;
                }

                if (selectedIndex == -1) {
                    if (baseMatrix == null) baseMatrix = new Matrix();
                    baseMatrix.reset();
                    {
                        float bitmapScale;
                        if (fitsWidth(baseBitmap)) {
                            bitmapScale = frameWidth / baseBitmap.getWidth();
                            baseTranslateX = (int) ((viewWidth - canvasWidth) / 2);
                        } else {
                            bitmapScale = availableHeight / baseBitmap.getHeight();
                            baseTranslateX = viewWidth / 2 - baseBitmap.getWidth() * bitmapScale / 2;
                        }
                        baseScale = bitmapScale;
                    }

                    baseTranslateY = (viewHeight + toolbarHeight)/2 - baseBitmap.getHeight() * baseScale / 2;
                    baseMatrix.postScale(baseScale, baseScale);
                    baseMatrix.postTranslate(baseTranslateX, baseTranslateY);
                } else {
                    if (baseMatrix == null) baseMatrix = new Matrix();
                    baseMatrix.reset();
                    baseMatrix.postScale(frameScale, frameScale);
                }

                // These locals shadow the fields; they hold the base's centring offset in frame
                // pixels.
                float baseTranslateX = -(bw * frameScale - fw) / 2,
                        baseTranslateY = -(bh * frameScale - fh) / 2;

                // Translate the object
                overlayMatrix = new Matrix();
                {
                    overlayMatrix.reset();
                    {
                        overlayMatrix.postScale(overlayScale, overlayScale);
                        overlayMatrix.postTranslate(overlayTranslateX, overlayTranslateY);
                        // frameMatrix gets the same scale and translation as overlayMatrix, so the
                        // mask and the frame art line up exactly.
                        frameMatrix = new Matrix();
                        frameMatrix.reset();
                        {
                            frameMatrix.postScale(overlayScale, overlayScale);
                            if (selectedIndex != -1) {
                                baseMatrix.postScale(overlayScale, overlayScale);
                            }
                            frameMatrix.postTranslate(overlayTranslateX, overlayTranslateY);
                            if (selectedIndex != -1) {
                                // The centring offset is in frame pixels, so it is multiplied by
                                // overlayScale before being added to the on-screen translation.
                                baseMatrix.postTranslate(overlayTranslateX + baseTranslateX * overlayScale, overlayTranslateY + baseTranslateY * overlayScale);
                                // overlayBounds is updated only while a frame is shown, because
                                // drags are only accepted then.
                                overlayBounds.set(0, 0, frameBitmap.getWidth(),  frameBitmap.getHeight());
                                frameMatrix.mapRect(overlayBounds);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Stroke width, dash pattern and style are set in the constructor.
         */
        Paint guidePaint = new Paint();
        Path verticalGuide = new Path(), horizontalGuide = new Path(), rotatedVertical = new Path(), rotatedHorizontal = new Path();

        /**
         * All drawing goes through drawContent, which renderBitmap also uses, so the saved output
         * matches the screen.
         */
        @Override
        public void onDraw(Canvas canvas) {
            {
                // draw canvas content
                drawContent(canvas);
            }
        }

    }

}
