package tabs;

import com.google.android.material.tabs.TabLayout;

import beauty.picshop.filters.selfie.R;

/**
 * Icons of the brush tool's five tabs (bitmap brush, eraser, solid, shape, blur), unselected and
 * selected.
 */
public class TabColors {

    public static int[] normal = {R.drawable.uic_tab_brush, R.drawable.uic_tab_eraser, R.drawable.uic_tab_solid,
            R.drawable.uic_tab_shape, R.drawable.uic_tab_blur};

    public static int[] selected = {R.drawable.uic_tab_brush_sel, R.drawable.uic_tab_eraser_sel, R.drawable.uic_tab_solid_sel,
            R.drawable.uic_tab_shape_sel, R.drawable.uic_tab_blur_sel};

    /** Gives each tab its icon: the selected one for the selected tab, the normal one otherwise. */
    public static void apply(int[] normal, int[] selected, TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount() && i < normal.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(tab.isSelected() ? selected[i] : normal[i]);
        }
    }
}
