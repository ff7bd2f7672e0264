/*
 * Runs a cut-out editor for one picture. The "from" intent extra, stored in sourceMode, decides
 * how the picture is loaded and scaled and where the saved result goes. The picture first appears
 * in a BlurView, or in mode 999 in an eraser built from an outline passed as points. Once
 * initWithBitmap receives a cut, two tabs switch between an EraserView for refining the cut and a
 * BlurView for softening it. These views share the static sharedMatrix, and eraser callbacks keep
 * currentBitmap up to date. Saving crops currentBitmap to the outline, writes a PNG on a
 * background task, then returns a result or opens the next screen for the current mode.
 */
package filters.selfie.sweet.snap.live.face.imageloader.inter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import analytics.EventTracker;

import blur.BlurToolFragment;

import com.google.android.material.tabs.TabLayout;
import com.safedk.android.utils.Logger;

import app.cutout.EraserView;

import app.eraser.EraserFragment;

import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.SaveAndShareActivity;
import filters.selfie.sweet.snap.live.face.server.frames.datasource.FrameEditorActivity;
import filters.selfie.sweet.snap.live.face.tabs.policy.ads.BlurView;
import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;

import helper.ActivityHelper;
import image.ImagePicker;
import imaging.ImageRotator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import session.SessionTracker;

import tools.UndoController;

import app.editor.UndoState;

import utils.AppUtils;

/**
 * Acts as the BlurView.CutHost, which gives blur views the static placement matrix through
 * getSharedMatrix.
 */
public class CutActivity extends AppCompatActivity implements BlurView.CutHost {

    /**
     * Placement of the picture on screen, rebuilt by updateMatrix and reset in onDestroy; being
     * static, it is shared by every instance and read by BlurView through getSharedMatrix.
     */
    public static Matrix sharedMatrix = new Matrix();
    /**
     * Static bitmap set from the loaded picture in mode 999 and from each cut passed to
     * initWithBitmap.
     */
    public static Bitmap sharedBitmap;
    ImagePicker imagePicker;
    /**
     * True while the untouched preview is shown: back then closes the screen. initWithBitmap
     * clears it, and onBackPressed and the save button set it again.
     */
    boolean isInitialState = true;
    /**
     * One of three skip flags (with skipStrokeUpdate and skipBlurUpdate) that selectTab(1) arms so
     * the slider callbacks fired by the fragment switch are ignored.
     */
    boolean skipBlurRestore = false;
    boolean fromShop = false;
    boolean skipStrokeUpdate = false;
    /**
     * Supplied by the eraser fragment through attachView and handed to each new EraserView in
     * createEraser.
     */
    public UndoState undoState;
    ImageView cropView;
    /**
     * Read from the "from" extra in bindViews, with 0 when absent; every branch on loading,
     * placement, saving and navigation reads it.
     */
    int sourceMode;
    TabLayout tabLayout;
    EraserFragment.EraserListener eraserListener;
    BlurToolFragment.BlurLevelListener blurLevelListener;
    /**
     * Offset of the outline's bounds, subtracted from every point in loadMaskPath.
     */
    int boundLeft;
    int boundTop;
    UndoController   undoController;
    /**
     * Cleared after the first layoutImage run, so later layout passes do not recompute placement.
     */
    private boolean needsLayout = true;
    /**
     * Fit-to-height factor computed by layoutImage; updateMatrix applies it only when the picture
     * is taller than the screen.
     */
    private float scale;
    private float offsetX;
    private float offsetY;
    private int imageWidth;
    private int imageHeight;
    private double aspectRatio;
    /**
     * The loaded picture. Outside mode 999 it is rescaled to screen width in prepareImage, and it
     * is the bitmap a back press returns to.
     */
    private Bitmap originalBitmap;
    /**
     * Eraser built from the passed outline in mode 999; showPreview shows it in place of a blur
     * view.
     */
    private EraserView previewEraser;
    FrameLayout headerLayout;
    ImageButton backButton;
    ImageButton saveButton;
    RelativeLayout container;
    private EraserView.OnCropChangeListener eraserChangeListener;
    /**
     * The bitmap being edited. It is replaced by each eraser crop callback, by tab switches and by
     * initWithBitmap, and it is what the save button crops.
     */
    Bitmap currentBitmap;
    boolean skipBlurUpdate = false;
    BlurToolFragment blurToolFragment;
    EraserFragment eraserFragment;
    private int screenWidth;
    private int screenHeight;
    private EraserView eraserView;
    private BlurView blurView;
    /**
     * Outline of the cut, built from the "points" extra or set through setMaskPath. It is used for
     * new blur views and as the crop shape when a blur view has no path of its own.
     */
    private Path maskPath;
    private ActivityHelper loadingDialog;
    /**
     * Result of the last save. It is the path sent onward by onPostExecute and by the picker
     * callback.
     */
    String selectedImagePath;

