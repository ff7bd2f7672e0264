/*
 * Runs a blur editor screen: the bitmap given through setSourceBitmap is shown in a
 * BlurEditorView, and three thumbnail buttons switch it between focal (mode 0), motion (mode 1)
 * and radial (mode 2) blur, each with its own panel of seek bars. onCreateView binds the layout
 * views, wires the listeners, builds the editor view, queues thumbnail rendering and then pushes
 * default slider values into the editor. Each seek bar maps its progress, treated as 0–100,
 * linearly onto an editor parameter, and all bars share one lastChange timestamp that throttles
 * live updates during a drag; the exact value is applied when the touch ends. Save hands the
 * editor's bitmap to the listener, back asks the listener to close, and the eraser button hands
 * both bitmaps to the host activity.
 */
package ui.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;

import beauty.picshop.filters.selfie.R;
import filters.selfie.sweet.snap.live.face.http.fragment.di.BlurEditorView;
import filters.selfie.sweet.snap.live.face.server.frames.datasource.FrameEditorActivity;

import editor.EditorHost;
import matrix.MatrixUtils;

/**
 * setSourceBitmap must be called before the view is created, because onCreateView builds the
 * editor and the thumbnails from bitmap. setListener must be called before save or back is used.
 */
public class FocalBlurFragment extends Fragment {
    // Shared by all seek bars to throttle live preview updates
    private long lastChange = 0L;
    /**
     * One seek bar per adjustable parameter, spread over the focal, motion and radial panels; each
     * one drives a single editor setter.
     */
    SeekBar DistanceFocal, radialSeekBar, seekBarMotion, seekBarMotionFade, seekBarMotionAngle, fadeFocal, fadeRadial, hardnessFocal, sizeFocal;
    BlurEditorView editorView;
    /**
     * Labels that echo each seek bar's raw progress, not the mapped value sent to the editor.
     */
    TextView textValuehardnessFocal, textValuefadeRadial, textValueDistanceFocal, textValuesizeFocal, textValueseekBarMotionAngle, textValueseekBarMotionFade, textValueseekBarRadial, textValueFade, textValueseekBarMotion;

    ImageButton btnBack, btnSave, btnEraser;

    RelativeLayout layout;
    /**
     * The imv views are mode buttons showing blurred thumbnails; the mask views overlay them, and
     * exactly one mask is left visible to mark the selected mode.
     */
    RoundedImageView imvFocal, imvMotion, imvRadius, maskFocal, maskRadial, maskMotion;
    EditorHost.EditorResultListener listener;

    /**
     * Slider panels, one per mode; at most one is visible at a time.
     */
    LinearLayout optionFocal, optionMotion, optionRadial;
    Handler handler;

    /**
     * Full-size source that the editor and the thumbnails both start from.
     */
    Bitmap bitmap;

