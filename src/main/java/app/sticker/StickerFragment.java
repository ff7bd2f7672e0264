/*
 * Shows sticker packs as pages of a ViewPager, paired with a horizontal RecyclerView of
 * thumbnails, and moves each to the other's position when one changes. Packs come from folders in
 * the app directory returned for "/s/" and from the "stickers" and "stickerDefault" asset folders.
 * loadStickers rebuilds the thumbnail list and pager pages from these sources and returns the page
 * index of a requested pack. setupViews must create both adapters before loadStickers runs,
 * because loadStickers clears and refills them.
 */
package app.sticker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import beauty.picshop.filters.selfie.R;

import utils.AppUtils;
import ui.sticker.StickerAdapter;
import page.StickerPaths;
import model.StickerItem;
import pager.StickerPagerAdapter;
import listener.ColorSelectListener;
import layout.LayoutSizes;

public class StickerFragment extends Fragment implements ColorSelectListener {
    private ViewPager viewPager;
    private RecyclerView stickerList;
    private StickerPagerAdapter pagerAdapter;
    private StickerAdapter stickerAdapter;
    private List<StickerItem> stickerItems;

    private String[] stickerNames;
    /**
     * Set from the arguments; when true, only the stickerDefault asset packs follow the downloaded
     * folders.
     */
    private boolean loadDefault;


