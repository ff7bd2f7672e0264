package blur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import beauty.picshop.filters.selfie.R;

/**
 * Tool panel with one slider: the blur level (the feather of the cut-out edge, or the blur the
 * brush paints). The level starts at half the slider and is handed to BlurLevelListener each time
 * the panel is shown and on each move, so the view always shows the slider's level.
 */
public class BlurToolFragment extends Fragment {
    private BlurLevelListener levelListener;
    private int maxLevel = 100;
    private int level = -1;

    public void setLevelListener(BlurLevelListener levelListener) {
        this.levelListener = levelListener;
    }

    /**
     * The slider's top value; set before the view is made.
     */
    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ublur_tool_fragment, container, false);
        TextView levelText = root.findViewById(R.id.tvBlurLevel);
        SeekBar levelSeekBar = root.findViewById(R.id.seekbar_blur_level);
        levelSeekBar.setMax(maxLevel);
        // The level is kept across the panel being swapped out and back in.
        if (level < 0) {
            level = maxLevel / 2;
        }
        levelSeekBar.setProgress(level);
        levelText.setText(String.valueOf(level));
        if (levelListener != null) {
            levelListener.onLevelChanged(level);
        }
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                level = progress;
                levelText.setText(String.valueOf(progress));
                if (levelListener != null) {
                    levelListener.onLevelChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return root;
    }

    public interface BlurLevelListener {
        void onLevelChanged(int level);
    }
}
