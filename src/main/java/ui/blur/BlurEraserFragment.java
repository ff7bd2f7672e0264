/*
 * Hosts a brush editor that lets the user erase, restore or blur parts of a bitmap, then hands the
 * edited bitmap back to a listener. onCreateView drives the setup in a fixed order: bindViews
 * finds the views, builds the callbacks and tabs, and registers a one-shot layout pass; the button
 * handlers are attached next; then scaleBitmapsToScreen scales the bitmaps and applyTool adds the
 * matching BrushCanvasView. The slider callbacks push size and hardness into that canvas view and
 * save them under "setting" in SharedPreferences, so the next session starts from the same brush.
 * The save handler reads the result back from the canvas view.
 */
package ui.blur;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import app.editor.UndoState;
import app.eraser.EraserFragment;
import blur.BlurToolFragment;
import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.server.frames.datasource.FrameEditorActivity;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;
import filters.selfie.sweet.snap.live.face.ui.tools.configs.BrushCanvasView;
import matrix.MatrixUtils;
import utils.AppUtils;

/**
 * Full-screen editor that puts a brush canvas over sourceBitmap for the modes "blur",
 * "colorSplash", "eraser_sticker" and any other string. setBitmap must be called before the
 * view is created. "eraser_sticker" also needs setStickerView and setOffset. The save click
 * calls stickerListener with no null check, so it must be set by then.
 */
public class BlurEraserFragment extends Fragment {

    /**
     * Read from the arguments in onCreate. It picks the branch in applyTool, decides in bindViews
     * whether the second tab stays, and chooses the save path.
     */
    String mode;
    /**
     * Only built in "eraser_sticker" mode, where it maps sticker pixels into the screen-sized
     * bitmap; the save handler inverts it to map the mask back.
     */
    private Matrix stickerMatrix;
    private TextView headerText;
    FrameLayout contentFrame;
    DialogHost stickerEditor;
    /**
     * Written by both setEditListener and setResultListener, so the last call wins; onDetach
     * clears it.
     */
    private EditListener stickerListener;
    private View rootView;
    private RelativeLayout canvasLayout;
    private FragmentActivity activity;
    private BrushCanvasView toolConfigView;
    private EraserFragment brushFragment;
    private ImageButton backButton;
    private ImageButton saveButton;
    private LinearLayout toggleButton;
    private ImageView cropImage;
    private Context context;
    /**
     * Subtracted in applyTool from the sticker's canvas matrix, so the sticker lands relative to
     * sourceBitmap's top-left corner.
     */
    float offsetX;
    float offsetY;
    /**
     * Both flags are raised when the blur tab is selected. The next size or hardness callback is
     * then swallowed once and lowers its flag, so that call neither saves a setting nor shows a
     * preview.
     */
    boolean ignoreBlurChange = false;
    boolean ignoreStrokeChange = false;
    /**
     * Optional; scaled with sourceBitmap, and only the fallback mode in applyTool passes it to the
     * canvas view.
     */
    private Bitmap originalBitmap;
    private Bitmap sourceBitmap;
    TabLayout tabLayout;
    EraserFragment.EraserListener brushListener;
    BlurToolFragment.BlurLevelListener blurLevelListener;
    BlurToolFragment blurToolFragment;

    /**
     * Reads brushListener and blurLevelListener as they are at call time, so createListeners must
     * run first, as bindViews does.
     */
    private void setupTabs(TabLayout layout) {
        brushFragment = EraserFragment.newInstance(loadSetting(0), loadSetting(1));
        brushFragment.setListener(brushListener);
        blurToolFragment = new BlurToolFragment();
        blurToolFragment.setMaxLevel(100);
        blurToolFragment.setLevelListener(blurLevelListener);
        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 always returns the canvas to erasing (not restoring) when shown again.
                if (tab.getPosition() == 0) {
                    toolConfigView.setRestore(false);
                    showFragment(brushFragment);
                } else {
                    showFragment(blurToolFragment);
                    ignoreStrokeChange = true;
                    ignoreBlurChange = true;
                }
                // Any tab switch drops a brush preview still on the canvas.
                clearPreviewFromCanvas();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The brush panel is shown first; the tab listener only reacts to later selections.
        showFragment(brushFragment);
    }


