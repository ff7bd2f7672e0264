/*
 * Holds the sticker packs' pages and titles in two parallel lists for a ViewPager.
 * addFragmentWithTitle appends to both, so index i of each describes the same page. After clear
 * and new adds, the caller must call notifyDataSetChanged, and getItemPosition then makes the
 * pager rebuild every page.
 */
package pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** One pager page per sticker pack; a page may carry the pack's title. */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public StickerPagerAdapter(FragmentManager fragmentManager) {
        // Only the visible page is resumed, and the others stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void clear() {
        pages.clear();
        titles.clear();
    }

    public void addFragment(Fragment page) {
        addFragmentWithTitle(page, "");
    }

    public void addFragmentWithTitle(Fragment page, String title) {
        pages.add(page);
        titles.add(title);
    }

    /** The position of the page with this title, or -1. */
    public int indexOfTitle(String title) {
        // Untitled pages all carry "", so looking up "" finds the first of them.
        return titles.indexOf(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
