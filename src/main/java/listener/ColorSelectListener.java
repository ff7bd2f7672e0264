package listener;

/**
 * Told the adapter position of the row the user tapped.
 */
public interface ColorSelectListener {
    void onColorSelected(int position);
}