    /**
     * Logs the call, then starts the activity for a result. A null intent is dropped silently,
     * while other failures such as ActivityNotFoundException reach the caller, which pickImage
     * relies on.
     */
    public static void startActivityForResultSafely(FragmentActivity activity, android.content.Intent intent, int requestCode)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");


            if(intent == null){
                return;
            }else{
                activity.startActivityForResult(intent, requestCode);
            }
    }

    /**
     * Same pattern for a plain start: a null intent is ignored and any exception from
     * startActivity reaches the caller.
     */
    public static void startActivitySafely(Activity activity, android.content.Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");


            if(intent == null){
                return;
            }else{
                activity.startActivity(intent);
            }
    }

    /**
     * Tab 0 is the eraser and tab 1 is the blur tool. Switching rebuilds the view for the chosen
     * tab instead of reusing the previous one.
     */
    private void selectTab(int index) {
        if (index == 0) {
            this.blurView.setStateBlur(false);
            hideView(this.blurView);
            // A new EraserView is made from currentBitmap on each visit, taking the blur view's
            // outline when one exists.
            createEraser(this.currentBitmap);
            showView(this.eraserView);
            showFragment(this.eraserFragment);
            return;
        } else if (index == 1) {
            // The blur tab works on what the eraser has cut so far, outlined by maskPath.
            this.currentBitmap = this.eraserView.getCropBitmap();
            this.blurView = new BlurView(this, this.currentBitmap);
            this.blurView.setPath(this.maskPath);
            this.blurView.setStateBlur(true);
            hideView(this.eraserView);
            showView(this.blurView);
            showFragment(this.blurToolFragment);
            // Arms the skip flags read by onHardnessChanged and onSizeChanged, so their
            // next callbacks are not applied or previewed.
            this.skipBlurRestore = true;
            this.skipBlurUpdate = true;
            this.skipStrokeUpdate = true;
            return;
        }
        // Any other tab position leaves the views as they are.
        return;
    }

    /**
     * Builds new tool fragments that start from the saved brush size and hardness, and hands them
     * the listeners made by createListeners. The eraser fragment also serves as the undo
     * controller that onBackPressed resets. Each back press from the editing state runs this
     * again.
     */
    private void setupTabs(TabLayout tabLayout) {
        this.eraserFragment = EraserFragment.newInstance(readSetting(0), readSetting(1));
        this.eraserFragment.setListener(this.eraserListener);
        this.undoController = this.eraserFragment;
        this.blurToolFragment = new BlurToolFragment();
        this.blurToolFragment.setLevelListener(this.blurLevelListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CutActivity.this.selectTab(tab.getPosition());
            }
        });
    }

    /**
     * Shows the tab strip together with the fragment container.
     */
    private void showTabs() {
        this.tabLayout.setVisibility(View.VISIBLE);
        findViewById(beauty.picshop.filters.selfie.R.id.content).setVisibility(View.VISIBLE);
    }

    /**
     * The preview image view is stacked on top of whatever is shown; any other view first clears
     * the container so it is shown alone.
     */
    private void showView(View view) {
        if (view != this.cropView) {
            this.container.removeAllViews();
        }
        this.container.addView(view);
    }

    /**
     * State 0 previews the brush size and any other state previews the hardness. cropView is
     * removed first because ViewGroup.addView throws if the view already has a parent.
     */
    private void updatePreview(int state, int level) {
        hideView(this.cropView);
        Bitmap temp = state == 0 ? createSizePreview(level) : createBlurPreview(level);
        this.cropView.setImageBitmap(temp);
        showView(this.cropView);
    }

    /**
     * Crops to the bounding box of the path, clipped to the bitmap. With a null bitmap it uses
     * originalBitmap, and with a null path it returns the bitmap whole.
     */
    private Bitmap cropBitmapToPath(Bitmap old, Path path) {
        Bitmap cropped;
        Bitmap source = old != null ? old : this.originalBitmap;
        if (path == null) {
            return source;
        }
        Region region = new Region();
        // The clip region keeps the bounds inside the bitmap. Example: an outline reaching from x
        // -20 to 400 and y 50 to 250 on a 1080x1440 bitmap gives bounds 0,50 to 400,250, a 400x200
        // crop.
        region.setPath(path, new Region(0, 0, source.getWidth(), source.getHeight()));
        Rect bounds = region.getBounds();
        try {
            // An empty outline gives zero-size bounds, which makes createBitmap throw, so the
            // catch returns the uncropped bitmap.
            cropped = Bitmap.createBitmap(source, bounds.left, bounds.top, bounds.width(), bounds.height());
        } catch (Exception e) {
            cropped = source;
        }
        return cropped;
    }

    /**
     * Requires eraserFragment from setupTabs. If a blur view exists, the eraser starts with its
     * outline. Size and hardness come from the saved settings.
     */
    private EraserView createEraser(Bitmap sourceBitmap) {
        // The two icons are passed to DialogHost along with the bitmap being edited.
        Bitmap back = BitmapFactory.decodeResource(getResources(), beauty.picshop.filters.selfie.R.drawable.uic_delete);
        Bitmap flip = BitmapFactory.decodeResource(getResources(), beauty.picshop.filters.selfie.R.drawable.uic_zoom);
        DialogHost sticker = new DialogHost(this, sourceBitmap, null, back, flip, null, null);
        if (this.blurView != null) {
            this.eraserView = new EraserView(this, sticker, this.blurView.getPath());
        } else {
            this.eraserView = new EraserView(this, sticker);
        }
        this.eraserView.setOnEraserChange(this.eraserChangeListener);
        this.eraserView.setOnUndoStateListener(this.undoState);
        // Each new eraser replaces the fragment's tool listener, so undo clicks reach the latest
        // view.
        this.eraserFragment.setToolListener(this.eraserView.getOnUndoClickListener());
        this.eraserView.setStrokeWidth(readSetting(0));
        this.eraserView.setBlurRadius(readSetting(1));
        return this.eraserView;
    }

    /**
     * Builds a paint that clears the destination along its stroke: DST_IN with alpha 0 leaves
     * nothing where the stroke covers, and the blur mask makes that coverage fade at the edges.
     * The width comes from the saved brush size.
     */
    private Paint createBrushPaint(int blurRadius) {
        int strokeWidth = readSetting(0);
        Paint brush = new Paint();
        brush.setAlpha(0);
        brush.setAntiAlias(true);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeWidth((float) strokeWidth);
        brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Values at or above 100, or at or below 0, give a hard edge. Otherwise the blur shrinks
        // as the value rises: width 50 and value 60 give 50 * 40 * 1.8 / 200 = 18.
        if (blurRadius >= 100 || blurRadius <= 0) {
            brush.setMaskFilter(null);
        } else if (blurRadius <= 0) {
            brush.setMaskFilter(new BlurMaskFilter((((float) strokeWidth) * 1.8f) / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            brush.setMaskFilter(new BlurMaskFilter((((float) (strokeWidth * (100 - blurRadius))) * 1.8f) / 200.0f, BlurMaskFilter.Blur.NORMAL));
        }
        return brush;
    }

    /**
     * Clears the container and shows the starting state. In mode 999 that is the outline eraser
     * with its tabs; in other modes a fresh BlurView over the given bitmap becomes the current
     * image.
     */
    private void showPreview(Bitmap previewBitmap) {
        this.container.removeAllViews();
        if (this.sourceMode == 999) {
            showView(this.previewEraser);
            showTabs();
            return;
        }
        this.blurView = new BlurView(this, previewBitmap);
        showView(this.blurView);
        this.currentBitmap = previewBitmap;
    }

    private void prepareImage() {
        // Loading follows sourceMode; see loadImage.
        this.originalBitmap = loadImage();
        this.imageWidth = this.originalBitmap.getWidth();
        this.imageHeight = this.originalBitmap.getHeight();
        this.aspectRatio = ((double) this.imageWidth) / ((double) this.imageHeight);
        this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        this.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        if (this.sourceMode != 999) {
            Toast.makeText(this, getResources().getString(beauty.picshop.filters.selfie.R.string.toast_draw), Toast.LENGTH_LONG).show();
            // Scales to the screen width while keeping the aspect ratio. Example: 1500x2000 on a
            // 1080-wide screen gives aspect 0.75 and 1080 / 0.75 = 1440, so 1080x1440.
            this.originalBitmap = Bitmap.createScaledBitmap(this.originalBitmap, this.screenWidth, (int) (((double) this.screenWidth) / this.aspectRatio), false);
        } else {
            this.currentBitmap = this.originalBitmap;
            sharedBitmap = Bitmap.createBitmap(this.currentBitmap);
        }
        // Width and height are read again because the rescale above changes them, and placement
        // must use the shown size.
        this.imageWidth = this.originalBitmap.getWidth();
        this.imageHeight = this.originalBitmap.getHeight();
        // Sets a first placement. layoutImage repeats this once the header and tab heights are
        // known.
        updateMatrix();
    }

    /**
     * Decodes the picture for the current mode. Mode 975 reads EXIF from the file, modes -3 and -6
     * take the orientation from the "orientationImage" extra, mode 999 reads the private file
     * "tmp191119", and any other mode decodes "path" and rotates it by exifToDegrees.
     */
    private Bitmap loadImage() {
        if (this.sourceMode == 975) {
            try {
                String imagePath = getIntent().getStringExtra("path");
                int orientation = AppUtils.getExifOrientation(imagePath);
                FileInputStream in = new FileInputStream(imagePath);
                Bitmap original = BitmapFactory.decodeStream(in);
                in.close();
                // The two width checks run one after the other, so a picture that is enlarged and
                // then exceeds 1500 wide is also scaled down.
                if (original.getWidth() < 500) {
                    original = AppUtils.enlarge(original);
                }
                if (original.getWidth() > 1500) {
                    original = AppUtils.scaleDown(original);
                }
                return AppUtils.rotateBitmap(original, imagePath, orientation);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.sourceMode == -3 || this.sourceMode == -6) {
            String picPath = getIntent().getStringExtra("path");
            int orientation = getIntent().getExtras().getInt("orientationImage", 0);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A mutable bitmap is requested so the result can be drawn on later.
                options.inMutable = true;
                Bitmap original = BitmapFactory.decodeFile(picPath, options);
                if (original.getWidth() < 500) {
                    original = AppUtils.enlarge(original);
                }
                if (original.getWidth() > 1500) {
                    original = AppUtils.scaleDown(original);
                }
                return AppUtils.rotateBitmap(original, picPath, orientation);
            } catch (Exception e) {
                e.printStackTrace();
                // Any decode or scaling failure in these modes yields null.
                return null;
            }
        } else if (this.sourceMode == 999) {
            FileInputStream fis = null;
            try {
                // This is the same private file that saveBitmap writes for the private-file modes.
                fis = openFileInput("tmp191119");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap bmp = BitmapFactory.decodeStream(fis);
            String picPath = getFileStreamPath("tmp191119").getAbsolutePath();
            try {
                if (fis != null) {
                    fis.close();
                }
                // Orientation is read from the file's own EXIF. If closing the stream fails, the
                // unrotated bitmap is returned.
                return AppUtils.rotateBitmap(bmp, picPath, AppUtils.getExifOrientation(picPath));
            } catch (IOException e) {
                e.printStackTrace();
                return bmp;
            }
        } else {
            String picPath = getIntent().getStringExtra("path");
            int orientation = getIntent().getIntExtra("orientationImage", 0);
            Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            Bitmap rotatedBitmap = ImageRotator.rotate(bitmap, exifToDegrees(orientation));
            // The unrotated decode is used when the rotation helper returns null.
            if (rotatedBitmap == null) {
                rotatedBitmap = bitmap;
            }
            return rotatedBitmap;
        }
    }

    /**
     * Turns the "points" extra into an open polyline, one straight segment per point in order, and
     * shifts it into the cropped picture's coordinates. An empty list gives an empty path.
     */
    private void loadMaskPath() {
        this.boundLeft = getIntent().getExtras().getInt("boundLeft");
        this.boundTop = getIntent().getExtras().getInt("boundTop");
        ArrayList<Point> pointList = getIntent().getExtras().getParcelableArrayList("points");
        Path pointsPath = new Path();
        int i = 0;
        while (i < pointList.size()) {
            if (i == 0) {
                pointsPath.moveTo(pointList.get(i).x, pointList.get(i).y);
            } else {
                pointsPath.lineTo(pointList.get(i).x, pointList.get(i).y);
            }
            i++;
        }
        // Shift the outline so that it is relative to the cropped bounds
        Matrix matrix = new Matrix();
        // Example: with bounds 100,200 the point 300,420 becomes 200,220.
        matrix.postTranslate((float) (-this.boundLeft), (float) (-this.boundTop));
        this.maskPath = new Path();
        this.maskPath.addPath(pointsPath, matrix);
        showFragment(this.eraserFragment);
    }

    /**
     * Type 0 reads the brush size and any other type reads the hardness, both defaulting to 50.
     * saveSetting uses the same keys.
     */
    private int readSetting(int settingType) {
        SharedPreferences prefs = getSharedPreferences("setting", MODE_PRIVATE);
        if (settingType == 0) {
            return prefs.getInt("size", 50);
        }
        return prefs.getInt("hardness", 50);
    }

    /**
     * The next screen receives the saved file's location under "KEY_CHOOSE".
     */
    private void startSaveAndShare(String uri) {
        Intent intent = new Intent(getApplicationContext(), SaveAndShareActivity.class);
        Bundle b = new Bundle();
        b.putString("KEY_CHOOSE", uri);
        intent.putExtras(b);
        startActivitySafely(this, intent);
    }

    private void setupClickListeners() {
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outline of the current blur view wins; maskPath is used only when there is
                // no blur view or it has no path.
                if (CutActivity.this.blurView == null || CutActivity.this.blurView.getPath() == null) {
                    CutActivity.this.saveBitmap(CutActivity.this.cropBitmapToPath(CutActivity.this.currentBitmap, CutActivity.this.maskPath));
                } else {
                    CutActivity.this.saveBitmap(CutActivity.this.cropBitmapToPath(CutActivity.this.currentBitmap, CutActivity.this.blurView.getPath()));
                }
                // This is set when the save starts, not when it completes, so a back press after
                // saving closes the screen.
                CutActivity.this.isInitialState = true;
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the back-button logic: leave the screen, or return from editing to the
                // preview.
                CutActivity.this.onBackPressed();
            }
        });
    }

    private void createListeners() {
        this.eraserListener = new EraserFragment.EraserListener() {
            @Override
            public void onHardnessReleased() {
                // Releasing a slider removes the preview circle that updatePreview added.
                CutActivity.this.hideView(CutActivity.this.cropView);
            }

            @Override
            public void attachView(UndoState undoState) {
                CutActivity.this.undoState = undoState;
            }

            @Override
            public void onSizeReleased() {
                CutActivity.this.hideView(CutActivity.this.cropView);
            }

            @Override
            public void activateRedraw() {
                // Puts the eraser into restore mode; activateEraser below switches it back to
                // erasing.
                CutActivity.this.eraserView.setRestore(true);
            }

            @Override
            public void setDrawingEnabled(boolean stateTranslate) {
                CutActivity.this.setTranslateMode(stateTranslate);
            }

            // After selectTab(1) the next two onHardnessChanged calls are swallowed: the first clears
            // skipBlurRestore, the second clears skipBlurUpdate. Only the third call changes the
            // radius and shows a preview.
            @Override
            public void onHardnessChanged(int level) {
                if (!CutActivity.this.skipBlurRestore) {
                    if (!CutActivity.this.skipBlurUpdate) {
                        CutActivity.this.eraserView.setBlurRadius(level);
                        CutActivity.this.updatePreview(1, level);
                        return;
                    }
                    CutActivity.this.skipBlurUpdate = false;
                    return;
                }
                CutActivity.this.skipBlurRestore = false;
            }

            @Override
            public void activateEraser() {
                CutActivity.this.eraserView.setRestore(false);
            }

            // After selectTab(1) the first onSizeChanged call only clears skipStrokeUpdate. Later calls set the
            // width and show a preview.
            @Override
            public void onSizeChanged(int lineWidth) {
                if (!CutActivity.this.skipStrokeUpdate) {
                    CutActivity.this.eraserView.setStrokeWidth(lineWidth);
                    CutActivity.this.updatePreview(0, lineWidth);
                    return;
                }
                CutActivity.this.skipStrokeUpdate = false;
            }
        };
        this.blurLevelListener = new BlurToolFragment.BlurLevelListener() {
            @Override
            public void onLevelChanged(int level) {
                // Blur slider changes go to whichever blur view is current, which selectTab(1)
                // replaces on each visit.
                CutActivity.this.blurView.setBlurLevel(level);
            }
        };
        this.eraserChangeListener = new EraserView.OnCropChangeListener() {
            @Override
            public void onCropChanged(Bitmap croppedBitmap) {
                // Keeps currentBitmap equal to the eraser's latest cut, which the save and the
                // blur tab both use.
                CutActivity.this.currentBitmap = croppedBitmap;
            }
        };
    }

    private void hideTabs() {
        // GONE rather than INVISIBLE, so the hidden tabs take no layout space.
        this.tabLayout.setVisibility(View.GONE);
        // The fragment container is hidden together with the tabs.
        findViewById(beauty.picshop.filters.selfie.R.id.content).setVisibility(View.GONE);
    }

    private void bindViews() {
        this.backButton = (ImageButton) findViewById(beauty.picshop.filters.selfie.R.id.btnBack);
        this.saveButton = (ImageButton) findViewById(beauty.picshop.filters.selfie.R.id.btnSave);
        this.container = (RelativeLayout) findViewById(beauty.picshop.filters.selfie.R.id.linear);
        this.cropView = (ImageView) findViewById(beauty.picshop.filters.selfie.R.id.copedImage);
        this.tabLayout = (TabLayout) findViewById(beauty.picshop.filters.selfie.R.id.tablayout_cut);
        this.headerLayout = (FrameLayout) findViewById(beauty.picshop.filters.selfie.R.id.pip_header_cut);
        AppUtils.setupTabLayout(this.tabLayout, this);
        // The listener stays registered and fires on every layout of the header, and layoutImage
        // returns early after its first run.
        this.headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> layoutImage());
        // This must be read before prepareImage, which branches on it.
        this.sourceMode = getIntent().getIntExtra("from", 0);
        this.loadingDialog = new ActivityHelper(this);
    }

    /**
     * Runs on every global layout of the header, but only once (mode 999 shows the eraser, not a
     * blur view, first: it needs the scale as well).
     * Example: screen 1080x2000, header 200, image 1080x2400 gives scale 1800 / 2400 = 0.75 and
     * offsetX (1080 - 810) / 2 = 135.
     */
    private void layoutImage() {
        if (this.needsLayout) {
            this.scale = ((float) (this.screenHeight - this.headerLayout.getHeight())) / ((float) this.imageHeight);
            this.offsetX = ((float) this.screenWidth) - (((float) this.imageWidth) * this.scale);
            this.offsetX /= 2.0f;
            int tabHeight = this.tabLayout.getHeight();
            // The vertical offset centres the unscaled picture in the space left below the header
            // and above the tabs. Example: screen 2000, header 200, tabs 150 and image 1440 give
            // (1650 - 1440) / 2 = 105.
            this.offsetY = ((float) ((this.screenHeight - this.headerLayout.getHeight()) - tabHeight)) - (((float) this.imageHeight) * 1.0f);
            this.offsetY /= 2.0f;
            updateMatrix();
            this.needsLayout = false;
        }
    }

    /**
     * Picks one of three placements. A picture taller than the screen is scaled by scale and
     * centred horizontally at the top. In mode 999 it is centred with 200 px taken off the height
     * first. Otherwise it is only moved down by offsetY.
     */
    private void updateMatrix() {
        sharedMatrix.reset();
        if (this.imageHeight > this.screenHeight) {
            sharedMatrix.postScale(this.scale, this.scale);
            sharedMatrix.postTranslate(this.offsetX, 0.0f);
        } else if (this.sourceMode == 999) {
            // Example: screen 1080x2000 and image 800x1200 give a shift of (1080 - 800) / 2 = 140
            // and (2000 - 1200 - 200) / 2 = 300.
            sharedMatrix.postTranslate((((float) this.screenWidth) - ((float) this.imageWidth)) / 2.0f, (((((float) this.screenHeight) - ((float) this.imageHeight)) - 200.0f) / 2.0f) - 0.0f);
        } else {
            sharedMatrix.postTranslate(0.0f, this.offsetY);
        }
    }

    private void hideView(View view) {
        this.container.removeView(view);
    }

    /**
     * apply writes the preference without waiting for the result.
     */
    private void saveSetting(int type, int preferenceValue) {
        SharedPreferences.Editor editor = getSharedPreferences("setting", MODE_PRIVATE).edit();
        if (type == 0) {
            editor.putInt("size", preferenceValue);
        } else {
            editor.putInt("hardness", preferenceValue);
        }
        editor.apply();
    }

    /**
     * True shows the current eraser on its own. False turns the eraser's cut into a new blur view
     * in translate mode, outlined by maskPath.
     */
    public void setTranslateMode(boolean translateMode) {
        if (translateMode) {
            this.container.removeAllViews();
            showView(this.eraserView);
            return;
        }
        this.container.removeAllViews();
        this.currentBitmap = this.eraserView.getCropBitmap();
        this.blurView = new BlurView(this, this.currentBitmap);
        this.blurView.setPath(this.maskPath);
        this.blurView.setTranslate(true);
        showView(this.blurView);
    }

    /**
     * Draws a disc twice the saved brush size, then strokes its rim with the brush paint so the
     * edge shows the chosen softness. It also stores the level as the hardness setting.
     */
    public Bitmap createBlurPreview(int blurLevel) {
        int realBlurLevel = blurLevel / 2;
        if (realBlurLevel < 1) {
            // A level of 0 or 1 halves below 1 and is replaced by 4, so it is saved as hardness 8,
            // not its own value.
            realBlurLevel = 4;
        }
        float hardness = ((float) (100 - (realBlurLevel + 50))) * 0.001f;
        int edgeSize = readSetting(0) * 2;
        float halfEdgeSize = (float) (edgeSize / 2);
        // Example: level 40 and size 50 give r 20, hardness (50 - 20) / 1000 = 0.03, a 100x100
        // bitmap and radius 50 - 1.5 = 48.5. The brush gets 70, so its mask radius is 50 * 30 *
        // 1.8 / 200 = 13.5.
        float radius = halfEdgeSize - (hardness * halfEdgeSize);
        Bitmap orginal = Bitmap.createBitmap(edgeSize, edgeSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(orginal);
        Paint paint = new Paint();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(halfEdgeSize, halfEdgeSize, radius, paint);
        Bitmap temp = Bitmap.createBitmap(orginal.getWidth(), orginal.getHeight(), orginal.getConfig());
        Canvas c = new Canvas(temp);
        Path drawPath = new Path();
        drawPath.addCircle(halfEdgeSize, halfEdgeSize, radius, Path.Direction.CW);
        c.drawBitmap(orginal, 0.0f, 0.0f, null);
        c.drawPath(drawPath, createBrushPaint(realBlurLevel + 50));
        saveSetting(1, (int) (((float) realBlurLevel) * 2.0f));
        return temp;
    }

    /**
     * Draws a filled disc whose diameter is the brush size, with a 5 px margin on each side, and
     * saves that size. Sizes under 5 are raised to 5, so 3 gives a 15x15 bitmap, radius 2.5 and a
     * saved size of 5.
     */
    public Bitmap createSizePreview(int brushSize) {
        if (brushSize < 5) {
            brushSize = 5;
        }
        int edgeSize = brushSize + 10;
        Bitmap orginal = Bitmap.createBitmap(edgeSize, edgeSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(orginal);
        Paint paint = new Paint();
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(((float) orginal.getWidth()) / 2.0f, ((float) orginal.getHeight()) / 2.0f, ((float) brushSize) / 2.0f, paint);
        saveSetting(0, brushSize);
        return orginal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the request code used by pickImage.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            this.imagePicker.handleActivityResult(data, 999);
        }
    }

    @Override
    public void onBackPressed() {
        // In the starting state back leaves the screen. Otherwise it restores the loaded picture
        // and placement, clears undo history and rebuilds the tab fragments.
        if (this.isInitialState) {
            finish();
            return;
        }
        updateMatrix();
        showPreview(this.originalBitmap);
        this.undoController.reset();
        this.isInitialState = true;
        hideTabs();
        this.tabLayout.setVisibility(View.GONE);
        setupTabs(this.tabLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: bindViews sets sourceMode before prepareImage and loadMaskPath read it.
        // createListeners must run before setupTabs hands the listeners to the fragments.
        // setupTabs must run before loadMaskPath and createEraser, which use eraserFragment.
        super.onCreate(savedInstanceState);
        setContentView(beauty.picshop.filters.selfie.R.layout.uactivity_cut);
        SessionTracker.start(this);
        bindViews();
        prepareImage();
        setupClickListeners();
        createListeners();
        setupTabs(this.tabLayout);
        hideTabs();
        if (this.sourceMode == 999) {
            loadMaskPath();
            // Mode 999 starts from the passed outline, so its eraser is built here, before
            // showPreview displays it.
            this.previewEraser = createEraser(this.originalBitmap);
        }
        // fromShop decides whether the shop extras are passed on after saving.
        this.fromShop = getIntent().getExtras().getBoolean("shop", false);
        showPreview(this.originalBitmap);
        this.imagePicker = new ImagePicker(this);
        this.imagePicker.setListener(new ImagePicker.ImagePickerListener() {
            @Override
            public void onImagePicked() {
                int mb = AppUtils.calculateMaxSize(CutActivity.this, 1, 1500.0f);
                Intent pipStyle = new Intent(CutActivity.this.getApplicationContext(), FrameEditorActivity.class);
                pipStyle.putExtra("selectedImagePath", CutActivity.this.selectedImagePath);
                pipStyle.putExtra("background", CutActivity.this.imagePicker.filePath);
                pipStyle.putExtra("MAX_SIZE", mb);
                pipStyle.putExtra("selectedFrameRes", 0);
                pipStyle.putExtra("selectedFrameType", 0);
                pipStyle.putExtra("fromFrame", -2);
                AppUtils.prepareEditor(CutActivity.this);
                CutActivity.startActivitySafely(CutActivity.this,pipStyle);
                CutActivity.this.finish();
            }

            @Override
            public void onPickCancelled() {
                CutActivity.this.loadingDialog.hideLoading();
            }

            @Override
            public void onPickStarted() {
                CutActivity.this.loadingDialog.showLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset because the matrix is static and would otherwise carry this placement into the
        // next instance.
        if (sharedMatrix != null) {
            sharedMatrix.reset();
        }
        if (this.blurView != null) {
            this.blurView.recycle();
        }
        if (this.eraserView != null) {
            this.eraserView.recycle();
        }
    }

    /**
     * Replaces the fragment in the content container. commit schedules the change rather than
     * running it at once.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(beauty.picshop.filters.selfie.R.id.content, fragment).commit();
    }

    /**
     * Opens a system chooser for any image, using request code 999, which onActivityResult
     * handles.
     */
    public void pickImage() {
        EventTracker.logEvent(this, "Home-Frame");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        try {
            startActivityForResultSafely(this, Intent.createChooser(intent, "Select Picture"), 999);
        } catch (ActivityNotFoundException e) {
            // Reached when no app can handle the request; the user gets a toast instead of a
            // crash.
            Toast.makeText(this, getString(beauty.picshop.filters.selfie.R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as a full-quality PNG on a background task, with a loading dialog shown
     * meanwhile, then hands the result on according to sourceMode.
     */
    void saveBitmap(Bitmap bitmap) {
        new AsyncTask<Bitmap, Void, String>() {
            @Override
            protected String doInBackground(Bitmap... params) {
                String file_path = "";
                try {
                    FileOutputStream outputStream;
                    // These modes overwrite the single private file "tmp191119", and file_path
                    // stays empty: 975, like -3, goes on to the editor with fromFrame -3, which
                    // reads that file. Other modes write a new timestamped PNG to external storage.
                    if (CutActivity.this.sourceMode == -5 || CutActivity.this.sourceMode == 999 || CutActivity.this.sourceMode == -3 || CutActivity.this.sourceMode == 975 || CutActivity.this.sourceMode == -2 || CutActivity.this.sourceMode == -6) {
                        outputStream = CutActivity.this.openFileOutput("tmp191119", 0);
                    } else {
                        file_path = Environment.getExternalStorageDirectory().toString() + "/" + CutActivity.this.getString(beauty.picshop.filters.selfie.R.string.directory) + "/" + String.valueOf(System.currentTimeMillis()) + ".png";
                        // Creates the app's folder under external storage if it is missing.
                        new File(file_path).getParentFile().mkdirs();
                        outputStream = new FileOutputStream(new File(file_path));
                    }
                    // A picture that could not be written gives null, so onPostExecute stays here.
                    if (!params[0].compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                        file_path = null;
                    }
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    file_path = null;
                }
                return file_path;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is not shown if the activity is already closing.
                if (!CutActivity.this.isFinishing()) {
                    CutActivity.this.loadingDialog.showLoading();
                }
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                CutActivity.this.loadingDialog.hideLoading();
                if (filePath == null) {
                    Toast.makeText(CutActivity.this, CutActivity.this.getString(beauty.picshop.filters.selfie.R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                CutActivity.this.selectedImagePath = filePath;
                // Mode -2 returns RESULT_OK to its caller with an empty intent.
                if (CutActivity.this.sourceMode == -2) {
                    Intent intent = new Intent();
                    CutActivity.this.setResult(RESULT_OK, intent);
                    CutActivity.this.finish();
                } else if (CutActivity.this.sourceMode == -3 || CutActivity.this.sourceMode == 975) {
                    int mb = AppUtils.calculateMaxSize(CutActivity.this, 1, 1500.0f);
                    Intent pip = new Intent(CutActivity.this.getApplicationContext(), FrameEditorActivity.class);
                    pip.putExtra("selectedImagePath", CutActivity.this.selectedImagePath);
                    pip.putExtra("MAX_SIZE", mb);
                    pip.putExtra("selectedFrameRes", 0);
                    pip.putExtra("selectedFrameType", 0);
                    pip.putExtra("fromFrame", -3);
                    pip.putExtra("hideBlur", true);
                    pip.putExtra("hideEffect", true);
                    pip.putExtra("hideGlitch", true);
                    if (CutActivity.this.fromShop) {
                        pip.putExtra("shop", true);
                        pip.putExtra("typeItem", CutActivity.this.getIntent().getExtras().getString("typeItem"));
                        pip.putExtra("package", CutActivity.this.getIntent().getExtras().getString("package"));
                    } else {
                        pip.putExtra("shop", false);
                    }
                    AppUtils.prepareEditor(CutActivity.this);
                    CutActivity.startActivitySafely(CutActivity.this,pip);
                    CutActivity.this.finish();
                } else if (CutActivity.this.sourceMode == -6) {
                    int mb = AppUtils.calculateMaxSize(CutActivity.this, 1, 1500.0f);
                    Intent pipStyle = new Intent(CutActivity.this.getApplicationContext(), FrameEditorActivity.class);
                    pipStyle.putExtra("selectedImagePath", CutActivity.this.selectedImagePath);
                    pipStyle.putExtra("MAX_SIZE", mb);
                    pipStyle.putExtra("fromFrame", -6);
                    pipStyle.putExtra("shop", false);
                    AppUtils.prepareEditor(CutActivity.this);
                    CutActivity.startActivitySafely(CutActivity.this,pipStyle);
                    CutActivity.this.finish();
                } else if (CutActivity.this.sourceMode == -4) {
                    CutActivity.this.pickImage();
                } else if (CutActivity.this.sourceMode == 999) {
                    Intent intent = new Intent();
                    intent.putExtra("bitmap", CutActivity.this.selectedImagePath);
                    CutActivity.this.setResult(RESULT_OK, intent);
                    CutActivity.this.finish();
                } else {
                    CutActivity.this.startSaveAndShare(CutActivity.this.selectedImagePath);
                    CutActivity.this.finish();
                }
            }
        }.execute(bitmap);
    }

    @Override
    public Matrix getSharedMatrix() {
        return sharedMatrix;
    }

    public void setMaskPath(Path path) {
        this.maskPath = path;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        this.currentBitmap = bitmap;
    }

    /**
     * Takes a new cut as the current image, shows the tabs on the eraser tab and leaves the
     * starting state, so back returns to the preview instead of closing.
     */
    public void initWithBitmap(Bitmap croppedBitmap) {
        this.currentBitmap = Bitmap.createBitmap(croppedBitmap);
        sharedBitmap = Bitmap.createBitmap(croppedBitmap);
        showTabs();
        selectTab(0);
        this.isInitialState = false;
    }

    /**
     * Maps the EXIF orientation values 6, 3 and 8 to clockwise degrees. Every other value,
     * mirrored ones included, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == 6) {
            return 90;
        }
        if (exifOrientation == 3) {
            return 180;
        }
        if (exifOrientation == 8) {
            return 270;
        }
        return 0;
    }
}