    /**
     * A null bundle is replaced by a new one; args may also carry a "selectedSticker" name, which
     * setupViews reads to choose the starting page.
     */
    public static StickerFragment newInstance(Bundle args, boolean loadDefault) {
        if (args == null)
            args = new Bundle();
        args.putBoolean("loadDefault", loadDefault);
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ufragment_sticker_frame, container, false);
        setupViews(view);
        return view;
    }


    private void setupViews(View view) {
        try {
            // Read before loadStickers, which uses these asset names; on IOException the field
            // stays null and addStickers skips it.
            stickerNames = getActivity().getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stickerNames != null && stickerNames.length > 0) {
            sortStickerNames(stickerNames);
        }

        String selected_sticker = null;
        if (getArguments() != null) {
            selected_sticker = getArguments().getString("selectedSticker", null);
            loadDefault = getArguments().getBoolean("loadDefault", false);
        }
        viewPager = view.findViewById(R.id.vpg_fragment_sticker_frame);

        viewPager.getLayoutParams().height = LayoutSizes.getPagerHeight();
        LinearLayout llHeader = (LinearLayout) view.findViewById(R.id.ll_sticker_header);
        llHeader.getLayoutParams().height = LayoutSizes.getHeaderHeight();

        // stickerItems is still null here; loadStickers builds the list and hands it to the
        // adapter through setItems.
        stickerAdapter = new StickerAdapter(stickerItems, getActivity(), this);

        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        int sel_sticker_position = loadStickers(selected_sticker);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping the pager updates the thumbnail highlight but does not scroll the
                // thumbnail list.
                stickerAdapter.setSelectedPosition(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        stickerList = (RecyclerView) view.findViewById(R.id.rcv_data);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(llm);
        stickerList.setHasFixedSize(true);
        stickerList.setAdapter(stickerAdapter);
        // Moves the pager, highlight and list to the page of the requested pack, or to 0 when none
        // matched.
        scrollToPosition(sel_sticker_position);


    }

    private boolean isSelectedSticker(String selected_sticker, String foldername) {
        // Folder names may hold "%20" for spaces: a folder "Cute%20Cats" matches a selected name
        // "Cute Cats".
        String sticker = foldername.replaceAll("%20", " ");
        return selected_sticker != null && selected_sticker.equals(sticker);
    }


    private void sortStickerNames(String[] stickerNames) {
        Arrays.sort(stickerNames, (s1, s2) -> {
            int i = compareNatural(s1, s2);
            return i;
        });
    }

    // Compares by the digits in the names, falling back to plain string order
    private static int compareNatural(String s1, String s2) {
        // Digits are pulled out and compared as numbers, so "pack3" sorts before "pack12"; if
        // either name has no digits or too many for an int, the parse throws and that pair falls
        // back to string order.
        try {
            Integer i1 = Integer.valueOf(s1.replaceAll("\\D+", ""));
            Integer i2 = Integer.valueOf(s2.replaceAll("\\D+", ""));
            return i1.compareTo(i2);
        } catch (Exception ex) {
            return s1.compareTo(s2);
        }
    }


    public int loadStickers(String selected_sticker) {

        // Starts from empty item and page lists and detaches the adapter while pages are added,
        // reattaching it at the end.
        stickerItems = new ArrayList<>();
        pagerAdapter.clear();
        viewPager.setAdapter(null);
        File[] files;
        File dir = AppUtils.getDirectory(getActivity(), "/s/", "");
        files = dir.listFiles();
        int selected_position = 0;
        for (int i = 0; i < files.length; i++) {
            // Skips entries that are not directories, fail the name check, or hold at most one
            // file.
            if (!files[i].isDirectory() || !AppUtils.isValidName(files[i].getName())
                    || files[i].listFiles().length <= 1) {
                continue;
            }
            if (AppUtils.isValidFolder(files[i])) {

                // Only downloaded folders get a page title, which selectStickerByName searches;
                // asset packs below are added without one.
                pagerAdapter.addFragmentWithTitle(StickerPaths.fromFilePath(files[i].getAbsolutePath()), files[i].getName());
                if (isSelectedSticker(selected_sticker, files[i].getName())) {
                    // The new page is the last one, so its index is count − 1; the returned
                    // position can only come from a downloaded folder.
                    selected_position = pagerAdapter.getCount() - 1;
                }
                if (files[i].getAbsolutePath() != null && !(files[i].getAbsolutePath()).equals("") && files[i].isDirectory()) {
                    File[] filedir = files[i].listFiles();
                    // The first image file found in the folder becomes its thumbnail, and the loop
                    // stops there.
                    if (filedir != null && filedir.length > 0)
                        for (int j = 0; j < filedir.length; j++) {
                            if (!(AppUtils.isImageFile(filedir[j].getName())))
                                continue;
                            StickerItem item = new StickerItem(filedir[j].getAbsolutePath(), "", "", "");
                            stickerItems.add(item);
                            break;
                        }
                }
            } else {
                // A folder that fails the validity check is deleted together with a sibling file
                // at the same path plus ".dat".
                AppUtils.deleteFolder(files[i].getAbsolutePath());
                File zip = new File(files[i].getAbsolutePath() + ".dat");
                if (zip.exists())
                    zip.delete();

            }
        }

        String[] sticker_default_names = null;
        try {
            sticker_default_names = getActivity().getAssets().list("stickerDefault");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (sticker_default_names != null && sticker_default_names.length > 0) {
            sortStickerNames(sticker_default_names);
        }

        List<String> stickerAssets = null;
        boolean hasThumbs = false;
        try {
            // Thumbnails come from a stickerThumb asset folder only when the asset root lists one.
            stickerAssets = Arrays.asList(getResources().getAssets().list(""));
            hasThumbs = stickerAssets.contains("stickerThumb");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Page order: downloaded folders first, then either stickerDefault alone or the stickers
        // packs followed by stickerDefault.
        if (loadDefault) {
            addStickers(sticker_default_names, "stickerDefault/", false);
        } else {


            if (hasThumbs) {
                addStickers(stickerNames, "stickers/", true);
            } else {
                addStickers(stickerNames, "stickers/", false);
            }


            addStickers(sticker_default_names, "stickerDefault/", false);
        }


        stickerAdapter.setItems(stickerItems);
        viewPager.setAdapter(pagerAdapter);

        return selected_position;
    }


    private void addStickers(String[] namesList, String filePath, boolean isThumb) {
        if (namesList != null && namesList.length > 0) {
            // With thumbnails, the item image is stickerThumb/<name>.png; otherwise it is the
            // first entry listed inside the pack folder.
            if (isThumb) {
                for (int i = 0; i < namesList.length; i++) {

                    StickerItem item;
                    item = new StickerItem(-1, ("stickerThumb/" + (namesList[i]) + ".png"));

                    stickerItems.add(item);

                    pagerAdapter.addFragment(StickerPaths.fromAssetPath(filePath + namesList[i]));
                }
            } else {
                for (int i = 0; i < namesList.length; i++) {
                    try {
                        // An IOException skips that pack entirely, adding neither thumbnail nor
                        // page.
                        String[] probe = getActivity().getAssets().list(filePath + namesList[i]);
                        StickerItem item;
                        item = new StickerItem(-1, (filePath + namesList[i] + "/" + probe[0]));

                        stickerItems.add(item);

                        pagerAdapter.addFragment(StickerPaths.fromAssetPath(filePath + namesList[i]));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


            }
        }

    }

    /**
     * Only notifies the adapters; unlike loadStickers, it does not rescan folders or assets.
     */
    public void refreshAdapters() {
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
        if (stickerAdapter != null)
            stickerAdapter.notifyDataSetChanged();

    }

    public void resetState() {

    }

    @Override
    public void onItemSelected(int position) {
        // A thumbnail tap highlights it and turns the pager to the same index.
        stickerAdapter.setSelectedPosition(position);
        viewPager.setCurrentItem(position);

    }


    /**
     * Each view is checked for null, so this can run before setupViews without failing.
     */
    public void scrollToPosition(int position) {
        if (viewPager != null)
            viewPager.setCurrentItem(position);
        if (stickerAdapter != null)
            stickerAdapter.setSelectedPosition(position);
        if (stickerList != null)
            stickerList.scrollToPosition(position);
    }

    /**
     * Although it returns an index, this reloads every pack through loadStickers.
     */
    public int indexOfSticker(String name) { return loadStickers(name); }

    public void reloadStickers() { refreshAdapters(); }

    public void scrollToSticker(int position) { scrollToPosition(position); }

    public void selectStickerByName(String name) {
        if (pagerAdapter != null) {
            // A negative result means no titled page matched, and nothing moves.
            int position = pagerAdapter.indexOfTitle(name);
            if (position >= 0)
                scrollToPosition(position);
        }
    }
}
