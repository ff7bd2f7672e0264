package model;

/**
 * One entry of an editor's tool menu: its icon, the icon shown while it is chosen, and its title.
 */
public class ToolItem {
    public final int iconRes;
    public final int selectedIconRes;
    public final String title;

    public ToolItem(int iconRes, int selectedIconRes, String title) {
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.title = title;
    }
}