    private void setupEditorView() {
        // The main editor works on the full-size bitmap, so bitmap must already be set here.
        editorView = new BlurEditorView(getContext(), bitmap, bitmap.getWidth(), bitmap.getHeight());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Leave 156dp for the controls below the image
        int maxHeight = (int) (displayMetrics.heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156.0f, getResources().getDisplayMetrics()));
        // The matrix fits the bitmap inside the screen width and maxHeight, and the editor uses it
        // to place the image on screen.
        Matrix matrix = MatrixUtils.createFitMatrix(bitmap, displayMetrics.widthPixels, maxHeight);
        editorView.setMatrixSetup(matrix);
        layout.addView(editorView);
    }

    private void hideOptions() {
        // INVISIBLE, not GONE, so the panels keep their layout space.
        optionFocal.setVisibility(View.INVISIBLE);
        optionMotion.setVisibility(View.INVISIBLE);
        optionRadial.setVisibility(View.INVISIBLE);
    }

    /**
     * The host activity must be FrameEditorActivity or the cast throws. It receives the unedited
     * source together with the editor's current result.
     */
    private void onEraserClick(View view) {
        ((FrameEditorActivity) getActivity()).showBlurFragment("effect", bitmap, editorView.getBitmap());
    }

    private void onBackClick(View view) {
        handleBackPressed();
    }

    private void onSaveClick(View view) {
        // Throws if setListener was never called, since listener is read without a check.
        this.listener.onResult(this.editorView.getBitmap());
    }

    private void onFocalClick(View view) {
        hideMasks();
        // Tapping a mode toggles its panel: if the panel is hidden it becomes the only one shown,
        // and if it is shown every panel is hidden. The mask and the editor mode are set in both
        // cases, so a second tap hides the sliders but keeps focal selected.
        if (optionFocal.getVisibility() == View.INVISIBLE) {
            hideOptions();
            optionFocal.setVisibility(View.VISIBLE);
        } else {
            hideOptions();
        }
        // Mode 0 is focal; the radial handler uses 2 and the motion handler uses 1.
        editorView.setModeView(0);
        maskFocal.setVisibility(View.VISIBLE);
    }

    private void onRadialClick(View view) {
        hideMasks();
        // Same toggle as the focal handler, applied to the radial panel.
        if (optionRadial.getVisibility() == View.INVISIBLE) {
            hideOptions();
            optionRadial.setVisibility(View.VISIBLE);
        } else {
            hideOptions();
        }
        editorView.setModeView(2);
        maskRadial.setVisibility(View.VISIBLE);
    }

    private void onMotionClick(View view) {
        hideMasks();
        // Same toggle again for the motion panel. Setting the mask before the mode here, the
        // reverse of the other two handlers, changes nothing visible.
        if (optionMotion.getVisibility() == View.INVISIBLE) {
            hideOptions();
            optionMotion.setVisibility(View.VISIBLE);
        } else {
            hideOptions();
        }
        maskMotion.setVisibility(View.VISIBLE);
        editorView.setModeView(1);
    }

    public static FocalBlurFragment newInstance() {
        return new FocalBlurFragment();
    }

    private void setupListeners() {
        btnEraser.setOnClickListener(view -> FocalBlurFragment.this.onEraserClick(view));
        btnBack.setOnClickListener(view -> FocalBlurFragment.this.onBackClick(view));
        btnSave.setOnClickListener(view -> FocalBlurFragment.this.onSaveClick(view));
        imvFocal.setOnClickListener(view -> FocalBlurFragment.this.onFocalClick(view));
        imvRadius.setOnClickListener(view -> FocalBlurFragment.this.onRadialClick(view));
        imvMotion.setOnClickListener(view -> FocalBlurFragment.this.onMotionClick(view));
        fadeFocal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                FocalBlurFragment.this.textValueFade.setText(i + "");
                // The editor is updated only when more than 250 ms have passed since the last
                // update from any bar, and only for user drags (z true). Progress set from code
                // refreshes the label only. Example: a touch starts at 0 ms and ticks arrive at
                // 100, 300 and 400 ms; the 100 ms tick is skipped, 300 is applied and 400 is
                // skipped.
                if (System.currentTimeMillis() - FocalBlurFragment.this.lastChange > 250) {
                    FocalBlurFragment.this.lastChange = System.currentTimeMillis();
                    if (z) {
                        FocalBlurFragment.this.editorView.setFadeFocal(FocalBlurFragment.this.progressToRange(i, 0.0f, 255.0f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag restarts the shared timer, so no bar sends live updates during
                // the first 250 ms of a drag.
                FocalBlurFragment.this.lastChange = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Applied on every release, so the editor ends on the exact final value whatever
                // the throttle skipped.
                FocalBlurFragment.this.editorView.setFadeFocal(FocalBlurFragment.this.progressToRange(progress, 0.0f, 255.0f));
                FocalBlurFragment.this.textValueFade.setText(progress + "");
            }
        });
        fadeRadial.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                FocalBlurFragment.this.textValuefadeRadial.setText(i + "");
                if (System.currentTimeMillis() - FocalBlurFragment.this.lastChange > 250) {
                    FocalBlurFragment.this.lastChange = System.currentTimeMillis();
                    if (z) {
                        // Uses the same setFadeFocal call and 0–255 range as the focal fade bar.
                        // Example: 70 gives 178.5.
                        FocalBlurFragment.this.editorView.setFadeFocal(FocalBlurFragment.this.progressToRange(i, 0.0f, 255.0f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FocalBlurFragment.this.lastChange = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FocalBlurFragment.this.editorView.setFadeFocal(FocalBlurFragment.this.progressToRange(progress, 0.0f, 255.0f));
                FocalBlurFragment.this.textValuefadeRadial.setText(progress + "");
            }
        });
        sizeFocal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                FocalBlurFragment.this.textValuesizeFocal.setText(i + "");
                if (System.currentTimeMillis() - FocalBlurFragment.this.lastChange > 250) {
                    FocalBlurFragment.this.lastChange = System.currentTimeMillis();
                    if (z) {
                        // The minimum is 1, so progress 0 still gives a size of 1 rather than 0.
                        FocalBlurFragment.this.editorView.setSizeFocal(FocalBlurFragment.this.progressToRange(i, 1.0f, 300.0f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FocalBlurFragment.this.lastChange = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FocalBlurFragment.this.editorView.setSizeFocal(FocalBlurFragment.this.progressToRange(progress, 1.0f, 300.0f));
                FocalBlurFragment.this.textValuesizeFocal.setText(progress + "");
            }
        });
        hardnessFocal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                FocalBlurFragment.this.textValuehardnessFocal.setText(i + "");
                if (System.currentTimeMillis() - FocalBlurFragment.this.lastChange > 250) {
                    FocalBlurFragment.this.lastChange = System.currentTimeMillis();
                    if (z) {
                        // A 0..100 range maps progress one to one, so 25 gives 25.
                        FocalBlurFragment.this.editorView.setHardness(FocalBlurFragment.this.progressToRange(i, 0.0f, 100.0f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FocalBlurFragment.this.lastChange = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FocalBlurFragment.this.editorView.setHardness(FocalBlurFragment.this.progressToRange(seekBar.getProgress(), 0.0f, 100.0f));
                FocalBlurFragment.this.textValuehardnessFocal.setText(seekBar.getProgress() + "");
            }
        });
        DistanceFocal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                FocalBlurFragment.this.textValueDistanceFocal.setText(i + "");
                if (System.currentTimeMillis() - FocalBlurFragment.this.lastChange > 250) {
                    FocalBlurFragment.this.lastChange = System.currentTimeMillis();
                    if (z) {
                        // The range tops out at 0.002, so 25 gives 0.0005 and 100 gives 0.002.
                        FocalBlurFragment.this.editorView.setBlurFocal(FocalBlurFragment.this.progressToRange(i, 0.0f, 0.002f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FocalBlurFragment.this.lastChange = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FocalBlurFragment.this.editorView.setBlurFocal(FocalBlurFragment.this.progressToRange(progress, 0.0f, 0.002f));
                FocalBlurFragment.this.textValueDistanceFocal.setText(progress + "");
            }
        });
        seekBarMotionFade.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                FocalBlurFragment.this.textValueseekBarMotionFade.setText(i + "");
                if (System.currentTimeMillis() - FocalBlurFragment.this.lastChange > 250) {
                    FocalBlurFragment.this.lastChange = System.currentTimeMillis();
                    // This bar has no fromUser check, so any setProgress from code that fires the
                    // listener can also reach setFadeFocal once the throttle allows.
                    FocalBlurFragment.this.editorView.setFadeFocal(FocalBlurFragment.this.progressToRange(i, 0.0f, 255.0f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FocalBlurFragment.this.lastChange = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release updates the editor only; the label was already set in onProgressChanged.
                FocalBlurFragment.this.editorView.setFadeFocal(FocalBlurFragment.this.progressToRange(seekBar.getProgress(), 0.0f, 255.0f));
            }
        });
        seekBarMotion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                FocalBlurFragment.this.textValueseekBarMotion.setText(i + "");
                if (System.currentTimeMillis() - FocalBlurFragment.this.lastChange > 250) {
                    FocalBlurFragment.this.lastChange = System.currentTimeMillis();
                    if (z) {
                        // Passes both the 0–1 fraction and the raw progress. At 25 these are 0.25
                        // and 25.
                        FocalBlurFragment.this.editorView.setMotionFocal(FocalBlurFragment.this.progressToFraction(i, 0.0f, 1.0f), i);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FocalBlurFragment.this.lastChange = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FocalBlurFragment.this.editorView.setMotionFocal(FocalBlurFragment.this.progressToFraction(progress, 0.0f, 1.0f), progress);
                FocalBlurFragment.this.textValueseekBarMotion.setText(progress + "");
            }
        });
        radialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                FocalBlurFragment.this.textValueseekBarRadial.setText(i + "");
                if (System.currentTimeMillis() - FocalBlurFragment.this.lastChange > 250) {
                    FocalBlurFragment.this.lastChange = System.currentTimeMillis();
                    if (z) {
                        // Example: progress 50 maps to 0.05, and 100 maps to the top of the range,
                        // 0.1.
                        FocalBlurFragment.this.editorView.setValueBlurRadius(FocalBlurFragment.this.progressToRange(i, 0.0f, 0.1f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FocalBlurFragment.this.lastChange = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FocalBlurFragment.this.editorView.setValueBlurRadius(FocalBlurFragment.this.progressToRange(progress, 0.0f, 0.1f));
                FocalBlurFragment.this.textValueseekBarRadial.setText(progress + "");
            }
        });
        setupAngleListener();
    }

    private void setupAngleListener() {
        seekBarMotionAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                textValueseekBarMotionAngle.setText(i + "");
                if (System.currentTimeMillis() - FocalBlurFragment.this.lastChange > 250) {
                    FocalBlurFragment.this.lastChange = System.currentTimeMillis();
                    if (z) {
                        // The upper bound is read from the editor on every update, so the same
                        // progress maps to a different angle if the motion distance changes.
                        // Example: a distance of 40 makes the range 0..20, and progress 50 then
                        // gives 10.
                        editorView.setAngleMotion(FocalBlurFragment.this.progressToRange(i, 0.0f, editorView.getDistanceMotion() / 2.0f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FocalBlurFragment.this.lastChange = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FocalBlurFragment.this.editorView.setAngleMotion(FocalBlurFragment.this.progressToRange(progress, 0.0f, editorView.getDistanceMotion() / 2.0f));
                FocalBlurFragment.this.textValueseekBarMotionAngle.setText(progress + "");
            }
        });
    }

    private void loadPreviews() {
        // The work is posted rather than run inline, so the thumbnails render on the handler's
        // thread after the current message, and therefore onCreateView, has finished.
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                // Render small thumbnails of each blur mode
                // Thumbnails use a quarter-size copy without filtering. A source smaller than 4 px
                // on a side gives a zero dimension, and createScaledBitmap throws on that.
                Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, false);
                BlurEditorView blurEditorView = new BlurEditorView(FocalBlurFragment.this.getContext(), thumbnail, thumbnail.getWidth(), thumbnail.getHeight());
                // An identity matrix draws the thumbnail at its own size, unlike the fit matrix of
                // the main editor.
                blurEditorView.setMatrixSetup(new Matrix());
                // One view is reused for all three modes. Each step switches mode, sets the mid
                // value 50, invalidates and reads back the bitmap before moving on, so these steps
                // must stay in this order.
                blurEditorView.setModeView(0);
                blurEditorView.setBlurFocal(FocalBlurFragment.this.progressToRange(50, 0.0f, 0.002f));
                blurEditorView.invalidate();
                FocalBlurFragment.this.imvFocal.setImageBitmap(blurEditorView.getBitmap());
                blurEditorView.setModeView(1);
                blurEditorView.setMotionFocal(FocalBlurFragment.this.progressToFraction(50, 0.0f, 1.0f), 50);
                blurEditorView.invalidate();
                FocalBlurFragment.this.imvMotion.setImageBitmap(blurEditorView.getBitmap());
                blurEditorView.setModeView(2);
                blurEditorView.setValueBlurRadius(FocalBlurFragment.this.progressToRange(50, 0.0f, 0.1f));
                blurEditorView.invalidate();
                FocalBlurFragment.this.imvRadius.setImageBitmap(blurEditorView.getBitmap());
            }
        });
        // These lines run right away, before the posted thumbnails, and mark focal as the selected
        // mode from the start.
        hideMasks();
        maskFocal.setVisibility(View.VISIBLE);
    }

    private void hideMasks() {
        maskFocal.setVisibility(View.INVISIBLE);
        maskRadial.setVisibility(View.INVISIBLE);
        maskMotion.setVisibility(View.INVISIBLE);
    }

    private void resetValues() {
        // Each bar's progress is set and the matching value is also pushed to the editor directly,
        // because code-driven setProgress fails the fromUser checks in most listeners. The labels
        // are set by hand too, which covers a setProgress that changes nothing and so fires no
        // callback.
        seekBarMotion.setProgress(25);
        editorView.setMotionFocal(progressToFraction(25, 0.0f, 1.0f), 25);
        textValueseekBarMotion.setText("25");
        // The motion fade and radial fade bars get no direct editor call here. The focal fade call
        // below sends setFadeFocal(178.5), the value either of those bars would send at 70.
        seekBarMotionFade.setProgress(70);
        textValueseekBarMotionFade.setText("70");
        seekBarMotionAngle.setProgress(0);
        // Progress 0 gives the range minimum, 0, whatever the current motion distance is.
        editorView.setAngleMotion(progressToRange(0, 0.0f, editorView.getDistanceMotion() / 2.0f));
        textValueseekBarMotionAngle.setText("0");
        radialSeekBar.setProgress(50);
        // 50 maps to 0.05, the same mid value the radial thumbnail uses.
        editorView.setValueBlurRadius(progressToRange(50, 0.0f, 0.1f));
        textValueseekBarRadial.setText("50");
        fadeRadial.setProgress(70);
        textValuefadeRadial.setText("70");
        DistanceFocal.setProgress(25);
        // 25 on 0..0.002 gives 0.0005.
        editorView.setBlurFocal(progressToRange(25, 0.0f, 0.002f));
        textValueDistanceFocal.setText("25");
        fadeFocal.setProgress(70);
        editorView.setFadeFocal(progressToRange(70, 0.0f, 255.0f));
        textValueFade.setText("70");
        sizeFocal.setProgress(25);
        editorView.setSizeFocal(progressToRange(25, 1.0f, 300.0f));
        textValuesizeFocal.setText("25");
        hardnessFocal.setProgress(25);
        editorView.setHardness(progressToRange(25, 0.0f, 100.0f));
        textValuehardnessFocal.setText("25");
    }

    public void handleBackPressed() {
        // Public so the host can route its own back handling here. Like save, it needs the
        // listener to be set.
        this.listener.onClose(true);
    }

    public void setSourceBitmap(Bitmap source) {
        // Must run before onCreateView, which reads bitmap right away.
        this.bitmap = Bitmap.createScaledBitmap(source, source.getWidth(), source.getHeight(), false);
    }

    public void setListener(EditorHost.EditorResultListener editorResultListener) {
        this.listener = editorResultListener;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The container must be non-null, since its context is used to inflate the layout.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ueffect_fragment, viewGroup, false);
        layout = inflate.findViewById(R.id.layout);
        DistanceFocal = inflate.findViewById(R.id.DistanceFocal);
        fadeFocal = inflate.findViewById(R.id.fadeFocal);
        sizeFocal = inflate.findViewById(R.id.sizeFocal);
        hardnessFocal = inflate.findViewById(R.id.hardnessFocal);
        seekBarMotion = inflate.findViewById(R.id.seekBarMotion);
        seekBarMotionFade = inflate.findViewById(R.id.seekBarMotionFade);
        seekBarMotionAngle = inflate.findViewById(R.id.seekBarMotionAngle);
        radialSeekBar = inflate.findViewById(R.id.seekBarRadial);
        fadeRadial = inflate.findViewById(R.id.fadeRadial);
        imvFocal = inflate.findViewById(R.id.imvFocal);
        imvMotion = inflate.findViewById(R.id.imvMotion);
        imvRadius = inflate.findViewById(R.id.imvRadius);
        maskFocal = inflate.findViewById(R.id.maskFocal);
        maskMotion = inflate.findViewById(R.id.maskMotion);
        maskRadial = inflate.findViewById(R.id.maskRadial);
        optionFocal = inflate.findViewById(R.id.optionFocal);
        optionMotion = inflate.findViewById(R.id.optionMotion);
        optionRadial = inflate.findViewById(R.id.optionRadial);
        textValueDistanceFocal = inflate.findViewById(R.id.textValueDistanceFocal);
        textValuesizeFocal = inflate.findViewById(R.id.textValuesizeFocal);
        textValuehardnessFocal = inflate.findViewById(R.id.textValuehardnessFocal);
        textValueFade = inflate.findViewById(R.id.textValueFade);
        textValueseekBarMotion = inflate.findViewById(R.id.textValueseekBarMotion);
        textValueseekBarMotionAngle = inflate.findViewById(R.id.textValueseekBarMotionAngle);
        textValueseekBarMotionFade = inflate.findViewById(R.id.textValueseekBarMotionFade);
        textValueseekBarRadial = inflate.findViewById(R.id.textValueseekBarRadial);
        textValuefadeRadial = inflate.findViewById(R.id.textValuefadeRadial);
        btnBack = inflate.findViewById(R.id.btnBack);
        btnSave = inflate.findViewById(R.id.btnSave);
        btnEraser = inflate.findViewById(R.id.btnEraser);
        // The no-argument Handler binds to the looper of the calling thread, the main thread here,
        // and loadPreviews posts to it.
        handler = new Handler();
        // Listeners are attached before resetValues so its setProgress calls reach them.
        // setupEditorView must run before resetValues, which calls editorView directly.
        setupListeners();
        setupEditorView();
        loadPreviews();
        resetValues();
        return inflate;
    }

    /**
     * Linear map of a 0–100 progress onto [min, max], with no clamping. For example, 25 on 1..300
     * gives 25 * 299 / 100 + 1 = 75.75, and 70 on 0..255 gives 178.5. Progress outside 0–100 maps
     * outside the range.
     */
    public float progressToRange(int progress, float min, float max) {
        return (((float) progress) * (max - min)) / 100.0f + min;
    }

    public float progressToFraction(int progress, float min, float max) {
        // Same formula as progressToRange, used for motion strength. On 0..1 it returns progress /
        // 100, so 25 gives 0.25.
        return (((float) progress) * (max - min)) / 100.0f + min;
    }
}
