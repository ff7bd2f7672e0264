/*
 * Drives a collage editor's pattern panel. setupRecycler builds patternAdapter from the default
 * pattern list, and its item selections call selectTab. It then calls populateAdapters, which
 * fills adapters with one selector adapter plus one CollageItemAdapter per non-empty local pattern
 * directory and per built-in resource group. selectTab maps position n to adapters[n - 1] and
 * swaps it into the shared RecyclerView, while position 0 clears the pattern. Picked images return
 * through handlePickResult, which stores the rotation, decodes a scaled bitmap and passes it to
 * the listener. Every result leaves through CollageListener, and selectTab does nothing until
 * setupRecycler has filled adapters.
 */
package collage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.filters.selfie.R;

import app.adapter.ItemAdapterBase;
import image.BitmapLoader;
import helper.ActivityHelper;
import app.pattern.PatternCatalog;
import model.FrameItem;
import app.selector.CollageSelectorAdapter;
import utils.AppUtils;

import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.CollageItemAdapter;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.IndexedAdapter;

import java.util.ArrayList;

public class CollagePanel {
    
    Activity activity;
    
    static {
        new ArrayList<>();
    }
    
    /**
     * Returns false for every activity; the argument is not read.
     */
    public static boolean isAvailable(FragmentActivity activity) {
        return false;
    }
    
    /**
     * Content adapters in tab order: index 0 is the CollageSelectorAdapter, then one per non-empty
     * local pattern directory, then one per PatternCatalog.patternGroups entry. selectTab reads
     * index position - 1.
     */
    ArrayList<ItemAdapterBase> adapters = new ArrayList<>();
    
    CollageListener listener;
    LinearLayout listContainer, placeholderContainer;
    RecyclerView recyclerView;
    
    public CollagePanel(FragmentActivity activity, CollageListener listener, LinearLayout placeholderContainer, LinearLayout listContainer,
                        RecyclerView recyclerView, int width, int height) {
        this.listener = listener;
        this.listContainer = listContainer;
        this.placeholderContainer = placeholderContainer;
        this.recyclerView = recyclerView;
        new ActivityHelper(activity);
        new ArrayList();
        this.activity = activity;
    }
    
    private int imageRotation;
    public Bitmap previewBitmap;
    
    
    /**
     * Decodes the picked image and hands it to onImageLoaded. The target size comes from
     * AppUtils.calculateSize when an activity is held and is a fixed 800 otherwise. A failed
     * decode reports nothing to the listener.
     */
    private void loadImage(String path) {
        Activity activity = this.activity;
        Bitmap bmp;
        if (activity != null) {
            bmp = decodeBitmap(path, AppUtils.calculateSize(activity, 1, 800.0f));
        } else {
            bmp = decodeBitmap(path, 800);
        }
        if (bmp != null) {
            listener.onImageLoaded(bmp);
        }
    }
    
    /**
     * Clears adapters before rebuilding it, so a second call does not duplicate entries. It reads
     * patternAdapter.items, which setupRecycler assigns just before calling this; width and height
     * are not read.
     */
    private void populateAdapters(final Activity activity, int width, int height) {
        int numGroups = PatternCatalog.patternGroups.length;
        adapters.clear();
        
        // Child clipping and padding clipping are turned off so item views may draw past their
        // bounds and into the padding area.
        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);
        CollageSelectorAdapter indexedAdapter = new CollageSelectorAdapter(this.activity, recyclerView, IndexedAdapter.indices);
        indexedAdapter.setSelectionListener(new CollageSelectorAdapter.SelectionListener() {
            @Override
            public void onSelected(int position) {
                if (listener != null) {
                    listener.onPatternSelected(position);
                }
            }
            
            @Override
            public void onSelectedIndex(int index, int newSelectedIndex) {
                // The selector reports a position within IndexedAdapter.indices, and the listener
                // receives the value stored at that position rather than the position itself.
                int drawableIndex = IndexedAdapter.indices[index];
                if (listener != null) {
                    listener.onPatternSelected(drawableIndex);
                }
            }
        });
        
        adapters.add(indexedAdapter);
        
        // load local Patterns
        int size = patternAdapter.items.size();
        for (int i = 0; i < size; i++) {
            // Only default items with fromName set are scanned, as a directory name with the
            // item's mode. A null or empty result adds no adapter, so adapters can end up with
            // fewer entries than such items.
            if (patternAdapter.items.get(i).fromName) {
                ArrayList<FrameItem> patterns = PatternCatalog.loadPatternsFromDir(
                    patternAdapter.items.get(i).name,
                    patternAdapter.items.get(i).getMode());
                if (patterns != null && !patterns.isEmpty()) {
                    adapters.add(new CollageItemAdapter(activity, patterns, new CollageItemAdapter.OnItemClickListener() {
                        @Override
                        public void onItemSelected(int position) {
                        }
                        
                        @Override
                        public void onItemDataClick(FrameItem item, int position) {
                            if (CollagePanel.this.listener != null) {
                                Bitmap b;
                                // Items with fromName are decoded from the file path in name, and
                                // the rest from the resource id in type. The bitmap is sent with
                                // pattern type 0.
                                if (item.fromName) {
                                    b = BitmapFactory.decodeFile(item.name);
                                } else {
                                    b = BitmapFactory.decodeResource(activity.getResources(), item.type);
                                }
                                CollagePanel.this.listener.onPatternBitmap(0, b);
                            }
                        }
                    }, ContextCompat.getColor(activity, R.color.transparent), ContextCompat.getColor(activity, R.color.red_main), true, true, R.layout.uitem_collage_pattern));
                }
            }
        }
        
