package utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import beauty.picshop.filters.selfie.R;

public class AppUtils {
    /**
     * True for the image files the app can show (png, jpg, jpeg, webp), judged by the name only.
     */
    public static boolean isSupportedFile(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp");
    }

    /** Colours of a tool's tab row: grey tabs, the selected one in the app's red. */
    public static void setupTabLayout(TabLayout tabLayout, FragmentActivity activity) {
        initTabLayout(tabLayout, activity);
    }

    public static void initTabLayout(TabLayout tabLayout, Context context) {
        int red = ContextCompat.getColor(context, R.color.red_main);
        tabLayout.setTabTextColors(Color.GRAY, red);
        tabLayout.setSelectedTabIndicatorColor(red);
    }

    /** An opacity slider: 0 to 255, starting opaque, in the app's red. */
    public static void initSeekBar(Activity activity, SeekBar seekBar) {
        seekBar.setMax(255);
        seekBar.setProgress(255);
        ColorStateList red = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.red_main));
        seekBar.setProgressTintList(red);
        seekBar.setThumbTintList(red);
    }
}
