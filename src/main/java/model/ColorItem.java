package model;

/**
 * One entry of a colour list: a colour string for Color.parseColor (or the "colorPicker" marker)
 * and whether it starts selected.
 */
public class ColorItem {

    private final String color;
    private boolean selected;

    public ColorItem(String color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public String getColor() {
        return color;
    }

    public String getColorCode() {
        return color;
    }
}
