package listener;

/** Told the position of the item (colour, pack, row) the user picked. */
public interface ColorSelectListener {
    void onItemSelected(int position);
}
