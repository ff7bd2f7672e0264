/*
 * Supplies a grid with round color swatches: slot 0 shows the uic_none_color drawable instead of a
 * color, followed by 96 hue-ramp colors and 24 grays, 121 items in all, built once in the
 * constructor. getView turns each position into an oval RoundedImageView, reusing recycled views,
 * and sets the position as the view id.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import beauty.picshop.filters.selfie.R;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorSwatchAdapter extends BaseAdapter {
    private List<Integer> colors = new ArrayList<>();
    private Context context;
    /**
     * Side of each square cell, in pixels, read from a dimension resource.
     */
    int columnWidth;

    @Override
    public long getItemId(int position) {
        // Every position reports id 0; getView puts the position into the view id instead.
        return 0;
    }

    public ColorSwatchAdapter(Context context, int initialColor) {
        this.context = context;
        this.colors.add(initialColor);
        this.columnWidth = (int) this.context.getResources().getDimension(R.dimen.colorGridColumnWidth);
        // Six ramps of 16 steps each walk the hue circle from red to yellow, green, cyan, blue,
        // magenta and back to red by raising or lowering one channel; rising ramps stop at 240 (0,
        // 16, ..., 240), and falling ones run from 255 down to 15.
        for (int value = 0; value <= 255; value += 16) {
            this.colors.add(Color.rgb(255, value, 0));
        }
        for (int value = 255; value >= 0; value -= 16) {
            this.colors.add(Color.rgb(value, 255, 0));
        }
        for (int value = 0; value <= 255; value += 16) {
            this.colors.add(Color.rgb(0, 255, value));
        }
        for (int value = 255; value >= 0; value -= 16) {
            this.colors.add(Color.rgb(0, value, 255));
        }
        for (int value = 0; value <= 255; value += 16) {
            this.colors.add(Color.rgb(value, 0, 255));
        }
        for (int value = 255; value >= 0; value -= 16) {
            this.colors.add(Color.rgb(255, 0, value));
        }
        // The gray ramp runs 255, 244, ... 2, giving 24 shades, because the next step would be -9.
        for (int gray = 255; gray >= 0; gray -= 11) {
            this.colors.add(Color.rgb(gray, gray, gray));
        }
    }

    @Override
    public Integer getItem(int position) {
        return this.colors.get(position);
    }

    @Override
    public int getCount() {
        return this.colors.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoundedImageView roundedImageView;
        if (convertView == null) {
            roundedImageView = new RoundedImageView(this.context);
            roundedImageView.setLayoutParams(new AbsListView.LayoutParams(this.columnWidth, this.columnWidth));
            roundedImageView.setCornerRadius(60.0f);
            roundedImageView.mutateBackground(true);
            roundedImageView.setOval(true);
        } else {
            roundedImageView = (RoundedImageView) convertView;
        }
        // Both branches set the image and the background, so a recycled view never keeps the
        // previous swatch's look.
        if (position == 0) {
            roundedImageView.setImageResource(R.drawable.uic_none_color);
            roundedImageView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparent));
        } else {
            roundedImageView.setImageResource(R.color.transparent);
            roundedImageView.setBackgroundColor(this.colors.get(position));
        }
        roundedImageView.setId(position);
        return roundedImageView;
    }
}
