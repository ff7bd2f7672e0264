/*
 * Lets the user draw colored strokes over a bitmap and returns the finished result through a
 * Callback. setBitmap must run before onCreateView, because setupViews builds the
 * StrokedBitmapView from sourceBitmap. Setup of the drawing view waits for the first layout of the
 * bottom bar. At that point the view is sized to the screen minus the header and added to the root
 * layout. The hardness slider sets the stroke width, and the color strip or the picker dialog sets
 * the fill color. Next passes the drawing view's final bitmap through BitmapUtils.prepareResult to
 * onConfirm; Cancel and the back key both call onCancel(false).
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;

import beauty.picshop.filters.selfie.R;
import imaging.BitmapUtils;
import model.ColorItem;

public class BorderBitmapFragment extends Fragment {

    /**
     * Null until setCallback is called; every use checks for null, so without a callback Next,
     * Cancel and back do nothing.
     */
    private Callback callback;

    /**
     * Mutable, prepared copy made by setBitmap; read once in setupViews to build drawView.
     */
    private Bitmap sourceBitmap;

    /**
     * Created in setupViews, but added to rootLayout only in the first global-layout pass of
     * bottomLayout.
     */
    private StrokedBitmapView drawView;
    private int screenWidth;
    private int screenHeight;

    private FragmentActivity activity;
    private long touchStartTime;
    /**
     * Starting slider value; stroke width is progress / 2.5, so 35 gives 14.
     */
    private int defaultHardness = 35;

    SeekBar hardnessSeekBar, secondHardnessSeekBar, thirdHardnessSeekBar;
    TextView hardnessText;
    RelativeLayout rootLayout;
    ImageButton pickerColorButton;
    RecyclerView colorRecycler;

    RelativeLayout bottomLayout;

    /**
     * Builds the color strip from the R.array.list_colors strings, marking the first color as
     * selected. It then inserts a "colorPicker" entry at index 0, which shifts every color one
     * place right. A tap reads the entry at the adapter position from this same list and parses it
     * with Color.parseColor, so positions refer to the list after the insertion. The adapter's
     * picker listener opens the picker dialog.
     */
    private void setupColorList() {
        ArrayList<ColorItem> colorCircleList = new ArrayList<>();
        for (int i = 0; i < getResources().getStringArray(R.array.list_colors).length; i++) {
            colorCircleList.add(new ColorItem(getResources().getStringArray(R.array.list_colors)[i], i == 0));
        }
        colorCircleList.add(0, new ColorItem("colorPicker", false));
        ColorAdapter colorAdapter = new ColorAdapter(colorCircleList, activity, pos -> {
            if (drawView != null) {
                String color = colorCircleList.get(pos).getColor();
                drawView.setColorFill(Color.parseColor(color));
            }
        });
        colorAdapter.setPickerListener(this::onPickerRequested);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(linearLayoutManager);
        colorRecycler.setAdapter(colorAdapter);
    }

    /**
     * Looks up the views the fragment uses and wires Next and Cancel; must run before setupViews,
     * which uses these fields.
     */
    private void bindViews(View view) {
        // ---- BIND UI ----
        hardnessSeekBar = view.findViewById(R.id.seekBarHardness);
        secondHardnessSeekBar = view.findViewById(R.id.seekBarHardness1);
        thirdHardnessSeekBar = view.findViewById(R.id.seekBarHardness2);
        bottomLayout = view.findViewById(R.id.llBottom);
        rootLayout = view.findViewById(R.id.rootImage);
        hardnessText = view.findViewById(R.id.textHardness);
        TextView textHardness1 = view.findViewById(R.id.textHardness1);
        TextView textHardness2 = view.findViewById(R.id.textHardness2);
        pickerColorButton = view.findViewById(R.id.btnPickerColor);
        colorRecycler = view.findViewById(R.id.reColor);

        view.findViewById(R.id.btnNext).setOnClickListener(this::onNextClicked);

        view.findViewById(R.id.btnCancel).setOnClickListener(this::onCancelClicked);
    }

    /**
     * Takes the drawing view's final bitmap, passes it through BitmapUtils.prepareResult and gives
     * the result to onConfirm; with no callback nothing is computed.
     */
    private void onNextClicked(View v) {
        if (callback != null) {
            Bitmap resultBitmap = BitmapUtils.prepareResult(this.drawView.getFinalBitmap());
            callback.onConfirm(resultBitmap);
        }
    }

    private void onCancelClicked(View v) {
        if (callback != null) {
            callback.onCancel(false);
        }
    }

    private void onPickerButtonClicked(View v) {
        showColorPickerDialog();
    }

    public static BorderBitmapFragment newInstance() {
        return new BorderBitmapFragment();
    }

    /**
     * Starts at white with a flower wheel of density 12. Live color changes are ignored; only OK
     * applies a color, through onColorPicked.
     */
    private void showColorPickerDialog() {
        ColorPickerDialogBuilder
                .with(getContext())
                .setTitle("Color Picker")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorChangedListener(BorderBitmapFragment::onPickerColorChanged)
                .setPositiveButton("OK", this::onColorPicked)
                .setNegativeButton("Cancel", BorderBitmapFragment::onPickerCancelled)
                .build()
                .show();
    }

    private void onPickerRequested() {
        showColorPickerDialog();
    }

    private static void onPickerColorChanged(int color) {
        // The color is applied only when the dialog is confirmed
    }

    private static void onPickerCancelled(DialogInterface dialog, int which) {
        // Do nothing
    }

    /**
     * OK handler: the chosen color becomes drawView's fill color; allColors is not read.
     */
    private void onColorPicked(DialogInterface dialog, int color, Integer[] allColors) {
        if (drawView != null) {
            drawView.setColorFill(color);
        }
    }

    /**
     * Has the same outcome as the Cancel button: onCancel(false), or nothing when no callback is
     * set.
     */
    public void dismissWithCancel() {
        if (callback != null) {
            callback.onCancel(false);
        }
    }

    /** The editor's back key closes the panel as Cancel does. */
    public void handleBackPressed() {
        dismissWithCancel();
    }

    /**
     * Needs bindViews to have run and sourceBitmap to be set. Adding and sizing drawView is
     * deferred to the first global layout of bottomLayout. The listener unregisters itself first,
     * so later layout passes do not add drawView to rootLayout a second time.
     */
    protected void setupViews() {

        hardnessSeekBar.setOnSeekBarChangeListener(hardnessListener);
        secondHardnessSeekBar.setOnSeekBarChangeListener(secondSeekBarListener);
        thirdHardnessSeekBar.setOnSeekBarChangeListener(thirdSeekBarListener);

        drawView = new StrokedBitmapView(getActivity(),sourceBitmap);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older releases only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bottomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // The drawing height is screen height minus the header dimension; for example,
                // 1920 px minus a 150 px header gives 1770.
                float headerHeight = getResources().getDimension(R.dimen.header_height);
                drawView.setHeightScreen((int) (screenHeight - headerHeight));
                drawView.setWidthScreen(screenWidth);
                rootLayout.addView(drawView);
                drawView.setStrokeWidth(defaultHardness/2.5f);
                // This setProgress call does not come from the user, so hardnessListener leaves
                // the width set just above unchanged.
                hardnessSeekBar.setProgress(defaultHardness);
                hardnessText.setText(String.valueOf(defaultHardness));
            }
        });
        pickerColorButton.setOnClickListener(this::onPickerButtonClicked);
        setupColorList();


    }

    /**
     * onConfirm receives the prepared result bitmap; this fragment always passes false to
     * onCancel.
     */
    public interface Callback {
        public void onConfirm(Bitmap bitmap);
        public void onCancel(boolean undo);
    }
    private SeekBar.OnSeekBarChangeListener secondSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private SeekBar.OnSeekBarChangeListener thirdSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Only user drags change the stroke: width is progress / 2.5, so 50 gives 20, and the label
     * shows the raw progress.
     */
    private SeekBar.OnSeekBarChangeListener hardnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                drawView.setStrokeWidth(progress / 2.5f);
                hardnessText.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            touchStartTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * Works on a mutable copy in the source's config, which is then passed through
     * BitmapUtils.prepareSource with 130, 512 and 512. A null argument throws NullPointerException
     * at copy. Must be called before onCreateView.
     */
    public void setBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = BitmapUtils.prepareSource(sourceBitmap.copy(sourceBitmap.getConfig(), true), 130, 512, 512);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
/**
 * activity is stored before bindViews and setupViews because setupColorList passes it to
 * ColorAdapter.
 */
@Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.ufragment_border_bitmap, container, false);
        activity = getActivity();
        bindViews(view);

        setupViews();
        return view;
    }
}
