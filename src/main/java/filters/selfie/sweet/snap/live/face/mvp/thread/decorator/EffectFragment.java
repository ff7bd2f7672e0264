/*
 * Edits a source photo with three kinds of effect: beauty filters from FilterStore, light overlays
 * drawn from BlendConfig.textureImages, and textures drawn from BlendConfig.filterImages, each
 * picked from a horizontal RecyclerView list. Overlay and texture renders run on an
 * ApplyEffectTask that rebuilds the shared workingBitmap from sourceBitmap and hands it to
 * BitmapListener.onBitmapReady. Beauty filters and opacity changes skip that task and send
 * previews through onBitmapUpdated. effectParameter holds the live selection indices, and
 * savedParameter is a snapshot that the cancel button restores. setSourceBitmap and attachActivity
 * or onAttach have to come before onActivityCreated, which builds the adapters and the page
 * controls that later calls rely on.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.filters.selfie.R;
import filterlistener.FilterSelectListener;
import com.google.android.material.tabs.TabLayout;
import com.photo.frame.async.MyAsyncTask;
import com.photo.frame.collageFunction.helper.Parameter;

import filterentry.FilterEntry;
import listeners.ChangeListener;
import listeners.DismissListener;
import filtermanager.FilterManager;
import filter.FilterItem;
import filterparam.FilterParam;
import store.FilterStore;
import filter.adapter.FilterAdapter;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectFragment extends Fragment {

    /**
     * When true, onCreate reloads BlendConfig before any view or adapter is built; it is static,
     * so it applies to every instance.
     */
    static boolean pendingResourceLoad;

    Context context;
    Activity activity;

    /**
     * Unmodified input; every render and beauty preview starts again from this bitmap.
     */
    Bitmap sourceBitmap;
    /**
     * Mutable ARGB_8888 buffer reused across renders; setSourceBitmap nulls it so the next render
     * or preview copies the new source at its own size.
     */
    Bitmap workingBitmap;
    /**
     * In the code here, this is only cleared and recycled by setSourceBitmapRecycled.
     */
    Bitmap tempBitmap;

    /**
     * Source dimensions used by both overlay loaders to decide whether to rotate a decoded bitmap
     * by 90 degrees.
     */
    int sourceWidth;
    int sourceHeight;

    BitmapListener bitmapListener;
    /**
     * Fired by the list tap handlers when a locked item is tapped outside library mode.
     */
    BlendConfig.FinishListener finishCallback;
    /**
     * Called once, near the end of onActivityCreated, after the views and adapters exist.
     */
    BlendConfig.LoadListener loadCallback;
    BlendConfig.ReadyListener readyCallback;
    IndexListener indexListener;

    /**
     * Snapshot taken on every menu click except cancel; cancel copies it back into
     * effectParameter.
     */
    Parameter savedParameter = new Parameter();
    /**
     * Live selection state that the renders read; restored from saved state or arguments in
     * onActivityCreated, or created fresh.
     */
    public Parameter effectParameter;

    /**
     * Lets renders and textures proceed while the fragment is not added, where they would
     * otherwise stop early.
     */
    boolean forceRender;
    /**
     * True from onPreExecute until the render task returns or bails out.
     */
    boolean processing;

    FilterAdapter textureAdapter;
    FilterAdapter overlayAdapter;

    ApplyEffectTask processTask;
    /**
     * Set by startProcessing when a task is already running; that task's onPostExecute then starts
     * one more pass instead of delivering its result.
     */
    boolean renderPending;
    DismissListener dismissListener;

    /**
     * Flipper page shown first during setup; page 2 is the light overlay list.
     */
    int defaultPage = 2;
    /**
     * Starts true and is set false only at the very end of onActivityCreated; showPage notifies
     * dismissListener only after that, so pages shown during setup are not reported.
     */
    private boolean initialized = true;
    private int thumbSize = 1000;

    private TabLayout tabLayout;
    private ViewFlipper controlFlipper;
    private Animation inAnimRtl;
    private Animation outAnimRtl;
    private Animation inAnimLtr;
    private Animation outAnimLtr;
    private ViewSwitcher viewSwitcher;
    /**
     * Its alpha comes from the overlay seek bar; drawOverlay replaces its xfermode on every draw.
     */
    private Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its alpha comes from the texture seek bar; applyTexture replaces its xfermode on every draw.
     */
    private Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When true, applyOverlays draws the resourceOverlayId drawable instead of the selected light
     * item.
     */
    private boolean useResourceOverlay;
    private int resourceOverlayId;

    private boolean navigationVisible;
    /**
     * Toggled by the style button. True stretches the overlay to the destination on each axis;
     * false scales it uniformly until it covers the destination.
     */
    private boolean fitMode;
    private Button styleButton;
    private RelativeLayout styleLayout;
    private boolean lightFirstOpen = true;
    private TextView labelView;
    /**
     * One timestamp shared by all three seek bars to throttle re-renders while dragging.
     */
    private long lastSeekTime = 0;
    private LinearLayout resetContainer;
    /**
     * Filled lazily by updateLabel: index 0 light, 1 texture, 2 beauty filter.
     */
    Button[] menuButtons;

    SeekBar overlaySeekBar;
    SeekBar beautySeekBar;
    SeekBar textureSeekBar;

    private LinearLayout overlayPanel;
    private LinearLayout beautyPanel;
    private LinearLayout texturePanel;
    private filteradapter.FilterAdapter beautyAdapter;

    /**
     * Needs getView to be non-null the first time it runs. A negative index builds the button
     * array but leaves the label unchanged.
     */
    private void updateLabel(int index) {
        if (menuButtons == null) {
            menuButtons = new Button[3];
            menuButtons[0] = (Button) getView().findViewById(R.id.button_light);
            menuButtons[1] = (Button) getView().findViewById(R.id.button_texture);
            menuButtons[2] = (Button) getView().findViewById(R.id.button_beauty_filter);
        }
        if (index >= 0) {
            labelView.setText(menuButtons[index].getText());
        }
    }

    /**
     * Tab positions map to menu ids in the order beauty, texture, light, which differs from the
     * menuButtons order.
     */
    private void setupTabs(TabLayout tabl) {
        tabl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        onMenuClick(R.id.button_beauty_filter);
                        break;
                    case 1:
                        onMenuClick(R.id.button_texture);
                        break;
                    case 2:
                        onMenuClick(R.id.button_light);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    private void onResetClick(View view) {
        onMenuClick(R.id.button_filter_reset);
    }

    private void applyPendingChanges() {
        // The snapshot is restored only when it really differs, which avoids a needless render and
        // adapter reselection on cancel.
        if (effectParameter.isParameterReallyChanged(savedParameter)) {
            effectParameter.set(savedParameter);
            textureAdapter.selectItem(effectParameter.selectedTextureIndex);
            overlayAdapter.selectItem(effectParameter.selectedOverlayIndex);
            startProcessing();
        }
    }

    public static EffectFragment newInstance() {
        return new EffectFragment();
    }

    /**
     * The fit/scale control is hidden because it only affects light overlays. If loadEffectList
     * has not built the beauty adapter yet, the panels keep their current visibility. Position 0
     * is the "None" entry and -1 means nothing is selected; both hide every opacity panel.
     */
    private void showBeautyPanel() {
        styleLayout.setVisibility(View.GONE);
        showPage(5);
        if (beautyAdapter != null) {
            if (beautyAdapter.getSelectedPosition() == 0 || beautyAdapter.getSelectedPosition() == -1) {
                overlayPanel.setVisibility(View.INVISIBLE);
                beautyPanel.setVisibility(View.INVISIBLE);
                texturePanel.setVisibility(View.INVISIBLE);
            } else {
                beautyPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes the current sourceBitmap to both adapters and needs getView, so it can only run once
     * the view exists. Tapping position 0 hides all opacity panels, and any other position shows
     * the panel for that list.
     */
    private void initAdapters() {
        textureAdapter = new FilterAdapter(sourceBitmap, BlendConfig.filterImages, new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    beautyPanel.setVisibility(View.INVISIBLE);
                    overlayPanel.setVisibility(View.INVISIBLE);
                    texturePanel.setVisibility(View.INVISIBLE);
                } else {
                    texturePanel.setVisibility(View.VISIBLE);
                }

                // Outside library mode, positions above freeCount fire the finish callback and
                // skip rendering. With freeCount 5, position 5 still renders but position 6 does
                // not.
                if (BlendConfig.libraryMode == false && position > textureAdapter.freeCount) {
                    fireFinishCallback();
                    return;
                }
                // Reads both adapters' selected positions back into effectParameter and starts a
                // render.
                syncSelection();
            }

        }, R.color.main_bottom_menu_background, R.color.red_main, thumbSize, BlendConfig.cacheFor(activity), getContext(), 10);
        textureAdapter.setSelectListener(new FilterAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // Keeps effectParameter in step with the adapter's own selection as it changes.
                effectParameter.selectedTextureIndex = position;
            }
        });

        overlayAdapter = new FilterAdapter(sourceBitmap, BlendConfig.textureImages, new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    beautyPanel.setVisibility(View.INVISIBLE);
                    overlayPanel.setVisibility(View.INVISIBLE);
                    texturePanel.setVisibility(View.INVISIBLE);
                } else {
                    overlayPanel.setVisibility(View.VISIBLE);
                }

                if (BlendConfig.libraryMode == false && position > overlayAdapter.freeCount) {
                    fireFinishCallback();
                    return;
                }

                syncSelection();
            }

        }, R.color.main_bottom_menu_background, R.color.red_main, thumbSize, BlendConfig.cacheFor(activity), getContext(), 20);

        overlayAdapter.setSelectListener(new FilterAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                effectParameter.selectedOverlayIndex = position;
            }
        });

        RecyclerView textureView = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager textureLayout = new LinearLayoutManager(this.context);
        textureLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureView.setLayoutManager(textureLayout);
        textureView.setAdapter(textureAdapter);
        textureView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayView = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlayLayout = new LinearLayoutManager(this.context);
        overlayLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayView.setLayoutManager(overlayLayout);
        overlayView.setAdapter(overlayAdapter);
        overlayView.setItemAnimator(new DefaultItemAnimator());

        // Reapplies the stored indices so a restored state shows its selections once the lists
        // exist.
        textureAdapter.selectItem(effectParameter.selectedTextureIndex);
        overlayAdapter.selectItem(effectParameter.selectedOverlayIndex);
    }

    /**
     * Rebuilds both static paints on every call: a sepia color matrix and a zero-saturation matrix
     * for grayscale.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[] {
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        });
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        grayscalePaint = new Paint();
        cm = new ColorMatrix();
        cm.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    public static Paint sepiaPaint, grayscalePaint;

    public void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    /**
     * The bitmap must be non-null, because its size is read right away.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        sourceWidth = sourceBitmap.getWidth();
        sourceHeight = sourceBitmap.getHeight();
        workingBitmap = null;
    }

    public void setSourceBitmapRecycled(Bitmap bitmap) {
        setSourceBitmap(bitmap);

        // The recycled check avoids recycling the same bitmap twice.
        if (tempBitmap != null && tempBitmap.isRecycled() == false) {
            tempBitmap.recycle();
        }
        tempBitmap = null;
    }

    public void setBitmapListener(BitmapListener bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    public void setForceRender(boolean forceRender) {
        this.forceRender = forceRender;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setUseResourceOverlay(boolean useResourceOverlay) {
        this.useResourceOverlay = useResourceOverlay;
    }

    public boolean isUseResourceOverlay() {
        return useResourceOverlay;
    }

    /**
     * Sets the flag and the drawable together so the next render draws that resource instead of a
     * light item.
     */
    public void setResourceOverlay(boolean useResourceOverlay, int resourceId) {
        this.useResourceOverlay = useResourceOverlay;
        this.resourceOverlayId = resourceId;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /** The editor's name for applyParameter. */
    public void applyTextureOverlay(Parameter parameter) {
        // Does not touch the adapters directly; refreshAll resyncs them from the copied parameter.
        applyParameter(parameter);
    }

    /** The editor's name for applyOverlayPreview. */
    public void applyFilter(int index, Parameter parameter) {
        applyOverlayPreview(index, parameter);
    }

    /** The open list: 0 beauty filters, 1 textures, 2 light overlays (the tab order). */
    public int getCurrentEffect() {
        return tabLayout.getSelectedTabPosition();
    }

    /** Selects item index of a texture (1) or light (2) list, as a tap there does. */
    public void applyEffect(int effect, int index) {
        // Any other effect value changes nothing in effectParameter and only resyncs the lists.
        if (effect == 1) {
            effectParameter.selectedTextureIndex = index;
        } else if (effect == 2) {
            effectParameter.selectedOverlayIndex = index;
        }
        syncAdapters();
    }

    public void applyParameter(Parameter parameter) {
        // effectParameter must already exist, from attachActivity or onActivityCreated, or this
        // throws.
        effectParameter.set(parameter);
        refreshAll();
    }

    /**
     * Starts a render; one asked for while another runs starts when that one ends.
     */
    void refreshAll() {
        // Called before the adapter resync and the render. In the code here onPageShown is empty.
        onPageShown();
        syncAdapters();
        startProcessing();
    }

    /**
     * The null checks allow calls before onActivityCreated has built the adapters.
     */
    void syncAdapters() {
        if (textureAdapter != null) {
            textureAdapter.selectItem(effectParameter.selectedTextureIndex);
        }
        if (overlayAdapter != null) {
            overlayAdapter.selectItem(effectParameter.selectedOverlayIndex);
        }
    }

    /**
     * Clears every selection and resyncs the lists without starting a render.
     */
    void resetAll() {
        effectParameter.reset();
        syncAdapters();
        onPageShown();
    }

    void resetParameter() {
        // Unlike resetAll, this also re-renders, so the preview returns to the plain source.
        effectParameter.reset();
        refreshAll();
    }

    public void onMenuClick(int id) {

        // Every button except cancel first snapshots the current selection, so cancel restores the
        // state from the last click. Example: open the light list with overlay 0, pick overlay 3,
        // press cancel, and overlay 0 is restored and re-rendered. The beauty opacity bar also
        // goes back to full (255).
        if (id != R.id.button_lib_cancel) {
            savedParameter.set(effectParameter);
            beautySeekBar.setProgress(255);
        }
        if (id == R.id.button_light) {
            // The fit/scale control is shown only for light overlays, the one effect it changes.
            styleLayout.setVisibility(View.VISIBLE);
            showPage(2);
            if (overlayAdapter != null) {
                if (overlayAdapter.getSelectedPosition() == 0) {
                    overlayPanel.setVisibility(View.INVISIBLE);
                    beautyPanel.setVisibility(View.INVISIBLE);
                    texturePanel.setVisibility(View.INVISIBLE);
                } else {
                    overlayPanel.setVisibility(View.VISIBLE);
                }
            }

            lightFirstOpen = false;

        } else if (id == R.id.button_texture) {
            styleLayout.setVisibility(View.GONE);
            showPage(3);
            if (textureAdapter != null) {
                if (textureAdapter.getSelectedPosition() == 0) {
                    overlayPanel.setVisibility(View.INVISIBLE);
                    beautyPanel.setVisibility(View.INVISIBLE);
                    texturePanel.setVisibility(View.INVISIBLE);
                } else {
                    texturePanel.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.button_beauty_filter) {
            showBeautyPanel();
        } else if (id == R.id.button_filter_reset) {
            // Re-renders from the source with every index reset, then puts the beauty opacity back
            // at full.
            resetParameter();
            beautySeekBar.setProgress(255);
        } else if (id == R.id.button_lib_cancel) {
            applyPendingChanges();
            // Child 1 of the view switcher hides the editing controls; showPage switches back to
            // child 0.
            viewSwitcher.setDisplayedChild(1);
        } else if (id == R.id.button_lib_ok) {
            viewSwitcher.setDisplayedChild(1);
        } else if (id == R.id.btn_filter_change_style) {
            // The button text names the mode now in use: fitMode true shows "Fit" and false shows
            // "Scale". The change takes effect through the render that follows.
            if (fitMode == true) {
                fitMode = false;
                styleButton.setText("Scale");
            } else {
                fitMode = true;
                styleButton.setText("Fit");
            }
            refreshAll();
        }
    }

    /**
     * Pages map to flipper children as 0 to 0, 1 to 1, 2 to 2, 3 to 3, 5 to 5, and 4 or 6 through
     * 12 all to child 4. Asking for the page already shown returns early, so its animations are
     * left alone. Example: from page 2, showing page 5 takes the prev < 5 branch and slides right
     * to left.
     */
    void showPage(int index) {
        // Reports the page only after setup ends, since initialized is set false at the end of
        // onActivityCreated.
        if (initialized == false && dismissListener != null) {
            dismissListener.onDismiss(index);
        }
        viewSwitcher.setDisplayedChild(0);
        int prev = controlFlipper.getDisplayedChild();
        if (index == 0) {
            updateLabel(0);
            if (prev == 0) return;
            controlFlipper.setInAnimation(inAnimRtl);
            controlFlipper.setOutAnimation(outAnimLtr);
            controlFlipper.setDisplayedChild(0);
        }
        if (index == 1) {
            updateLabel(1);
            if (prev == 1) return;
            if (prev == 0) {
                controlFlipper.setInAnimation(inAnimLtr);
                controlFlipper.setOutAnimation(outAnimRtl);
            } else {
                controlFlipper.setInAnimation(inAnimRtl);
                controlFlipper.setOutAnimation(outAnimLtr);
            }
            controlFlipper.setDisplayedChild(1);
        }
        // Coming from page 0 or 1, this keeps whatever animations the flipper last had.
        if (index == 2) {
            updateLabel(0);
            if (prev == 2) return;
            if (prev > 2) {
                controlFlipper.setInAnimation(inAnimLtr);
                controlFlipper.setOutAnimation(outAnimLtr);
            }
            controlFlipper.setDisplayedChild(2);
        }
        if (index == 3) {
            updateLabel(1);
            if (prev == 3) return;
            if (prev > 3) {
                controlFlipper.setInAnimation(inAnimLtr);
                controlFlipper.setOutAnimation(outAnimLtr);
            } else if (prev < 3) {
                controlFlipper.setInAnimation(inAnimRtl);
                controlFlipper.setOutAnimation(outAnimRtl);
            }
            controlFlipper.setDisplayedChild(3);
        }
        if (index == 5) {
            updateLabel(2);
            if (prev == 5) return;
            if (prev > 5) {
                controlFlipper.setInAnimation(inAnimLtr);
                controlFlipper.setOutAnimation(outAnimLtr);
            } else if (prev < 5) {
                controlFlipper.setInAnimation(inAnimRtl);
                controlFlipper.setOutAnimation(outAnimRtl);
            }
            controlFlipper.setDisplayedChild(5);
        }
        // These indices share child 4. The animation here is always the left-to-right entry.
        if (index == 4 || index == 6 || index == 7 || index == 8 || index == 9 || index == 10 || index == 11 || index == 12) {
            updateLabel(index);
            if (prev == 4) return;
            controlFlipper.setInAnimation(inAnimLtr);
            controlFlipper.setOutAnimation(outAnimRtl);
            controlFlipper.setDisplayedChild(4);

        }
    }

    /**
     * The new alpha only shows after the next render draws the overlay with this paint.
     */
    public void setOverlayAlpha(int alpha) {
        overlayPaint.setAlpha(alpha);
        refreshAll();
    }

    public void setTextureAlpha(int alpha) {
        texturePaint.setAlpha(alpha);
        refreshAll();
    }

    public void setShowNavigation(boolean showNavigation) {
        this.navigationVisible = showNavigation;
    }

    public void setListener(ChangeListener listener) {
    }

    void fireFinishCallback() {
        if (finishCallback != null) {
            finishCallback.onFinish();
        }
    }

    /**
     * Hands a new thumbnail to both lists; either list may still be missing before
     * onActivityCreated.
     */
    public void updateAdapterBitmaps(Bitmap bitmap) {
        if (overlayAdapter != null) {
            overlayAdapter.setThumbnail(bitmap);
        }
        if (textureAdapter != null) {
            textureAdapter.setThumbnail(bitmap);
        }
    }

    /**
     * The adapters' positions override whatever effectParameter held before the render starts.
     */
    void syncSelection() {
        if (textureAdapter != null) {
            effectParameter.selectedTextureIndex = textureAdapter.getSelectedPosition();
        }
        if (overlayAdapter != null) {
            effectParameter.selectedOverlayIndex = overlayAdapter.getSelectedPosition();
        }

        startProcessing();
    }

    /**
     * Beauty filter preview, sent only while both the overlay and texture indices are 0.
     * filterIndex -1 sends the unmodified source; filterIndex 0 or more applies that FilterStore
     * item to workingBitmap, copying the source first when no working buffer exists.
     */
    public void applyOverlayPreview(int filterIndex, Parameter params) {
        // Anything below -1 is ignored, so a caller's -1 offset applied to a nothing-selected
        // position of -1 (giving -2) does nothing.
        if (filterIndex < -1) return;

        // Beauty previews are sent only when no light overlay and no texture is selected, so the
        // two kinds of edit never combine in one preview.
        if (params.selectedOverlayIndex == 0 && params.selectedTextureIndex == 0) {
            if (filterIndex == -1) {
                bitmapListener.onBitmapUpdated(sourceBitmap);
            } else {
                if (workingBitmap != null) {
                    FilterItem filterItem = FilterStore.getFilters(context).get(filterIndex);
                    Bitmap bitmap = filterItem.apply(workingBitmap);
                    this.bitmapListener.onBitmapUpdated(bitmap);
                } else {
                    // Copies the source first, so the filter never writes into sourceBitmap
                    // itself.
                    workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    FilterItem filterItem = FilterStore.getFilters(context).get(filterIndex);
                    Bitmap bitmap = filterItem.apply(workingBitmap);
                    this.bitmapListener.onBitmapUpdated(bitmap);
                }
            }
        }
    }

    /**
     * Only overlay index 2 maps to 2, which draws with no blend xfermode. Every other index,
     * including 0, maps to 1, which is SCREEN.
     */
    static int blendModeFor(int overlayIndex) {
        switch (overlayIndex) {
            case 2:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Blend mode 0 uses OVERLAY, 2 uses a null xfermode (plain source-over), and any other value
     * uses SCREEN. The matrix has no translation, so the overlay is anchored at the top-left
     * corner. Example: a 1000x800 dest and a 500x500 src give scaleX 2 and scaleY 1.6. Fit mode
     * stretches the src to exactly 1000x800. Otherwise the larger scale, 2, makes it 1000x1000,
     * and the bottom 200 rows fall outside dest.
     */
    @SuppressLint("NewApi")
    public void drawOverlay(Bitmap src, Bitmap dest, int blendMode, boolean fitMode) {
        overlayPaint.setFilterBitmap(true);
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        if (blendMode == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        }
        PorterDuffXfermode filterMode = new PorterDuffXfermode(mode);
        if (blendMode == 2) {
            filterMode = null;
        }
        overlayPaint.setXfermode(filterMode);
        Matrix matrix = new Matrix();
        float destWidth = (float) dest.getWidth();
        float destHeight = (float) dest.getHeight();
        float srcWidth = (float) src.getWidth();
        float srcHeight = (float) src.getHeight();
        float scaleX = destWidth / srcWidth;
        float scaleY = destHeight / srcHeight;
        float scale;

        matrix.reset();
        Canvas canvas = new Canvas(dest);
        if (fitMode == true) {
            matrix.postScale(scaleX, scaleY);
        } else {
            scale = Math.max(scaleX, scaleY);
            matrix.postScale(scale, scale);
        }

        canvas.drawBitmap(src, matrix, overlayPaint);
    }

    /**
     * onBitmapUpdated receives beauty and opacity previews. onBitmapReady receives workingBitmap
     * itself after a full render.
     */
    public interface BitmapListener {
        void onBitmapUpdated(Bitmap bitmap);

        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Receives the beauty list position minus one, so the "None" entry arrives as -1.
     */
    public interface IndexListener {
        void onIndexSelected(int index);
    }

    void onPageShown() {
    }

    /**
     * The Handler is bound to the calling thread's Looper, so the list is built on a later pass of
     * that thread's loop, and getView must be non-null by then. Every entry shares the same
     * thumbnail. A "None" item carrying FilterParam(0) is added at the front of the list, and
     * FilterManager is cleared before the entries are added, so repeated calls do not pile up
     * entries.
     */
    public void loadEffectList(final Bitmap thumbnail) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<FilterItem> items = FilterStore.getFilters(context);
                FilterItem filterItem = new FilterItem();
                filterItem.setName("None");
                FilterParam param = new FilterParam(0);
                filterItem.setParam(param);
                items.add(0, filterItem);
                FilterManager.clear();
                if (items.size() > 0) {
                    // Iterates over a copy, so the list FilterStore returned is not walked while
                    // FilterManager.add runs.
                    for (FilterItem item : new ArrayList<>(items)) {
                        FilterEntry entry = new FilterEntry();
                        entry.bitmap = thumbnail;
                        entry.item = item;
                        FilterManager.add(entry);
                    }
                    List<FilterEntry> filterEntries = FilterManager.getEntries(context);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    RecyclerView effectRecyclerView = (RecyclerView) getView().findViewById(R.id.beauty_RecyclerView);
                    effectRecyclerView.setLayoutManager(linearLayoutManager);
                    FilterSelectListener filterSelectListener = new FilterSelectListener() {
                        @Override
                        public void onFilterSelected(FilterEntry filterEntry, FilterItem filterItem, int position) {
                            // Choosing a real filter clears the overlay and texture selections,
                            // because applyOverlayPreview only draws when both are 0.
                            if(position == 0) {
                                beautyPanel.setVisibility(View.INVISIBLE);
                                overlayPanel.setVisibility(View.INVISIBLE);
                                texturePanel.setVisibility(View.INVISIBLE);
                            }else{
                                beautyPanel.setVisibility(View.VISIBLE);
                                effectParameter.selectedOverlayIndex = 0;
                                effectParameter.selectedTextureIndex = 0;
                                textureAdapter.selectItem(effectParameter.selectedTextureIndex);
                                overlayAdapter.selectItem(effectParameter.selectedOverlayIndex);
                            }
                            beautySeekBar.setProgress(255);
                            // A fresh copy for each selection makes filters replace one another
                            // instead of stacking on the previous result.
                            workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

                            bitmapListener.onBitmapUpdated(filterItem.apply(workingBitmap));
                            if (indexListener != null) {
                                indexListener.onIndexSelected(position - 1);
                            }
                        }
                    };
                    beautyAdapter = new filteradapter.FilterAdapter(filterEntries, context, filterSelectListener);
                    effectRecyclerView.setAdapter(beautyAdapter);
                    effectRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    if (beautyAdapter != null) {
                        beautyAdapter.setSelectedPosition(beautyAdapter.getSelectedPosition());
                        // The -1 maps the "None" entry at position 0 to -1, which sends the plain
                        // source, and a position of -1 to -2, which is ignored.
                        applyOverlayPreview(beautyAdapter.getSelectedPosition() - 1, effectParameter);
                    }
                    beautyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void startProcessing() {
        // Only start a new task when none is running; otherwise run once more when it ends.
        renderPending = processTask != null && processTask.getStatus() == MyAsyncTask.Status.RUNNING;
        if (!renderPending) {
            processTask = new ApplyEffectTask();

            try {
                // Runs only when no task was running; a task still running picks up the request
                // through renderPending.
                processTask.execute();
            } catch (Exception e) {

            }
        }
    }

    /**
     * One full render pass; it writes into the fragment's workingBitmap and reads its
     * effectParameter, paints and fitMode.
     */
    class ApplyEffectTask extends MyAsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            processing = true;
        }

        /**
         * Every run starts from the source again. The first run makes a mutable ARGB_8888 copy;
         * later runs redraw the source over the same buffer, so effects never stack across
         * renders. Work goes on only while isAdded() is true or forceRender is set. The check repeats
         * after the copy, so a render can stop before any blending.
         */
        @Override
        public Void doInBackground(Void... voids) {
            if (!isAdded() && !forceRender) {
                processing = false;
                return null;
            }
            if (workingBitmap == null) {
                workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                Canvas cv = new Canvas(workingBitmap);
                cv.drawBitmap(sourceBitmap, 0, 0, new Paint());
            }

            if (!isAdded() && !forceRender) {
                cancel(true);
                processing = false;
                return null;
            }

            applyOverlays(workingBitmap);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // A render asked for during this pass makes this result stale, so the pass is rerun
            // and only the last one is delivered.
            processing = false;
            if (renderPending) {
                startProcessing();
                return;
            }
            // Skipped when the fragment left its activity and the render was not forced.
            if (!isAdded() && !forceRender) return;
            bitmapListener.onBitmapReady(workingBitmap);
        }

        /**
         * The overlay is drawn first and the texture second, so the texture blends over the
         * overlay result. A null overlay bitmap, from index 0, an index out of range, or the
         * pattern-frame resource, skips the overlay step only.
         */
        void applyOverlays(Bitmap bitmap) {
            Bitmap srcBitmap = null;
            if (useResourceOverlay) {
                srcBitmap = loadResourceBitmap(resourceOverlayId);
            } else {
                srcBitmap = loadOverlayBitmap(effectParameter.selectedOverlayIndex);
            }
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                // Above GINGERBREAD_MR1 the overlay is always drawn with the blend mode for the
                // selected light index.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    drawOverlay(srcBitmap, bitmap, blendModeFor(effectParameter.selectedOverlayIndex), fitMode);
                } else {
                    if (blendModeFor(overlayAdapter.getSelectedPosition()) != 0) {
                        drawOverlay(srcBitmap, bitmap, blendModeFor(effectParameter.selectedOverlayIndex), fitMode);
                    }
                }
            }
            // applyTexture returns at once for texture index 0, leaving the overlay result as it
            // is.
            applyTexture(bitmap, effectParameter.selectedTextureIndex, false);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
        }
    }

    /**
     * BlendConfig.blendModes picks the mode: multiplyMode gives MULTIPLY; overlayMode gives
     * OVERLAY above GINGERBREAD_MR1 and MULTIPLY at or below it; anything else gives SCREEN. The
     * texture is always stretched on each axis to src and ignores fitMode. Example: a 1200x900 src
     * with a texture decoded at 600x600 gives scales of 2 and 1.5.
     */
    @SuppressLint("NewApi")
    public void applyTexture(Bitmap src, int textureIndex, boolean fullSize) {
        if (textureIndex == 0) return;
        if (!isAdded() && !forceRender) return;

        Bitmap textureBitmap;

        PorterDuff.Mode blendMode = PorterDuff.Mode.SCREEN;
        if (BlendConfig.blendModes[textureIndex] == BlendConfig.multiplyMode) {
            blendMode = PorterDuff.Mode.MULTIPLY;
        } else if (BlendConfig.blendModes[textureIndex] == BlendConfig.overlayMode && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            blendMode = PorterDuff.Mode.OVERLAY;
        } else if (BlendConfig.blendModes[textureIndex] == BlendConfig.overlayMode && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            blendMode = PorterDuff.Mode.MULTIPLY;
        }

        PorterDuffXfermode filterMode = new PorterDuffXfermode(blendMode);

        this.texturePaint.setXfermode(filterMode);

        Matrix matrix = new Matrix();
        float scaleX;
        float scaleY;
        if (fullSize) {
            textureBitmap = BitmapFactory.decodeResource(activity.getResources(),
                    BlendConfig.filterImages[textureIndex]);
        } else {
            BitmapFactory.Options op = new BitmapFactory.Options();
            // Below about 10.24 million units of available memory, inSampleSize 2 decodes at half
            // width and half height.
            if (BlendConfig.availableMemory() > 1.024E7) {
                op.inSampleSize = 1;
            } else {
                op.inSampleSize = 2;
            }
            textureBitmap = BitmapFactory.decodeResource(activity.getResources(),
                    BlendConfig.filterImages[textureIndex], op);
        }

        scaleX = src.getWidth() / (float) textureBitmap.getWidth();
        scaleY = src.getHeight() / (float) textureBitmap.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(src);
        matrix.postScale(scaleX, scaleY);
        canvas.drawBitmap(textureBitmap, matrix, this.texturePaint);
        // The decoded texture is only needed for this one draw and is released straight after it.
        if (src != textureBitmap) {
            textureBitmap.recycle();
        }
    }

    /**
     * Negative indices give "Effect". Page 3 uses the texture button, pages 2 and 5 use the light
     * button, and any other index is used directly as the button index. menuButtons must already
     * have been filled by updateLabel.
     */
    public String tabTitle(int index) {
        if (index < 0) {
            return "Effect";
        }
        int btnIndex = index;
        if (index == 3) {
            btnIndex = 1;
        } else if (index == 2) {
            btnIndex = 0;
        } else if (index == 5) {
            btnIndex = 0;
        }
        return menuButtons[btnIndex].getText().toString();
    }

    Bitmap loadResourceBitmap(int resourceId) {
        // This frame resource yields no bitmap, so choosing it draws no overlay at all.
        if (resourceId == R.drawable.uno_pattern_frame) {
            return null;
        }

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (BlendConfig.availableMemory() > 1.024E7) {
            op.inSampleSize = 1;
        } else {
            op.inSampleSize = 2;
        }
        Bitmap resourceBitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId, op);
        // The decoder may ignore inPreferredConfig. In that case an ARGB_8888 copy replaces the
        // decoded bitmap, and the original is recycled when the copy is a separate object.
        if (resourceBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap temp = resourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (temp != resourceBitmap) {
                resourceBitmap.recycle();
            }
            resourceBitmap = temp;
        }

        int rw = resourceBitmap.getWidth();
        int rh = resourceBitmap.getHeight();
        // Rotate the frame when its orientation differs from the source.
        if (sourceHeight > sourceWidth && rh < rw || sourceHeight < sourceWidth && rh > rw) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap temp = Bitmap.createBitmap(resourceBitmap, 0, 0, resourceBitmap.getWidth(),
                    resourceBitmap.getHeight(), matrix, true);
            if (temp != resourceBitmap) {
                resourceBitmap.recycle();
            }
            resourceBitmap = temp;
        }
        return resourceBitmap;
    }

    /**
     * Index 0 and indices outside BlendConfig.textureImages return null, which means no light
     * overlay. Decoded bitmaps go through the same ARGB_8888 conversion and orientation rotation
     * as loadResourceBitmap.
     */
    Bitmap loadOverlayBitmap(int effectIndex) {
        Bitmap overlayBitmap = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (BlendConfig.availableMemory() > 1.024E7) {
            op.inSampleSize = 1;
        } else {
            op.inSampleSize = 2;
        }

        if (effectIndex > 0 && effectIndex < BlendConfig.textureImages.length) {
            overlayBitmap = BitmapFactory.decodeResource(activity.getResources(),
                    BlendConfig.textureImages[effectIndex], op);
            if (overlayBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap temp = overlayBitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (temp != overlayBitmap) {
                    overlayBitmap.recycle();
                }
                overlayBitmap = temp;
            }

            int rw = overlayBitmap.getWidth();
            int rh = overlayBitmap.getHeight();
            if (sourceHeight > sourceWidth && rh < rw || sourceHeight < sourceWidth && rh > rw) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap temp = Bitmap.createBitmap(overlayBitmap, 0, 0, overlayBitmap.getWidth(),
                        overlayBitmap.getHeight(), matrix, true);
                if (temp != overlayBitmap) {
                    overlayBitmap.recycle();
                }
                overlayBitmap = temp;
            }
        }
        return overlayBitmap;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Creates a fresh parameter so the public apply methods work before onActivityCreated. That
     * method keeps this object only when there is neither saved state nor arguments.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        context = activity;
        effectParameter = new Parameter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setLibraryMode(boolean library) {
        // A static flag shared by every instance. When true, the freeCount limit on taps is
        // lifted.
        BlendConfig.libraryMode = library;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloads the static config only when asked to, before any view or adapter is built.
        if (pendingResourceLoad) {
            BlendConfig.loadConfig(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable(getString(R.string.effect_parameter_bundle_name),
                effectParameter);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getResources().getDimension(R.dimen.thumb_save_size);
        View view = inflater.inflate(R.layout.uhorizontal_fragment_filter, container, false);
        LinearLayout navigationContainer = (LinearLayout) view.findViewById(R.id.ll_fragment_effect_navigation);
        if (navigationVisible) {
            navigationContainer.setVisibility(View.VISIBLE);
        } else {
            navigationContainer.setVisibility(View.GONE);
        }
        styleButton = (Button) view.findViewById(R.id.btn_filter_change_style);
        styleButton.setOnClickListener(v -> onMenuClick(R.id.btn_filter_change_style));
        styleLayout = (RelativeLayout) view.findViewById(R.id.rlt_filter_change_style);
        tabLayout = view.findViewById(R.id.tabLayoutFilter);
        AppUtils.setupTabLayout(tabLayout, context);

        setupTabs(tabLayout);
        resetContainer = (LinearLayout) view.findViewById(R.id.btn_toggle_reset);
        resetContainer.setOnClickListener(this::onResetClick);

        overlaySeekBar = (SeekBar) view.findViewById(R.id.skb_filter_transparent);
        beautySeekBar = (SeekBar) view.findViewById(R.id.beauty_filter_transparent);
        textureSeekBar = (SeekBar) view.findViewById(R.id.texture_filter_transparent);
        overlayPanel = (LinearLayout) view.findViewById(R.id.llOverlay);
        beautyPanel = (LinearLayout) view.findViewById(R.id.llBeauty);
        texturePanel = (LinearLayout) view.findViewById(R.id.llTexture);

        AppUtils.initSeekBar(activity, overlaySeekBar);
        overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Mid-drag changes re-render at most once per 350 ms. Example: a drag starting at
                // 0 ms ignores a change at 200 ms and applies one at 360 ms, and releasing the bar
                // always applies the final value.
                if (System.currentTimeMillis() - lastSeekTime > 350) {
                    lastSeekTime = System.currentTimeMillis();
                    int alpha = seekBar.getProgress();
                    setOverlayAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stamping the time at touch-down makes the first change inside the window wait.
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int alpha = seekBar.getProgress();
                setOverlayAlpha(alpha);
            }
        });

        if (fitMode == true) {
            styleButton.setText("Fit");
        } else {
            styleButton.setText("Scale");
        }

        AppUtils.initSeekBar(activity, textureSeekBar);
        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The texture bar uses a 400 ms window but shares lastSeekTime with the other
                // bars.
                if (System.currentTimeMillis() - lastSeekTime > 400) {
                    lastSeekTime = System.currentTimeMillis();
                    int alpha = seekBar.getProgress();
                    setTextureAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int alpha = seekBar.getProgress();
                setTextureAlpha(alpha);
            }
        });


        AppUtils.initSeekBar(activity, beautySeekBar);
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // No re-render happens here: opacity is applied to a copy of the current working
                // bitmap, and nothing is shown while a new source has none yet.
                if (workingBitmap != null && System.currentTimeMillis() - lastSeekTime > 350) {
                    lastSeekTime = System.currentTimeMillis();
                    bitmapListener.onBitmapUpdated(applyAlpha(workingBitmap, progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (workingBitmap != null) {
                    bitmapListener.onBitmapUpdated(applyAlpha(workingBitmap, seekBar.getProgress()));
                }
            }
        });

        // All opacity panels stay hidden until a list item other than position 0 is selected.
        overlayPanel.setVisibility(View.INVISIBLE);
        beautyPanel.setVisibility(View.INVISIBLE);
        texturePanel.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Returns a new bitmap and leaves the input untouched. It starts fully transparent, so each
     * pixel's alpha is scaled by alpha/255. For example, 255 keeps full opacity and 128 gives
     * about half.
     */
    public Bitmap applyAlpha(Bitmap bitmap, int alpha) {
        Bitmap alphaBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(alphaBitmap);
        canvas.drawARGB(0, 0, 0, 0);

        final Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return alphaBitmap;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved state wins over arguments; if neither holds a parameter, a new one is made
            // below.
            effectParameter = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        } else {
            if (getArguments() != null) {
                effectParameter = getArguments().getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        }

        if (effectParameter == null) {
            effectParameter = new Parameter();
        }

        context = getActivity();
        activity = getActivity();

        initPaints();
        initAdapters();

        viewSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
        controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);
        inAnimRtl = AnimationUtils.loadAnimation(activity, R.anim.uslide_right_to_left_for_start);
        outAnimRtl = AnimationUtils.loadAnimation(activity, R.anim.uslide_right_to_left_for_exit);
        inAnimLtr = AnimationUtils.loadAnimation(activity, R.anim.uslide_left_to_right_for_start);
        outAnimLtr = AnimationUtils.loadAnimation(activity, R.anim.uslide_left_to_right_for_exit);
        labelView = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);

        showPage(defaultPage);
        // showPage sets the switcher to the controls, so this switches it straight back to child
        // 1.
        viewSwitcher.setDisplayedChild(1);
        updateLabel(defaultPage);

        if (loadCallback != null) {
            loadCallback.onLoad();
        }

        if (readyCallback != null) {
            readyCallback.onReady();
        }

        // The beauty list ends up as the initial page, shown before initialized turns false, so it
        // is not reported to dismissListener.
        showBeautyPanel();

        initialized = false;
    }
}
