package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.font.TypefaceCache;

/**
 * Grid of the fonts in assets font_text/: each cell is the layout's TextView showing "Preview"
 * in that font. typefaces holds the loaded fonts by position (null until shown).
 */
public class FontAdapter extends ArrayAdapter<String> {

    public List<Typeface> typefaces;

    public FontAdapter(Activity activity, int layoutRes, String[] fontNames) {
        super(activity, layoutRes, fontNames);
        typefaces = new ArrayList<>();
        for (int i = 0; i < fontNames.length; i++) {
            typefaces.add(null);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        if (typefaces != null && typefaces.get(position) == null) {
            typefaces.set(position, TypefaceCache.getTypeface(getContext(), "font_text/" + getItem(position)));
        }
        view.setText("Preview");
        view.setTypeface(typefaces == null ? null : typefaces.get(position));
        return view;
    }
}
