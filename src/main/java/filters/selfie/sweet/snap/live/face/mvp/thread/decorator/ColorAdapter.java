/*
 * Shows a list of ColorItem entries as colour swatch rows in a RecyclerView, with row 0 kept as a
 * picker slot and every other row filled with its item's parsed colour. A tap on a colour row
 * reports the position to the ColorSelectListener, stores it as the selection and rebinds every
 * row so only that row shows its mark. A tap on row 0 or on its picker button goes to the
 * OnPickerClickListener, which has to be set through setPickerListener before that tap.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.filters.selfie.R;

import java.util.ArrayList;

import listener.ColorSelectListener;
import model.ColorItem;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private ArrayList<ColorItem> colors;
    /**
     * Holds -1 when no row is marked; position 0 is never stored here because taps on row 0 return
     * before the assignment.
     */
    private int selectedPosition = -1;
    private OnPickerClickListener pickerListener;
    private ColorSelectListener colorListener;

    public ColorAdapter(ArrayList<ColorItem> colors, Context context, ColorSelectListener colorListener) {
        this.colors = colors;
        this.colorListener = colorListener;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.uitem_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // Row 0 still counts in getItemCount, but the colour code of the ColorItem at index 0 is
        // never parsed or shown.
        if (position == 0){
            holder.pickerButton.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.chooseView.setVisibility(View.INVISIBLE);
        } else {
            holder.pickerButton.setVisibility(View.INVISIBLE);
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives
            // opaque red; a code it cannot parse throws IllegalArgumentException while the row
            // binds.
            holder.cardView.setCardBackgroundColor(Color.parseColor(colors.get(position).getColorCode()));
            if (selectedPosition == position) {
                holder.chooseView.setVisibility(View.VISIBLE);
            } else {
                // GONE drops the mark from layout, while row 0 uses INVISIBLE, which keeps its
                // space.
                holder.chooseView.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * Not static, so its click handlers can read and write selectedPosition, reach both listeners
     * and call notifyDataSetChanged on the adapter.
     */
    class ColorViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private View chooseView;
        private ImageButton pickerButton;

        public ColorViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.item_layout);
            chooseView = itemView.findViewById(R.id.v_choose);
            pickerButton = itemView.findViewById(R.id.btnPicker);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before selectedPosition changes. notifyDataSetChanged
                    // rebinds every row, so the previous mark is cleared. getAdapterPosition can
                    // return NO_POSITION (-1), which leaves no row marked.
                    // Row 0 is the picker slot, not a colour: a tap anywhere on it opens the picker.
                    if (getAdapterPosition() == 0) {
                        pickerListener.onPick();
                        return;
                    }
                    colorListener.onItemSelected(getAdapterPosition());
                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                }
            });

            // The button is visible only on row 0, so this path and the row-0 tap both end in
            // onPick.
            pickerButton.setOnClickListener(this::onPickerButtonClick);
        }

        private void onPickerButtonClick(View v) {

            pickerListener.onPick();
        }
    }

    public void setPickerListener(OnPickerClickListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    public interface OnPickerClickListener {
        void onPick();

    }
}
