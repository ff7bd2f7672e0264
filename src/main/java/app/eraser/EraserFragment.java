/*
 * Runs the eraser tool panel: two seek bars for size and hardness, eraser, redraw and zoom
 * controls, and undo and redo buttons. Control touches and slider moves go to an EraserListener,
 * and undo and redo clicks go to an UndoClickListener. The EraserListener gets this fragment back
 * through attachView so it can enable or disable undo and redo. A local broadcast with action
 * toggle-broadcastintent rebinds the eraser and redraw controls to the opposite listener actions;
 * its receiver lives from onCreateView to onDestroyView. setListener must be called before the
 * view is created, because onCreateView selects the eraser and that calls into the listener.
 */
package app.eraser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.editor.UndoState;
import app.panel.ToolPanel;
import app.undo.UndoClickListener;
import beauty.picshop.filters.selfie.R;
import tools.UndoController;

public class EraserFragment extends Fragment implements UndoState, ToolPanel, UndoController {
    /**
     * Called without null checks by the click handlers, clearSelection and the seek bars; only
     * onCreateView guards it.
     */
    EraserListener listener;
    /**
     * May be null; undo and redo clicks then do nothing.
     */
    UndoClickListener toolListener;
    View rootView;
    TextView hardnessCountText;
    TextView sizeCountText;
    SeekBar sizeSeekBar;
    SeekBar hardnessSeekBar;
    ImageView undoButton;
    ImageView redoButton;
    ImageButton eraserButton;
    ImageButton redrawButton;
    ImageButton zoomButton;
    LinearLayout eraserLayout;
    LinearLayout redrawLayout;
    LinearLayout zoomLayout;
    /**
     * Read from the arguments in onCreate and written into the seek bars and labels when the view
     * is built; 0 when no arguments were set.
     */
    int initialSize;
    int initialHardness;
    private ToggleReceiver toggleReceiver;
    /**
     * Captured in onCreate so that registration and unregistration pass the same context to
     * LocalBroadcastManager.getInstance.
     */
    private FragmentActivity activity;

