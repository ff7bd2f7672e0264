package filters.selfie.sweet.snap.live.face.server.frames.datasource;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import beauty.picshop.filters.selfie.R;
import com.photo.frame.collageFunction.textsticker.BaseData;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.AdjustPanel;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BorderBitmapFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BrushesFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.CircleSizePaint;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.DecorateView;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.OverlayFragment;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import app.frame.overlay.FrameOverlayFragment;
import j5.EditorCallback;
import ui.blur.BlurEraserFragment;
import ui.glitch.GlitchFragment;
import ui.sticker.StickerAdapter;
import app.pip.PipFragment;
import c3.MotionOverlayView;
import k4.StickerItem;
import v3.EditorHost;
import x4.EraserView;
import s3.AdManager;
import o4.StickerStorage;
import w4.StickerStore;
import d5.AppUtils;
import d1.BitmapLoader;
import o5.PathResolver;
import p1.BitmapScaler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Editor screen that loads the working bitmap from the launching intent or from a cached file,
 * then opens the tool, frame or effect panel that the intent extras ask for.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {
    private Bundle extras;
    ImageEditorView editorView;
    private String selectedImagePath;

    private String logTag = "Editor";
    private CircleSizePaint circlePaint;
    private int currentMode;
    Button[] toolButtons;
    FrameLayout stickerContainer;
    private LinearLayoutManager frameLayoutManager;
    private RecyclerView framesRecyclerView;
    private HorizontalScrollView bottomScroll;

    private GPUImage gpuImage;
    private boolean hasOverlays2;
    private TextView titleText;
    private TextView hardnessCountText;
    BorderBitmapFragment borderBitmapFragment;
    int actionOpen = 3;
    int sourceMode = 2;
    LinearLayout bottomPanel;
    private FrameOverlayFragment frameImageFragment;
    private MotionOverlayView backgroundAdapter;
    private GlitchFragment editorOptions;
    private boolean isFrameHidden;

    private List<String> assetNames = new ArrayList<>();
    private boolean isBlurPending = false;
    private boolean isBlurMode = false;
    private boolean isBlurred = false;
    private boolean gesturesEnabled = true;
    int canvasHeight;
    private EraserView eraserConfig;
    private AdjustPanel adjustPanel;
    BrushesFragment brushFragment2;
    private boolean isCutMode;
    Bitmap previewBitmap;
    public Bitmap originalBitmap2;
    public Matrix imageMatrix;
    private SeekBar alphaSeekBar, hardnessSeekBar, blurSeekBar;
    private SeekBar opacitySeek;

    private List<StickerItem> frameItems = new ArrayList<>();
    private String[] frameFolders;
    private List<StickerItem> currentPatterns = new ArrayList<>();
    private boolean hasSingleFrame = false;

    private int lastFilterIndex = -1;
    private ImageView backFrameView;
    private ImageView previewImage;
    private int alignment;
    private EditorHost filterPanel;
    private boolean isOverlayVisible = false;
    private boolean hasPendingFrame = false;
    private OverlayFragment editorHelper;
    private boolean hasTextChange;
    private ArrayList<View> stickerViews = new ArrayList<>();
    private boolean hasCustomBitmap = false;
    private PipFragment brushFragment;
    private int selectedToolId;
    private StickerAdapter overlayAdapter;
    private View footerView;
    private DialogHost colorStickerView;
    private StickerAdapter frameAdapter;

    class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only DecorateView children get the touch-up hook. Each touch-up stores the current
            // transform matrix on the item, so its saved placement follows the image. Removing a
            // child does nothing.
            if (child instanceof DecorateView) {
                ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                    @Override
                    public void onTouchUp(BaseData item) {
                        item.setImageSaveMatrix(getTransformMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }



    private Bitmap decodeBitmapFromIntent(Intent data) {
        String filePath = PathResolver.getPath(this, data.getData());

        int currentOrientation;

        try {
            // If the EXIF read fails, orientation falls back to 0 and the bitmap is passed to
            // rotateBitmap with that value.
            currentOrientation = AppUtils.getExifOrientation(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            currentOrientation = 0;
        }

        Bitmap b = BitmapScaler.loadScaled(filePath, 1000);
        b = AppUtils.rotateBitmap(b, filePath, currentOrientation);

        return b;
    }


    private void setupSeekBarListeners() {
        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With no eraser, nothing is updated or persisted. The value saved under
                // "sizeEraserSticker" is what a later session reads back.
                if (eraserConfig != null) {
                    // The eraser gets a mapped size, while the preview circle and label get the
                    // raw progress. The mapping runs from 0 up to a fifth of the content width,
                    // computed in integer division; a 1080 px wide view gives an upper bound of
                    // 216.
                    eraserConfig.setSizeEraser((int) mapProgress(progress, 0, colorStickerView.contentView.getWidth() / 5));

                    titleText.setText(progress + "");

                    circlePaint.setSize(progress);

                    AdManager.putInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eraserConfig != null) {
                    circlePaint.setShow(true);
                    circlePaint.setHardness(eraserConfig.getHardness());
                    circlePaint.setSize(eraserConfig.getSizeEraser());
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The preview circle is hidden even when no eraser exists, so circlePaint must be
                // set before these listeners are attached.
                circlePaint.setShow(false);
            }

        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserConfig != null) {
                    eraserConfig.setHardnessEraser(progress);

                    hardnessCountText.setText(progress + "");

                    circlePaint.setHardness(progress);

                    AdManager.putInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eraserConfig != null) {
                    circlePaint.setShow(true);
                    circlePaint.setHardness(eraserConfig.getHardness());
                    circlePaint.setSize(eraserConfig.getSizeEraser());
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePaint.setShow(false);
            }

        });
        alphaSeekBar.setOnSeekBarChangeListener(seekListener);
        blurSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    private Bitmap decodeBitmap(String path, int sourceMode, boolean fromUri) {
        Bitmap bitmap;

        if (fromUri) {
            bitmap = BitmapLoader.loadFromPath(path, sourceMode, 1500);
        } else {
            bitmap = BitmapLoader.loadFromUri(this, Uri.parse(path), sourceMode, 1500);
        }

        return bitmap;
    }

    private void setResourceBitmap(int id, int frameId) {
        if (frameAdapter != null) {
            // The adapter selection is updated before decoding, and the resource is decoded again
            // on every call.
            frameAdapter.setSelectedPosition(id);
        }
        Bitmap resource = BitmapFactory.decodeResource(getResources(), frameId);
        setEditorBitmap(resource, id);
    }

    private void initBitmaps() {
        isCutMode = hasCutAssets();
        // Needs non-null intent extras. this.extras is also read here, so readIntentExtras must
        // run before this method.
        boolean fromGallery = getIntent().getExtras().getBoolean("fromFile");
        boolean fromShop = this.extras.getBoolean("shop", false);
        // Only a shop item of type "background" gives sourceType 1. In cut mode that swaps the
        // first cut asset for a blank 500x500 ARGB_8888 bitmap.
        int sourceType = (fromShop && this.extras.getString("typeItem").equals("background")) ? 1 : 0;

        // Modes -3 and -6 start from the bitmap cached in the app's private files
        if (alignment == -3 || alignment == -6) {
            if (isCutMode) {
                Bitmap baseBitmap;
                if (sourceType != 0) {
                    baseBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
                } else {
                    baseBitmap = loadCutBitmapFromAssets();
                }
                createBitmapCopies(baseBitmap);
                // Cut mode turns gestures off, which later stops restoreEditorState from zeroing
                // the tool margins.
                gesturesEnabled = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }

            isFrameHidden = true;

            try {
                // Mode -6 keeps the cached bitmap as the base bitmap. Mode -3 shows it on a later
                // pass of the message loop. If the file is missing, both bitmaps stay as they were
                // and checkImageLoaded still runs.
                Bitmap frameBitmap = BitmapFactory.decodeStream(openFileInput("tmp191119"));
                if (alignment == -6) {
                    originalBitmap2 = frameBitmap;
                    hasCustomBitmap = true;
                } else {
                    new Handler().post(() -> showBitmap(frameBitmap));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inMutable = true;
                originalBitmap2 = decodeBitmap(selectedImagePath, currentMode, fromGallery);
                // Images narrower than 500 px are enlarged. Any exception while loading is
                // swallowed, so originalBitmap2 can still be null when checkImageLoaded runs.
                if (originalBitmap2.getWidth() < 500) {
                    originalBitmap2 = AppUtils.enlarge(originalBitmap2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        checkImageLoaded();
    }

    private void applyBlurEffect() {
        showPanel(10);
        // The preview bitmap is used only while it is alive and sourceMode is 0 or 2 (the default
        // is 2). In every other case the original bitmap is passed. The recycled check keeps a
        // recycled bitmap out of the fragment, and the border and brush tools follow the same
        // rule.
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            showEffectFragment("blur", originalBitmap2, null);
        } else {
            if (sourceMode == 0 || sourceMode == 2) {
                showEffectFragment("blur", previewBitmap, null);
            } else {
                showEffectFragment("blur", originalBitmap2, null);
            }
        }
        // -1 leaves no footer tool selected after the effect panel opens.
        selectedToolId = -1;
    }

    private void applyColorSplashEffect() {
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            if (sourceMode == 0 || sourceMode == 2) {
                showEffectFragment("colorSplash", previewBitmap, null);
                return;
            }
        }
        showEffectFragment("colorSplash", originalBitmap2, null);
    }

    private List<StickerItem> loadFrameItems(String frameFolder, int frameType) {
        if (!hasSingleFrame) {
            backFrameView.setVisibility(View.VISIBLE);
        }
        List<StickerItem> items = new ArrayList<>();

        // Type 3 lists packaged assets under "cut/". Type 0 lists files in the app's private
        // "files/bg" directory and skips names containing ".io". Any other type returns an empty
        // list.
        if (frameType == 3) {
            try {
                for (String fileName : getAssets().list("cut/" + frameFolder)) {
                    StickerItem item = new StickerItem(-1, "cut/" + frameFolder + "/" + fileName);
                    item.setType(3);
                    items.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (frameType == 0) {
            File bgDir = new File("/data/data/beauty.picshop.filters.selfie/files/bg/" + frameFolder);
            String[] fileNames = bgDir.list();

            for (String fileName : fileNames) {
                if (!fileName.contains(".io")) {
                    StickerItem item = new StickerItem(-1, "/data/data/beauty.picshop.filters.selfie/files/bg/" + frameFolder + "/" + fileName);
                    item.setType(0);
                    items.add(item);
                }
            }
        }

        return items;
    }

    private void restoreEditorState() {
        boolean isFrameFromShop = false;
        if (this.extras.getBoolean("shop", false)) {
            String itemType = this.extras.getString("typeItem");
            if (itemType.equals("background")) {
                final FrameEditorActivity context = this;
                // A delay of 0 still defers the restore until after the current message, not
                // inline.
                new Handler().postDelayed(() -> context.restoreFromPackage(), 0);
            } else if (itemType.equals("frame")) {
                frameImageFragment = (FrameOverlayFragment) t().d("frameImageFragment");
                if (frameImageFragment == null || !frameImageFragment.m0()) {
                    setupFrameImageFragment();
                }
                final FrameEditorActivity context = this;
                new Handler().postDelayed(() -> context.restoreFrameFragment(), 100);
                // A frame opened from the shop stops the later selectStickerTab call from
                // switching tabs.
                isFrameFromShop = true;
            } else if (itemType.equals("sticker")) {
                // Setting this flag keeps the hasOverlays2 branch below from setting up the frame
                // fragment a second time.
                isOverlayVisible = true;
                final FrameEditorActivity context = this;
                new Handler().postDelayed(() -> context.restoreSelectedFrame(), 50);
            }
        }

        if (alignment == -3) {
            final FrameEditorActivity context = this;
            new Handler().postDelayed(() -> context.selectDefaultTool(), 100);
        }

        if (hasPendingFrame && !isFrameFromShop) {
            selectStickerTab();
        }

        boolean fromMotion = this.extras.getBoolean("openMotion", false);
        boolean isOpenStamp = this.extras.getBoolean("openPIP", false);
        boolean isOpenGlitch = this.extras.getBoolean("openGlitch", false);
        boolean isOpenColorSplash = this.extras.getBoolean("openSplash", false);
        boolean isOpenBrush = this.extras.getBoolean("openBrush", false);
        boolean isOpenCrop = this.extras.getBoolean("openCrop", false);
        boolean isOpenBlur = this.extras.getBoolean("openBlur", false);
        hasTextChange = this.extras.getBoolean("openOverlay", false);
        String selectedSticker = this.extras.getString("selectedSticker", null);

        // At most one of these branches runs, so the order sets priority: motion first, then PIP,
        // glitch, splash, brush, crop, blur, overlays, text, sticker, and finally the frame type.
        if (fromMotion) {
            resetToNoneTab();
        } else if (isOpenStamp) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            setupPipFragment();
        } else if (isOpenGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            setupGlitchFragment();
        } else if (isOpenColorSplash) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            applyColorSplashEffect();
        } else if (isOpenBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            showBrushFragment();
        } else if (isOpenCrop) {
            showCropFragment();
            selectStickerTab();
        } else if (isOpenBlur) {
            applyBlurEffect();
        } else if (hasOverlays2) {
            if (!isOverlayVisible) {
                showPanel(10);
                selectedToolId = -1;
                setupFrameImageFragment();
            }
        } else if (hasTextChange) {
            showOverlayFragment();
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
            if (selectedSticker.equals("_default_overlay")) {
                if (overlayAdapter != null) {
                    showPanel(8);
                    int selectedPos = extras.getInt("selectedStickerPos", -1);
                    // The position from the extras defaults to -1 and is checked against
                    // StickerStore.stickers before it is used, so a stale index opens the panel
                    // with no overlay applied.
                    if (selectedPos >= 0) {
                        List<StickerItem> stickers = StickerStore.stickers;
                        if (stickers != null && stickers.size() > selectedPos) {
                            StickerItem item = stickers.get(selectedPos);
                            adjustPanel.setResourceOverlay(true, item.path);
                            adjustPanel.startProcessing();
                            overlayAdapter.setSelectedPosition(selectedPos);
                            if (frameLayoutManager != null) {
                                frameLayoutManager.y1(selectedPos);
                            }
                        }
                    }
                }
            } else {
                selectStickerTab();
            }
        } else {
            int frameType = this.extras.getInt("selectedFrameType", -1);
            this.extras.getString("selectedPackFrame", null);
            if (frameType == 0) {
                selectFrameResource(extras.getInt("selectedFrameRes", 0));
                selectFrameOverlayTab();
                if (frameType == 1) {
                    canvasHeight = -1;
                } else if (frameType == 0) {
                    canvasHeight = -2;
                }
            } else if (frameType == 2) {
                selectFrameOverlayTab();
            } else if (frameType == -2) {
                showPanel(10);
            }
        }

        boolean hideEffect = this.extras.getBoolean("hideEffect", false);
        boolean hideBlur = this.extras.getBoolean("hideBlur", false);
        boolean hideGlitch = this.extras.getBoolean("hideGlitch", false);

        if (hideEffect) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        }

        if (hideBlur) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }

        if (hideGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }

        if (gesturesEnabled) {
            setToolMargins(0, 0, 0, 0);
        }

        if (StickerStorage.hasSavedStickers(this)) {
            final LinearLayout innerContainer = (LinearLayout) findViewById(R.id.square_footer_inner_container);
            final FrameEditorActivity context = this;
            // The two delays set the order: the footer first scrolls to the inner container after
            // 500 ms, then to the end at 1500 ms.
            bottomScroll.postDelayed(() -> context.scrollToLayout(innerContainer), 500);
            bottomScroll.postDelayed(() -> context.scrollToEnd(), 1500);
        }
    }

    private void addPendingViews() {
        // Views are added in list order. Later entries are drawn above earlier ones.
        for (int i = 0; i < stickerViews.size(); i++) {
            stickerContainer.addView(stickerViews.get(i));
        }
    }

    private List<StickerItem> loadAssetFrameItems(String folderName) {
        previewImage.setVisibility(View.VISIBLE);
        List<StickerItem> items = new ArrayList<>();
        try {
            String[] fileNames = this.getAssets().list("frames/" + folderName);
            for (String fileName : fileNames) {
                StickerItem item = new StickerItem(-1, "frames/" + folderName + "/" + fileName);
                item.setType(3);
                items.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    private void selectFrameByName(String keyword) {
        int folderIndex = -1;

        // The first folder whose name contains the keyword wins. assetNames and frameItems are
        // indexed together, so they must share order and length. With no match, the pattern list
        // is left unchanged.
        for (int i = 0; i < assetNames.size(); i++) {
            if (assetNames.get(i).contains(keyword)) {
                folderIndex = i;
                break;
            }
        }

        if (folderIndex != -1) {
            currentPatterns = loadFrameItems(assetNames.get(folderIndex),
                    frameItems.get(folderIndex).getType());
            setupPatternList(currentPatterns, false);
        }
    }

    private Bitmap loadCutBitmapFromAssets() {
        try {
            String[] categories = this.getAssets().list("cut");
            // Takes the first category and its first file in the order AssetManager.list returns
            // them. An IOException gives null.
            String categoryName = categories[0];
            String[] fileNames = this.getAssets().list("cut/" + categoryName);
            String fileName = fileNames[0];
            return BitmapFactory.decodeStream(getAssets().open("cut/" + categoryName + "/" + fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showBorderFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();
        borderBitmapFragment = (BorderBitmapFragment) t().d("borderBitmapFragment");
        if (borderBitmapFragment == null) {
            borderBitmapFragment = BorderBitmapFragment.newInstance();
        }
        borderBitmapFragment.setCallback(new BorderBitmapFragment.Callback() {
            @Override
            public void onConfirm(Bitmap bitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                FrameEditorActivity.this.t().a().o(borderBitmapFragment).g();
                applySelectedFrame();
            }

            @Override
            public void onCancel(boolean hasChanged) {
                FrameEditorActivity.this.t().a().o(borderBitmapFragment).g();
            }
        });
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            borderBitmapFragment.setBitmap(originalBitmap2);
        } else {
            if (sourceMode == 0 || sourceMode == 2) {
                borderBitmapFragment.setBitmap(this.previewBitmap);
            } else {
                borderBitmapFragment.setBitmap(originalBitmap2);
            }
        }
        borderBitmapFragment.B1(this.getIntent().getExtras());
        t().a().c(R.id.motion_fragment_container,
                borderBitmapFragment, "borderBitmapFragment").h();
    }

    private List<StickerItem> loadAllFrameItems() {
        previewImage.setVisibility(View.GONE);

        List<StickerItem> items = new ArrayList<>();

        try {
            // Kept in a field so that later code can use folder names alongside the returned
            // items.
            frameFolders = this.getAssets().list("frames");
            if (frameFolders != null && frameFolders.length > 0) {
                // Adds one item per frame folder, pointing at that folder's first file. A folder
                // that fails to list is skipped and the loop goes on. An outer failure returns
                // whatever was collected so far.
                for (int i = 0; i < frameFolders.length; i++) {
                    try {
                        String[] fileNames = this.getAssets().list("frames/" + frameFolders[i]);
                        int viewType = 3;

                        StickerItem item = new StickerItem(-1, "frames/" + frameFolders[i] + "/" + fileNames[0]);
                        item.setType(viewType);
                        items.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }

        return items;
    }

    private void showBrushFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();
        brushFragment2 = (BrushesFragment) t().d("brushFragment");
        if (brushFragment2 == null) {
            brushFragment2 = BrushesFragment.newInstance();
        }
        brushFragment2.setCallback(new BrushesFragment.BrushCallback() {
            @Override
            public void onConfirm(Bitmap bitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                FrameEditorActivity.this.t().a().o(brushFragment2).g();
                applySelectedFrame();
            }

            @Override
            public void onCancel() {
                FrameEditorActivity.this.t().a().o(brushFragment2).g();
            }
        });
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            brushFragment2.setBitmap(originalBitmap2);
        } else {
            if (sourceMode == 0 || sourceMode == 2) {
                brushFragment2.setBitmap(this.previewBitmap);
            } else {
                brushFragment2.setBitmap(originalBitmap2);
            }
        }
        brushFragment2.B1(this.getIntent().getExtras());
        t().a().c(R.id.motion_fragment_container,
                brushFragment2, "brushFragmemt").h();
    }

    private void readIntentExtras() {
        this.extras = this.getIntent().getExtras();
        // "fromFrame" becomes alignment. The values -3 and -6 select the cached-bitmap path in
        // initBitmaps, and the default is 0.
        alignment = extras.getInt("fromFrame", 0);
        selectedImagePath = this.extras.getString("selectedImagePath");
        this.extras.getInt("MAX_SIZE");
        currentMode = this.extras.getInt("orientationImage");
        isFrameHidden = this.extras.getBoolean("hideFrame", false);
        // Gestures start enabled here, and initBitmaps may clear them in cut mode. Calling this
        // after initBitmaps would undo that.
        gesturesEnabled = true;
    }

    private void showOverlayFragment() {
        findViewById(R.id.blur_fragment_container).bringToFront();

        editorHelper = (OverlayFragment) t().d("overlayFragment");
        // The bitmap, editable flag and listener are set only when no fragment exists under the
        // tag. A fragment found by tag is reused as it is.
        if (editorHelper == null) {
            editorHelper = new OverlayFragment();
            editorHelper.setBitmap(originalBitmap2);
            editorHelper.setEditable(hasTextChange);
            editorHelper.setListener(new BlurEraserFragment.EditListener() {

                @Override
                public void onConfirm(Bitmap bitmap) {
                    applyBaseBitmap(bitmap);
                    t().a().o(editorHelper).g();
                }

                @Override
                public void onCancel(boolean hasChanged) {
                    t().a().o(editorHelper).g();
                }
            });
        }
        t().a().q(R.id.blur_fragment_container,
                editorHelper, "overlayFragment").g();
    }

    private int getImageOrientation(Uri imageUri) {
        // Returns 0 for a null Uri or when the EXIF read fails.
        int orientation = 0;
        if (imageUri != null) {
            String filePath = PathResolver.getPath(this, imageUri);
            try {
                orientation = AppUtils.getExifOrientation(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return orientation;
    }

}