        // internal patterns
        for (int i = 0; i < numGroups; i++) {
            // Each resource id in group i becomes one FrameItem, so every group yields exactly one
            // adapter holding that group's ids.
            ArrayList<FrameItem> patterns = new ArrayList<>();
            for (final int resId : PatternCatalog.patternGroups[i]) {
                patterns.add(new FrameItem(resId));
            }
            adapters.add(new CollageItemAdapter(activity, patterns, new CollageItemAdapter.OnItemClickListener() {
                @Override
                public void onItemSelected(int position) {
                }
                
                @Override
                public void onItemDataClick(FrameItem item, int position) {
                    Bitmap b;
                    if (item.fromName) {
                        b = BitmapFactory.decodeFile(item.name);
                    } else {
                        b = BitmapFactory.decodeResource(activity.getResources(), item.type);
                    }
                    listener.onPatternBitmap(0, b);
                }
            }, ContextCompat.getColor(activity, R.color.transparent), ContextCompat.getColor(activity, R.color.red_main), true, true, R.layout.uitem_collage_pattern));
        }
        
        // reload the default items when their count does not match the adapters
        if (patternAdapter.items.size() != (adapters.size() + 1)) {
            // Tab 0 has no adapter, so n adapters need n + 1 items. For example, with 5 adapters
            // and 4 items, the default pattern list is assigned again.
            patternAdapter.setItems(PatternCatalog.getDefaultPatterns(activity));
        }
    }
    
    /**
     * Recycles the previous preview once the new one has loaded, so a bitmap returned earlier must
     * not be drawn again; a failed load keeps it. The loader gets half the size, e.g. 800 becomes 400.
     */
    private Bitmap decodeBitmap(String userPicture, int size) {
        Uri uri = Uri.parse(userPicture);
        Bitmap bmp = BitmapLoader.loadScaled(activity, uri, imageRotation, size / 2);
        if (bmp == null) {
            return null;
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
        previewBitmap = bmp;
        return bmp;
    }
    
    /**
     * Only a successful result that carries a URI is handled. The rotation is stored first because
     * decodeBitmap reads imageRotation when it scales the new image.
     */
    public void handlePickResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            imageRotation = BitmapLoader.getRotation(activity, data.getData());
            final String userPicture = BitmapLoader.getPathFromIntent(data);
            loadImage(userPicture);
        }
    }
    
    /**
     * Adapter over the default pattern list whose selections call selectTab. It is null until
     * setupRecycler assigns it, and populateAdapters reads its items.
     */
    public CollageItemAdapter patternAdapter;
    
    public void setupRecycler(FragmentActivity activity, int width, int height) {
        final ArrayList<FrameItem> patternList = PatternCatalog.getDefaultPatterns(activity);
        patternAdapter = new CollageItemAdapter(activity, patternList, new CollageItemAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                selectTab(position);
            }
            
            @Override
            public void onItemDataClick(FrameItem item, int position) {
            }
        }, ContextCompat.getColor(activity, R.color.transparent), ContextCompat.getColor(activity, R.color.red_main), false, false, R.layout.uitem_collage_pattern);
        patternAdapter.clearSelection();
        
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView first shows an IndexedAdapter built with width and height; selectTab
        // later replaces it with an entry of adapters.
        recyclerView.setAdapter(new IndexedAdapter(new CollageItemAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                if (listener != null) {
                    listener.onPatternSelected(position);
                }
            }
            
            @Override
            public void onItemDataClick(FrameItem item, int position) {
            
            }
        }, width, height));
        
        populateAdapters(activity, width, height);
    }
    
    /**
     * Calls onBeforeSelect first. Position 0 clears the pattern with type -1 and a null bitmap,
     * and any other position shows adapters[position - 1], so position 3 shows adapters[2].
     */
    public void selectTab(int position) {
        if (listener != null) {
            listener.onBeforeSelect();
            if (position == 0) {
                listener.onPatternBitmap(-1, null);
            } else if (position != 0) {
                if (adapters == null || adapters.isEmpty()) {
                    return;
                }
                final int index = position - 1;
                // The adapter is swapped only when a different one is showing. Reselecting the
                // current tab just clears its selection and rebinds its rows.
                if (adapters.get(index) != recyclerView.getAdapter()) {
                    recyclerView.setAdapter(adapters.get(index));
                    if (index == 0) {
                        // Only the first adapter, the CollageSelectorAdapter, gets vertical
                        // padding from the dimension resource. Every other adapter resets the
                        // padding to zero so it does not carry over.
                        final int padding = (int) activity.getResources().getDimension(R.dimen.padding_collage_background_color);
                        recyclerView.setPadding(0, padding, 0, padding);
                    } else {
                        recyclerView.setPadding(0, 0, 0, 0);
                    }
                    adapters.get(index).clearSelection();
                } else {
                    adapters.get(index).clearSelection();
                    adapters.get(index).notifyDataSetChanged();
                }
                // The list is shown and the placeholder hidden on every non-zero selection,
                // including a reselection.
                if (listContainer != null) {
                    listContainer.setVisibility(View.VISIBLE);
                }
                if (placeholderContainer != null) {
                    placeholderContainer.setVisibility(View.GONE);
                }
            }
        }
    }
    
    public interface CollageListener {
        
        void onImageLoaded(Bitmap bitmap);
        
        void onPatternSelected(int patternType);
        
        void onPatternBitmap(int patternType, Bitmap bitmap);
        
        void onBeforeSelect();
        
    }
}