    /**
     * Values are read back in onCreate, and without arguments both start at 0.
     */
    public static EraserFragment newInstance(int defaultSize, int defaultHardness) {
        EraserFragment fragment = new EraserFragment();
        Bundle args = new Bundle();
        args.putInt("size", defaultSize);
        args.putInt("hardness", defaultHardness);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs once per created view; onDestroyView removes it, so a recreated view registers a fresh
     * receiver.
     */
    private void registerToggleReceiver() {
        toggleReceiver = new ToggleReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("toggle-broadcastintent");
        LocalBroadcastManager.getInstance(activity).registerReceiver(toggleReceiver, filter);
    }

    /**
     * Unregisters the receiver added in onCreateView, through the activity captured in onCreate.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(toggleReceiver);
        super.onDestroyView();
    }

    // When toggled, the eraser controls switch to redraw and the redraw controls to erase.
    public void setEraserMode(boolean isRedraw) {
        if (isRedraw) {
            redrawButton.setOnClickListener(view -> onRedrawButtonPressed(view));
            redrawLayout.setOnClickListener(view -> onRedrawLayoutPressed(view));
            eraserButton.setOnClickListener(view -> onEraserButtonPressed(view));
            eraserLayout.setOnClickListener(view -> onEraserLayoutPressed(view));
        } else {
            eraserLayout.setOnClickListener(view -> onEraserLayoutPressedAlt(view));
            redrawLayout.setOnClickListener(view -> onRedrawLayoutPressedAlt(view));
            eraserButton.setOnClickListener(view -> onEraserButtonPressedAlt(view));
            redrawButton.setOnClickListener(view -> onRedrawButtonPressedAlt(view));
        }
        // Re-clicks the selected control under its new binding so the listener switches mode at
        // once. With neither selected, as in zoom, the redraw button is clicked, which leaves
        // zoom.
        if (eraserButton.isSelected()) {
            eraserButton.performClick();
        } else {
            redrawButton.performClick();
        }
    }

    /**
     * Handlers for the toggled binding: the eraser controls activate redraw but still highlight
     * the eraser button, and the redraw controls do the reverse.
     */
    private void onEraserLayoutPressed(View view) {
        listener.activateRedraw();
        selectEraser();
    }

    private void onRedrawLayoutPressed(View view) {
        listener.activateEraser();
        selectRedraw();
    }

    private void onEraserButtonPressed(View view) {
        listener.activateRedraw();
        selectEraser();
    }

    private void onRedrawButtonPressed(View view) {
        listener.activateEraser();
        selectRedraw();
    }

    /**
     * Handlers for the normal binding, matching what onCreateView sets up.
     */
    private void onEraserLayoutPressedAlt(View view) {
        listener.activateEraser();
        selectEraser();
    }

    private void onRedrawLayoutPressedAlt(View view) {
        listener.activateRedraw();
        selectRedraw();
    }

    private void onEraserButtonPressedAlt(View view) {
        listener.activateEraser();
        selectEraser();
    }

    private void onRedrawButtonPressedAlt(View view) {
        listener.activateRedraw();
        selectRedraw();
    }

    public void selectEraser() {
        clearSelection();
        eraserButton.setSelected(true);
    }

    @Override
    public void setUndoEnabled(boolean isEnabled) {
        // Views are null until onCreateView runs, so the listener may call these earlier without
        // failing.
        if (undoButton != null) {
            undoButton.setEnabled(isEnabled);
        }
    }

    @Override
    public void setZoomIcon() {
        if (zoomButton != null) {
            zoomButton.setImageResource(beauty.picshop.filters.selfie.R.drawable.uic_zoom_in);
        }
    }

    /** Undo and redo off: the strokes they stood for are gone. */
    @Override
    public void reset() {
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    @Override
    public void setRedoEnabled(boolean isEnabled) {
        if (redoButton != null) {
            redoButton.setEnabled(isEnabled);
        }
    }

    public void selectRedraw() {
        clearSelection();
        redrawButton.setSelected(true);
    }

    /**
     * Clears all three highlights and turns drawing back on; selectZoom depends on this order and
     * turns drawing off after this call.
     */
    public void clearSelection() {
        redrawButton.setSelected(false);
        eraserButton.setSelected(false);
        zoomButton.setSelected(false);
        listener.setDrawingEnabled(true);
    }

    /**
     * attachView runs at once, and onCreateView repeats it, so the listener holds this fragment
     * whether it was set before or after the view.
     */
    public void setListener(EraserListener eraserListener) {
        listener = eraserListener;
        listener.attachView(this);
    }

    public void setToolListener(UndoClickListener undoClickListener) {
        toolListener = undoClickListener;
    }

    /**
     * Zoom disables drawing and both undo and redo; choosing eraser or redraw turns drawing back
     * on but leaves undo and redo for the listener to restore.
     */
    public void selectZoom() {
        clearSelection();
        zoomButton.setSelected(true);
        listener.setDrawingEnabled(false);
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    private void setupSeekBars() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so later programmatic changes reach the listener just like
                // drags.
                sizeCountText.setText(String.valueOf(progress));
                listener.onSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Called once when a drag ends, after the onSizeChanged calls it produced.
                listener.onSizeReleased();
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessCountText.setText(String.valueOf(progress));
                listener.onHardnessChanged(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onHardnessReleased();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys read as 0 through getInt.
        if (getArguments() != null) {
            initialSize = getArguments().getInt("size");
            initialHardness = getArguments().getInt("hardness");
        }
        activity = getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textViewEraser;
        TextView textViewRedraw;

        rootView = inflater.inflate(R.layout.ucut_eraser_fragment, container, false);

        hardnessCountText = rootView.findViewById(R.id.tvHardnessCount);
        sizeCountText = rootView.findViewById(R.id.tvSizeCount);
        sizeSeekBar = rootView.findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = rootView.findViewById(R.id.seekbar_hardness_cut);

        // Progress is set before setupSeekBars attaches its listeners, so the listener is not told
        // about these starting values.
        sizeSeekBar.setProgress(initialSize);
        hardnessSeekBar.setProgress(initialHardness);
        sizeCountText.setText(String.valueOf(initialSize));
        hardnessCountText.setText(String.valueOf(initialHardness));

        undoButton = rootView.findViewById(R.id.btn_eraser_undo_cut);
        redoButton = rootView.findViewById(R.id.btn_eraser_redo_cut);
        eraserLayout = rootView.findViewById(R.id.layout_eraser);
        redrawLayout = rootView.findViewById(R.id.layout_redraw);
        zoomLayout = rootView.findViewById(R.id.layout_zoom);
        zoomButton = rootView.findViewById(R.id.btn_zoom_cut);
        eraserButton = rootView.findViewById(R.id.btn_eraser_cut);
        redrawButton = rootView.findViewById(R.id.btn_redraw_cut);
        textViewRedraw = rootView.findViewById(R.id.tvRedraw);
        textViewEraser = rootView.findViewById(R.id.tvEraser);

        // Starts with the eraser highlighted, and with undo and redo off until the listener
        // enables them; selectEraser needs listener to be set already.
        selectEraser();
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read into a local so that the null check and the call use the same reference.
                UndoClickListener undoClickListener = toolListener;
                if (undoClickListener != null) {
                    undoClickListener.onUndoClicked();
                }
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UndoClickListener undoClickListener = toolListener;
                if (undoClickListener != null) {
                    undoClickListener.onRedoClicked();
                }
            }
        });

        // Re-attaches a listener set before the view existed, so it can reach the new buttons.
        if (listener != null) {
            listener.attachView(this);
        }

        // Normal binding: each control activates its own mode; setEraserMode later replaces these
        // handlers.
        eraserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.activateEraser();
                selectEraser();
            }
        });

        redrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.activateRedraw();
                selectRedraw();
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.activateEraser();
                selectEraser();
            }
        });

        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.activateRedraw();
                selectRedraw();
            }
        });

        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectZoom();
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectZoom();
            }
        });

        setupSeekBars();
        registerToggleReceiver();
        return rootView;
    }

    class ToggleReceiver extends BroadcastReceiver {
        ToggleReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions, or an intent without one, are ignored; a missing isToggle extra reads
            // false and restores the normal binding.
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("toggle-broadcastintent")) {
                setEraserMode(intent.getBooleanExtra("isToggle", false));
            }
        }
    }

    /**
     * Callbacks the panel makes: mode switches, drawing on or off, live size and hardness values
     * and their releases, and attachView, which hands over the UndoState used to enable or disable
     * undo and redo.
     */
    public interface EraserListener {
        void onHardnessReleased();

        void attachView(UndoState undoState);

        void onSizeReleased();

        void activateRedraw();

        void setDrawingEnabled(boolean enabled);

        void onHardnessChanged(int hardness);

        void activateEraser();

        void onSizeChanged(int size);
    }
}