    /**
     * Both panels use the same tag and container, so each call swaps out whichever panel is there.
     */
    public void showFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, "fragmentBlur").commit();
    }

    /**
     * The preview view is detached first because adding a view that already has a parent throws.
     */
    private void showPreview(int tool, int size) {
        removeFromCanvas(cropImage);
        Bitmap bmp = (tool == 0) ? createSizePreview(size) : createHardnessPreview(size);
        cropImage.setImageBitmap(bmp);
        addToCanvas(cropImage);
    }

    private void addToCanvas(View view) {
        canvasLayout.addView(view);
    }

    /**
     * Removes cropImage only if it is currently a child of canvasLayout.
     */
    private void clearPreviewFromCanvas() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View v = canvasLayout.getChildAt(i);
            if (v == cropImage) {
                removeFromCanvas(cropImage);
            }
        }
    }

    /**
     * Splits the vertical space left after the tabs, tool panel, header and bitmap into two equal
     * margins. Every operand is an int, so the halving truncates: 2000 - 150 - 300 - 150 - 1001 =
     * 399 gives 199.
     */
    private float computeCanvasOffset() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (metrics.heightPixels - tabLayout.getHeight() - contentFrame.getHeight() - rootView.findViewById(R.id.pip_header_cut).getHeight() - sourceBitmap.getHeight()) / 2;
    }

    /**
     * Builds a fully transparent DST_IN stroke, which clears the pixels it covers, with a width
     * equal to the saved brush size. Only hardness 1..99 gets a soft edge; for stroke 50 and
     * hardness 60 the blur radius is 50 * 40 * 1.8 / 200 = 18. Hardness 0 or 100 and above draws a
     * hard edge.
     */
    private Paint createBlurPaint(int hardness) {
        int stroke = loadSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (hardness < 100 && hardness > 0) {
            if (hardness <= 0) {
                paint.setMaskFilter(new BlurMaskFilter((((float) stroke) * 1.8f) / 2.0f, BlurMaskFilter.Blur.NORMAL));
            } else {
                paint.setMaskFilter(new BlurMaskFilter((((float) stroke) * (100 - hardness) * 1.8f) / 200.0f, BlurMaskFilter.Blur.NORMAL));
            }
        } else {
            paint.setMaskFilter(null);
        }
        return paint;
    }

    /**
     * Runs after the bitmaps are scaled, so every canvas view is built from the screen-width
     * bitmaps.
     */
    private void applyTool() {
        if(mode.equals("blur")){
            toolConfigView = new BrushCanvasView(getContext(), sourceBitmap, true);
        }else
        if (mode.equals("colorSplash")) {
            headerText.setText("Color Splash");
            toolConfigView = new BrushCanvasView(getContext(), sourceBitmap, false);
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            saveButton.setImageResource(R.drawable.uic_done);
            saveButton.setColorFilter(0);
        }else {
            // The host activity must be a FrameEditorActivity here, because its frameMatrix is
            // cast and read.
            if (mode.equals("eraser_sticker")) {
                // Draw the sticker in screen space so the eraser works on what the user sees
                Bitmap bmp = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
                Canvas canvas = new Canvas(bmp);


                stickerMatrix = new Matrix();
                // The matrix is copied, so the edits below leave the sticker's own matrix
                // untouched.
                stickerMatrix.set(stickerEditor.getStickerData().getCanvasMatrix());

                stickerMatrix.postTranslate(-offsetX, -offsetY);

                float frameScale = MatrixUtils.getScale(((FrameEditorActivity) getActivity()).frameMatrix);

                // Maps (0,0) through the shifted matrix to find where the sticker origin now sits;
                // the frame scale is applied around that point, so the origin stays fixed while
                // the sticker grows or shrinks.
                float[] origin = new float[]{0, 0};
                stickerMatrix.mapPoints(origin);
                float sx = origin[0];
                float sy = origin[1];

                stickerMatrix.postScale(frameScale, frameScale, sx, sy);

                canvas.setMatrix(stickerMatrix);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);

                canvas.drawBitmap(stickerEditor.getSavedStickerBitmap(), stickerEditor.getStickerData().xPos, stickerEditor.getStickerData().yPos, paint);
                toolConfigView = new BrushCanvasView(getContext(), sourceBitmap, bmp);
                rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
                toolConfigView = new BrushCanvasView(getContext(), sourceBitmap, originalBitmap);
            }
        }
        // Links the canvas view and the brush panel both ways: the canvas reports undo state to
        // the panel, and the panel's undo click is routed to the canvas. brushFragment must
        // already exist, which setupTabs guarantees.
        toolConfigView.setOnUndoStateListener(brushFragment);
        toolConfigView.setStrokeWidth(loadSetting(0));
        toolConfigView.setBlurRadius(loadSetting(1));
        brushFragment.setToolListener(toolConfigView.getOnUndoClick());
        addToCanvas(toolConfigView);
    }

    /**
     * Scales sourceBitmap to the screen width and keeps its aspect ratio: 1000x500 on a 1080-pixel
     * screen gives ratio 2.0 and 1080x540.
     */
    private void scaleBitmapsToScreen() {
        int originalWidth = sourceBitmap.getWidth();
        int originalHeight = sourceBitmap.getHeight();
        double ratio = ((double) originalWidth) / ((double) originalHeight);
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, screenWidth, (int) (((double) screenWidth) / ratio), false);
        if (originalBitmap != null) {
            int originalWidth2 = originalBitmap.getWidth();
            int originalHeight2 = originalBitmap.getHeight();
            // Uses originalBitmap's own ratio, so it can end up a different height from
            // sourceBitmap.
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, getActivity().getWindowManager().getDefaultDisplay().getWidth(), (int) (((double) screenWidth) / (((double) originalWidth2) / ((double) originalHeight2))), false);
        }
        applyTool();
    }


    // type 0 is the brush size, anything else the brush hardness
    private int loadSetting(int type) {
        // Size and hardness both default to 50 when never saved.
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return type == 0 ? sharedPreferences.getInt("size", 50) : sharedPreferences.getInt("hardness", 50);
    }

    /**
     * apply writes in the background, so a later loadSetting in this process already sees the new
     * value.
     */
    private void saveSetting(int type, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        if (type == 0) {
            editor.putInt("size", value);
        } else {
            editor.putInt("hardness", value);
        }
        editor.apply();
    }

    private void setupClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmp = null;
                // Save in sticker mode turns the user's mask into a sticker-sized bitmap.
                if(mode.equals("eraser_sticker")) {
                    // Map the erased mask back to sticker space and keep only the sticker pixels it covers
                    Bitmap bitmap = toolConfigView.getMaskBitmap();
                    Bitmap sticker = stickerEditor.getSavedStickerBitmap();
                    Matrix matrix = new Matrix();
                    // Inverting stickerMatrix maps the screen-space mask back onto the sticker's
                    // own pixel grid.
                    stickerMatrix.invert(matrix);
                    Bitmap temp = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), sticker.getConfig());
                    Canvas maskCanvas = new Canvas(temp);
                    maskCanvas.setMatrix(matrix);
                    maskCanvas.drawBitmap(bitmap, 0, 0, null);
                    bmp = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), temp.getConfig());
                    Canvas resultCanvas = new Canvas(bmp);
                    resultCanvas.drawBitmap(temp, 0, 0, null);
                    Paint paint = new Paint();
                    // SRC_IN keeps sticker pixels only where the mask copy drawn just before has
                    // alpha, so erased areas come out transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setAntiAlias(true);
                    resultCanvas.drawBitmap(stickerEditor.getSavedStickerBitmap(), 0, 0, paint);
                    // temp is recycled only after it has been copied into bmp.
                    temp.recycle();
                }else {
                    // The other modes return the edited bitmap held by the canvas view.
                    bmp = toolConfigView.getOriginalBitmap();
                }
                stickerListener.onEdited(bmp);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerListener != null) {
                    // The back button passes false; handleBackPressed passes true for the host's
                    // back key.
                    stickerListener.onCancelled(false);
                }
            }
        });
        // Switches the canvas between modes 1 and 2. A local broadcast tells listeners which mode
        // is on: isToggle is true when mode 2 is entered.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent("toggle-broadcastintent");
                localIntent.setAction("toggle-broadcastintent");
                if (toolConfigView.getMode() == 1) {
                    toolConfigView.setMode(2);
                    localIntent.putExtra("isToggle", true);
                } else {
                    toolConfigView.setMode(1);
                    localIntent.putExtra("isToggle", false);
                }
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);
                }
            }
        });
    }

    /**
     * Each callback uses toolConfigView when it fires, so it relies on applyTool having run by
     * then.
     */
    private void createListeners() {
        brushListener = new EraserFragment.EraserListener() {

            @Override
            public void activateEraser() {
                toolConfigView.setRestore(false);

            }

            @Override
            public void activateRedraw() {
                toolConfigView.setRestore(true);
            }

            @Override
            public void setDrawingEnabled(boolean enabled) {
                toolConfigView.setStateZoom(enabled);
            }

            @Override
            public void attachView(UndoState state) {
            }

            @Override
            public void onSizeChanged(int strokeWidth) {
                // Pushes the new size to the canvas, saves it, and shows a circle preview of that
                // size.
                if (!ignoreStrokeChange) {
                    toolConfigView.setStrokeWidth(strokeWidth);
                    saveSetting(0, strokeWidth);
                    showPreview(0, strokeWidth);
                } else {
                    ignoreStrokeChange = false;
                }
            }

            @Override
            public void onSizeReleased() {
                // The preview lasts only while the slider is held.
                removeFromCanvas(cropImage);

            }

            @Override
            public void onHardnessChanged(int blurWidth) {
                if (!ignoreBlurChange) {
                    // Hardness follows the same path as size, but saves under key 1 and shows the
                    // soft-edge preview.
                    toolConfigView.setBlurRadius(blurWidth);
                    saveSetting(1, blurWidth);
                    showPreview(1, blurWidth);
                } else {
                    ignoreBlurChange = false;
                }
            }

            @Override
            public void onHardnessReleased() {
                removeFromCanvas(cropImage);
            }
        };

        blurLevelListener = new BlurToolFragment.BlurLevelListener() {
            @Override
            public void onLevelChanged(int level) {
                // The blur panel's level goes straight to the canvas view; it is not saved.
                toolConfigView.setBlurBitmap(level);
            }
        };
    }

    private void bindViews() {

        headerText = rootView.findViewById(R.id.textView_header);
        contentFrame = rootView.findViewById(R.id.content);
        backButton = rootView.findViewById(R.id.btnBack);
        saveButton = rootView.findViewById(R.id.btnSave);
        canvasLayout = rootView.findViewById(R.id.linear);
        cropImage = rootView.findViewById(R.id.copedImage);
        tabLayout = rootView.findViewById(R.id.tablayout_cut);
        toggleButton = rootView.findViewById(R.id.btn_toggle);
        AppUtils.setupTabLayout(tabLayout, context);
        createListeners();
        setupTabs(tabLayout);

        // Runs after the first layout, when the view heights are known, and removes itself first
        // so it runs once. By then onCreateView has returned, so toolConfigView exists.
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Fit the bitmap into the space left by the header, the tabs and the tool panel
                int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                // Screen height minus the tool panel and the tabs; the height variable is then
                // reused for the header height.
                int frameHeight = (height - contentFrame.getHeight()) - tabLayout.getHeight();
                height = headerText.getHeight();
                int bitmapHeight = sourceBitmap.getHeight();
                // A bitmap taller than the remaining space is scaled down and centred
                // horizontally. Screen 1080x2000, panel 300, tabs 150 and header 150 leave 1400
                // pixels; a 1080x1600 bitmap gets scale 0.875 and a shift of (1080 - 945) / 2 =
                // 67.5. Shorter bitmaps are only offset vertically.
                if (bitmapHeight > frameHeight - height) {
                    float scale = ((float) (frameHeight - height)) / ((float) bitmapHeight);
                    toolConfigView.setScale(scale);
                    toolConfigView.setTranslate((((float) width) - (((float) sourceBitmap.getWidth()) * scale)) / 2.0f);
                    return;
                }
                toolConfigView.setCavasMatrix(computeCanvasOffset());
            }
        });
        // Only blur mode keeps the second (blur level) tab.
        if(!mode.equals("blur")){
            tabLayout.removeTabAt(1);
        }

    }

    /**
     * The mode goes into the arguments bundle, so it survives recreation; bitmaps, offsets and
     * listeners given through the setters live only in fields.
     */
    public static BlurEraserFragment newInstance(String mode) {
        BlurEraserFragment blurFragment = new BlurEraserFragment();
        Bundle arguments = new Bundle();
        arguments.putString("mode", mode);
        blurFragment.setArguments(arguments);
        return blurFragment;
    }

    private void removeFromCanvas(View view) {
        canvasLayout.removeView(view);
    }

    public void setStickerView(DialogHost stickerEditor) {
        this.stickerEditor = stickerEditor;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clears the listener and root view, then has the canvas view release itself.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        this.stickerListener = null;
        rootView = null;
        toolConfigView.release();
    }

    /**
     * Maps the slider value into 50..100 for createBlurPaint: 60 becomes 30 + 50 = 80. Values 0
     * and 1 both become 4 + 50 = 54. The saved value is (mapped - 50) * 2, so 61 is saved as 60
     * and 0 as 8.
     */
    public Bitmap createHardnessPreview(int blurWidth) {
        int blurMapped = blurWidth / 2;
        blurMapped = blurMapped < 1 ? 4 : blurMapped;
        blurMapped += 50;
        float innerCircleRatio = 0.001f * ((float) (100 - blurMapped));
        int strokeWidth = loadSetting(0);
        // The canvas is twice the brush size, so the circle fills it almost edge to edge: with
        // ratio 0.02, the radius is 0.98 of the half width.
        int size = strokeWidth * 2;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        float cx = (float) (size / 2);
        float cy = (float) (size / 2);
        float radius = cx - cx * innerCircleRatio;
        canvas.drawCircle(cx, cy, radius, paint);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas2 = new Canvas(bitmap2);
        Path clip = new Path();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas2.drawBitmap(bitmap, 0.0f, 0.0f, null);
        // Strokes the circle's outline with the clearing paint to show how soft the brush edge
        // will be.
        canvas2.drawPath(clip, createBlurPaint(blurMapped));
        saveSetting(1, (blurMapped - 50) * 2);
        return bitmap2;
    }

    /**
     * Clamps the size to at least 5 and adds 10 pixels, so a 5-pixel margin surrounds the circle.
     * The clamped value is saved, so a size of 3 is stored as 5, overwriting the raw value
     * onSizeChanged saved just before.
     */
    public Bitmap createSizePreview(int strokeWidth) {
        if (strokeWidth < 5) {
            strokeWidth = 5;
        }
        int paddedSize = strokeWidth + 10;
        Bitmap bitmap = Bitmap.createBitmap(paddedSize, paddedSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f, ((float) strokeWidth) / 2.0f, paint);
        saveSetting(0, strokeWidth);
        return bitmap;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // activity is captured once, here or in onCreate, and is used by the toggle broadcast.
        if (this.activity == null) {
            this.activity = getActivity();
        }
    }

    /**
     * For the host's back key; it tells the listener true.
     */
    public void handleBackPressed() {
        if (stickerListener != null) {
            stickerListener.onCancelled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key gives the literal string "null", which matches none of the mode names
            // and so takes the fallback branch.
            mode = getArguments().getString("mode", "null");
        }
        if (this.activity == null) {
            this.activity = getActivity();
        }
    }

    /**
     * Only the reference is kept; scaleBitmapsToScreen later replaces the field with a scaled
     * bitmap.
     */
    public void setBitmap(Bitmap editSourceBitmap) {
        sourceBitmap = editSourceBitmap;
    }

    public void setEditListener(EditListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    /**
     * ResultListener extends EditListener, so this fills the same field as setEditListener.
     */
    public void setResultListener(ResultListener resultListener) {
        this.stickerListener = resultListener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.ufragment_blur_eraser, viewGroup, false);
        // The context comes from the container, and loadSetting and the setup steps read it.
        context = viewGroup.getContext();
        // bindViews must precede scaleBitmapsToScreen: applyTool needs brushFragment, made in
        // setupTabs, and the views found here.
        bindViews();
        setupClickListeners();
        scaleBitmapsToScreen();
        return rootView;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    /**
     * Only applyTool reads these, so setOffset must be called before the view is created.
     */
    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Host callbacks: the final edited bitmap, and back (true from the host's back key). The
     * editor's listeners name them onEdited/onCancelled or (OverlayFragment's host) onConfirm/onCancel:
     * each overrides one pair, and the first pair hands on to the second.
     */
    public interface EditListener {
        /**
         * With the default pair in place, overriding only onCancel or only onConfirm is enough.
         */
        default void onCancelled(boolean previewOn) {
            onCancel(previewOn);
        }

        default void onEdited(Bitmap result) {
            onConfirm(result);
        }

        /**
         * These default to no-ops, so a listener that overrides nothing ignores both events.
         */
        default void onCancel(boolean previewOn) {
        }

        default void onConfirm(Bitmap result) {
        }
    }

    /** The same callbacks under the names onResult/onClose. */
    public interface ResultListener extends EditListener {
        void onResult(Bitmap result);

        void onClose(boolean changed);

        /**
         * Routes onEdited and onCancelled to onResult and onClose, so onConfirm and onCancel are
         * never reached through this interface.
         */
        @Override
        default void onEdited(Bitmap result) {
            onResult(result);
        }

        @Override
        default void onCancelled(boolean changed) {
            onClose(changed);
        }
    }
}
