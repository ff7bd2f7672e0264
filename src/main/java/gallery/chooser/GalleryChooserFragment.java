/*
 * Lets the user browse device images grouped by MediaStore bucket, pick photos into a footer strip
 * of thumbnails, and hand the picked ids and orientations to a SelectionListener. Each onResume
 * rebuilds the album data from MediaStore and then rebuilds the grid, the album list and the
 * spinner on top of it. The last entry of albums is a synthetic list holding one cover item per
 * real album, in album order, so a pick at position i in any album picker maps to albums.get(i).
 * The picks live in the parallel lists selectedIds and selectedOrientations, whose order matches
 * the footer's children. Each removal path finds the photo with findPosition, decrements its
 * selected count and patches the on-screen grid cell directly instead of rebinding the adapter.
 */
package gallery.chooser;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import album.AlbumInfo;
import albumlist.AlbumListAdapter;
import beauty.picshop.filters.selfie.R;
import grid.PhotoGridAdapter;
import image.AlbumRepository;
import photo.PhotoItem;
import spinner.AlbumSpinnerAdapter;

/**
 * Suppresses deprecation warnings because the class overrides onAttach(Activity), a deprecated
 * Fragment callback.
 */
@SuppressWarnings("deprecation")
public class GalleryChooserFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach; loadAlbums uses it for the content resolver, so albums can only be loaded
     * after attachment.
     */
    Context context;
    /**
     * Rebuilt by each loadAlbums call; entries 0..size-2 are real buckets and the final entry is
     * the cover list that the album pickers display.
     */
    List<AlbumInfo> albums;
    LinearLayout selectedImageLayout;
    public static int MAX_SELECTION_COUNT = 15;
    TextView countText;
    private Spinner albumSpinner;
    PhotoGridAdapter photoGridAdapter;
    AlbumSpinnerAdapter albumSpinnerAdapter;
    GridView photoGrid;
    SelectionListener selectionListener;
    /**
     * Cap on footer thumbnails checked in onItemClick; setKeepSelection overrides it with
     * DEFAULT_SELECTION_COUNT.
     */
    int maxCount = 15;
    /**
     * submitSelection needs strictly more picks than this, so the default of 0 means at least one
     * photo.
     */
    int minCount = 0;
    /**
     * Index into albums of the album currently in the grid; onItemClick reads photoIds and
     * orientations through it, so it must change together with photoGridAdapter.photos.
     */
    int selectedAlbumIndex;
    /**
     * One-shot flag set by resetSelection: the next successful pick in onItemClick submits at once
     * and clears it.
     */
    boolean submitWhenReady = false;
    private TextView albumNameText;
    private ImageView albumArrowImage;
    RecyclerView albumRecyclerView;
    AlbumListAdapter albumListAdapter;
    private LinearLayout spinnerGroup;
    /**
     * True until an album is chosen; while true, grid clicks choose an album instead of adding a
     * photo.
     */
    boolean showingAlbums = true;
    /**
     * keepSelection, showPreview and showCamera are not read here except to be passed unchanged to
     * onPhotosSelected.
     */
    boolean keepSelection = false;
    boolean showPreview = false;
    boolean showCamera = false;
    TextView deleteAllText;
    ImageButton nextButton;
    TextView removeAllText;
    TextView maxText;
    Animation slideAnimation;
    /**
     * Grid scroll state captured at the start of onResume, before the grid is rebuilt, and
     * restored afterwards if an album was open.
     */
    Parcelable gridState;

    Button footerCountButton;
    View headerBackButton;
    /**
     * One shared handler serves every clickable view, including each footer item's delete icon; it
     * dispatches on view id.
     */
    View.OnClickListener clickHandler = new ChooserClickHandler();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public GalleryChooserFragment() {
        ClearAllListener clearAllListener = new ClearAllListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up and wires views here; the data-bound parts (grid, album list, spinner) are
        // built in onResume, after loadAlbums.
        View view =  inflater.inflate(R.layout.ufragment_gallery_chooser, container, false);
        TextView textViewHeader = view.findViewById(R.id.textView_header);

        headerBackButton = view.findViewById(R.id.gallery_header_back_button);
        headerBackButton.setOnClickListener(clickHandler);
        selectedImageLayout = view.findViewById(R.id.selected_image_linear);
        textViewHeader = view.findViewById(R.id.textView_header);
        footerCountButton = view.findViewById(R.id.button_footer_count);
        deleteAllText = view.findViewById(R.id.gallery_delete_all);
        removeAllText = view.findViewById(R.id.gallery_remove_all);
        maxText = view.findViewById(R.id.gallery_max);
        nextButton = view.findViewById(R.id.gallery_next);
        countText = view.findViewById(R.id.tv_count );
        spinnerGroup = view.findViewById(R.id.spinnerGroup);
        albumNameText = view.findViewById(R.id.textSpinnerGroup);
        albumArrowImage = view.findViewById(R.id.imageSpinnerGroup);
        albumRecyclerView = view.findViewById(R.id.recyclerGroupAlbum);
        // Footer count button, next button and count text all end in submitSelection; delete-all
        // and remove-all form the two-step clear.
        footerCountButton.setOnClickListener(clickHandler);
        deleteAllText.setOnClickListener(clickHandler);
        nextButton.setOnClickListener(clickHandler);
        countText.setOnClickListener(clickHandler);
        removeAllText.setOnClickListener(clickHandler);
        albumSpinner =(Spinner) view.findViewById(R.id.spinner_lv);
        // Slide animation played on the remove-all confirmation when delete-all is tapped.
        slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.uslide_right_to_left_for_start);
        albumSpinner =(Spinner) view.findViewById(R.id.spinner_lv);
        // Formats the max label with the current maxCount; setMaxCount rewrites it later if the
        // cap changes.
        maxText.setText(String.format(getString(R.string.gallery_lib_max),getMaxCount()));
        return view;
    }

    /**
     * Builds one grid item per photo of album albumIndex, pairing photoIds.get(i) with
     * orientations.get(i); the two lists must be the same length.
     */
    private List<PhotoItem> buildAlbumItems(int albumIndex) {
        List<PhotoItem> out = new ArrayList<PhotoItem>();
        AlbumInfo info = albums.get(albumIndex);
        List<Long> ids = info.photoIds;
        List<Integer> orientationIds = info.orientations;

        for(int i=0; i< ids.size();i++) {
            long id = ids.get(i).longValue();
            int orientation = orientationIds.get(i).intValue();
            // Empty name, zero count and false flag mark a plain photo, unlike the cover items
            // loadAlbums builds with a name, a photo count and true.
            PhotoItem item = new PhotoItem(activity, "", 0, false, id, orientation);
            out.add(item);
        }
        return out;
    }

    Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Groups every image row by bucket id, newest modified first, then appends the cover-list
     * entry and fills each real album's photos; it returns true on every path.
     */
    private boolean loadAlbums() {

        albums = new ArrayList<AlbumInfo>();

        ContentResolver contentResolver = context.getContentResolver();

        // Kept index-aligned with albums: a bucket id is added here only when its album is added,
        // so indexOf here gives the album's index.
        List<Integer> cachedBucketIds = new ArrayList<>();
        // Ordering by DATE_MODIFIED descending makes each album's first id, and so its cover, the
        // most recently modified image in it.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.ORIENTATION

                }, null,
                null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null && cursor.moveToFirst()) {
            int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            do {
                AlbumInfo album = new AlbumInfo();
                album.bucketId = cursor.getInt(bucketIdColumn);
                // A fresh AlbumInfo is made for each row just to carry the bucket id; it is kept
                // only when the bucket is new.
                if (!cachedBucketIds.contains(album.bucketId)) {
                    long id = cursor.getLong(idColumn);
                    String name = cursor.getString(bucketNameColumn);
                    // In a do-while, continue jumps to moveToNext, so the row is skipped; the
                    // bucket is not cached, so every later row of it is tested and skipped the
                    // same way.
                    if(name == null || name.equalsIgnoreCase("0")) continue;
                    cachedBucketIds.add(album.bucketId);
                    album.name = name;
                    album.firstId = id;
                    album.photoIds.add(Long.valueOf(id));
                    albums.add(album);
                    // album.orientations is kept the same length and order as album.photoIds.
                    album.orientations.add(cursor.getInt(orientationColumn));
                } else {
                    // Add photo id to existing bucket id.
                    AlbumInfo savedAlbum = albums.get(cachedBucketIds.indexOf(album.bucketId));
                    // Appends to the album found through the aligned index, keeping photoIds and
                    // orientations the same length.
                    savedAlbum.photoIds.add(Long.valueOf(cursor.getLong(idColumn)));
                    savedAlbum.orientations.add(Integer.valueOf(cursor.getInt(orientationColumn)));
                }

            } while (cursor.moveToNext());
            // the last entry holds one cover item per album
            List<PhotoItem> cachedPhotos = new ArrayList<>();
            // Each real album holds at least one photo from its first row, so orientations.get(0)
            // exists. Example: buckets A with 3 photos and B with 1 give covers [A(3), B(1)] at
            // positions 0 and 1.
            for (int i = 0; i < albums.size(); i++) {
                cachedPhotos.add(new PhotoItem(activity, albums.get(i).name, albums.get(i).photoIds.size(), true, albums.get(i).firstId, albums.get(i).orientations.get(0)));
            }
            AlbumInfo allImages = new AlbumInfo();

            // Added after the covers are built, so it is always the last entry and is never
            // covered by itself.
            albums.add(allImages);
            allImages.photos = cachedPhotos;

            // Stops at size-1 so the cover entry keeps its cover items rather than being rebuilt
            // from its empty id lists.
            for (int i = 0 ; i <albums.size()-1; i ++){
                albums.get(i).photos = buildAlbumItems(i);
            }

        } else {
            // Reached when the query returns null or no rows; albums is empty, so both loops do
            // nothing and albums ends up holding only an empty cover entry.
            List<PhotoItem> cachedPhotos = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                cachedPhotos.add(new PhotoItem(activity, albums.get(i).name, albums.get(i).photoIds.size(), true, albums.get(i).firstId, albums.get(i).orientations.get(0)));
            }
            AlbumInfo allImages = new AlbumInfo();
            albums.add(allImages);
            allImages.photos = cachedPhotos;

            for (int i = 0 ; i <albums.size()-1; i ++){
                albums.get(i).photos = buildAlbumItems(i);
            }
        }
        // The cursor is closed after both branches have finished reading from it.
        if (cursor != null) {
            cursor.close();
        }
        return true;
    }

    /**
     * Starts the grid on the cover list (the last albums entry); the grid itself is the click
     * listener through onItemClick.
     */
    private void setupGrid() {
        photoGrid = getView().findViewById(R.id.gridView);
        photoGridAdapter = new PhotoGridAdapter(context, albums.get(albums.size()-1).photos, photoGrid);
        photoGrid.setAdapter(photoGridAdapter);
        photoGrid.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid exists only after an earlier onResume; its scroll position is saved before
        // setupGrid replaces the adapter.
        if(photoGrid!=null) {
            try {
                gridState = photoGrid.onSaveInstanceState();
            } catch (Exception e) {
            }
        }
        // Order matters: new PhotoItems start with zero counts, so updateSelectedCounts must
        // follow loadAlbums, and setupViews needs photoGrid and photoGridAdapter from setupGrid.
        loadAlbums();
        updateSelectedCounts();
        setupGrid();
        setupViews();
        // If an album was open before the rebuild, point the new adapter back at that album's
        // fresh list, provided the saved index still exists.
        if(!showingAlbums && albums!=null && (selectedAlbumIndex>=0 && selectedAlbumIndex < albums.size())) {
            photoGridAdapter.photos = albums.get(selectedAlbumIndex).photos;
            if(photoGrid!=null) {
                // Posted so the scroll state is restored after this callback returns and the grid
                // has taken in the new data.
                photoGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        if(gridState!=null)
                            photoGrid.onRestoreInstanceState(gridState);
                    }
                });
            }
        }
        photoGridAdapter.notifyDataSetChanged();

    }

    /**
     * Tells the listener the chooser is closing, then returns false; handleBack passes that value
     * on.
     */
    boolean cancelSelection() {
        if (selectionListener != null) {
            selectionListener.onClose();
        }
        return false;
    }

    public static int DEFAULT_SELECTION_COUNT = 9;

    /**
     * Scans the real albums, excluding the cover entry, and returns (album index, position) of the
     * first item with this id, or null if no album holds it, for example after a reload no longer
     * lists it.
     */
    Point findPosition(long id) {
        for (int i = 0; i < albums.size()-1; i++) {
            List<PhotoItem> photos = albums.get(i).photos;
            for (int j = 0; j < photos.size(); j++) {
                if (photos.get(j).getId() == id) {
                    return new Point(i, j);
                }
            }
        }
        return null;
    }

    /**
     * Parallel lists: entry i of each, and footer child i, describe the same pick; the same photo
     * may appear more than once.
     */
    List<Long> selectedIds = new ArrayList<>();
    List<Integer> selectedOrientations = new ArrayList<>();

    public int getMaxCount() {
        return maxCount;
    }

    public int getMinCount() {
        return minCount;
    }

    /**
     * Builds the spinner and the album list over the cover list; their position callbacks index
     * albums directly, which works because cover i is album i.
     */
    public void setupViews() {
        List<PhotoItem> fullList = new ArrayList<>();
        // loadAlbums always appends the cover entry, so after it runs this list is never empty.
        if (albums.size() > 0) {
            fullList = albums.get(albums.size() - 1).photos;
        }
        albumSpinnerAdapter = new AlbumSpinnerAdapter(context, fullList, null);
        // Choosing an album swaps the grid's data to that album and records its index. Both have
        // to change together so onItemClick reads ids from the album that is on screen.
        albumListAdapter = new AlbumListAdapter(context, albums.get(albums.size() - 1).photos, null, new AlbumListAdapter.OnAlbumSelectedListener() {
            @Override
            public void onAlbumSelected(int position) {
                photoGrid.setNumColumns(3);
                photoGridAdapter.photos = albums.get(position).photos;
                photoGridAdapter.notifyDataSetChanged();
                photoGrid.smoothScrollToPosition(0);
                showingAlbums = false;
                selectedAlbumIndex = position;
                albumRecyclerView.setVisibility(View.GONE);
                albumNameText.setText(albums.get(position).name);
                // -90 marks the album list as closed and 0 as open, matching the spinnerGroup
                // toggle below.
                albumArrowImage.setRotation(-90);
                photoGrid.setVisibility(View.VISIBLE);
            }
        });

        RecyclerView.LayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        albumRecyclerView.setLayoutManager(llm);
        albumRecyclerView.setHasFixedSize(true);
        albumRecyclerView.setAdapter(albumListAdapter);
        albumSpinner.setAdapter(albumSpinnerAdapter);
        // Same switch as the album list callback, but leaves the album list and grid visibility as
        // they are.
        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.getItemAtPosition(position).toString();
                photoGrid.setNumColumns(3);
                photoGridAdapter.photos = albums.get(position).photos;
                photoGridAdapter.notifyDataSetChanged();
                photoGrid.smoothScrollToPosition(0);
                showingAlbums = false;
                selectedAlbumIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Header tap toggles the album list and turns the arrow to match.
        spinnerGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(albumRecyclerView.getVisibility() == View.VISIBLE) {
                    albumRecyclerView.setVisibility(View.GONE);
                    albumArrowImage.setRotation(-90);
                } else {
                    albumRecyclerView.setVisibility(View.VISIBLE);
                    albumArrowImage.setRotation(0);
                }
            }
        });
        // Each setupViews call ends with the album list showing and the grid hidden, including on
        // resume with an album already chosen.
        albumRecyclerView.setVisibility(View.VISIBLE);
        photoGrid.setVisibility(View.GONE);
    }

    /**
     * True while the chooser is on screen with its album list up; a hidden chooser is not showing
     * anything.
     */
    public boolean isShowingAlbums() {
        return isVisible() && showingAlbums;
    }

    public boolean handleBack() {
        return cancelSelection();
    }

    /**
     * Dialog handler that clears the whole selection; -1 is the value of
     * DialogInterface.BUTTON_POSITIVE, and any other button leaves the selection unchanged.
     */
    class ClearAllListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case -1:
                    if (selectedImageLayout != null) {
                        selectedImageLayout.removeAllViews();
                        if (selectedIds != null && selectedIds.size() > 0) {
                            // For each pick, decrements the matching PhotoItem's count; duplicates
                            // decrement once per occurrence, so a photo picked twice drops from 2
                            // to 0.
                            for (int i = 0; i < selectedIds.size(); i++) {
                                Point p = findPosition(selectedIds.get(i));
                                if (p != null) {
                                    PhotoItem photoItem = albums.get(p.x).photos.get(p.y);
                                    photoItem.setSelectedCount(photoItem.getSelectedCount() - 1);
                                    int actualCount = albums.get(p.x).photos.get(p.y).getSelectedCount();
                                    // Reference equality checks whether that album is the list the
                                    // grid shows; only then can its cell be on screen.
                                    if (albums.get(p.x).photos == photoGridAdapter.photos) {
                                        if ((photoGrid.getFirstVisiblePosition() <= p.y) && (p.y <= photoGrid.getLastVisiblePosition())) {
                                            // A cell within the visible range may still have no
                                            // child view; the model is already updated, so only
                                            // the cell patch is skipped.
                                            if (photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition()) == null) continue;
                                            TextView countTextView = (TextView) photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.textViewSelectedItemCount);
                                            countTextView.setText("" + actualCount);

                                            if (actualCount <= 0 && countTextView.getVisibility() == View.VISIBLE) {
                                                countTextView.setVisibility(View.INVISIBLE);
                                                photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.choose).setVisibility(View.GONE);

                                            }
                                        }
                                    }
                                    continue;
                                }
                            }
                        }
                        // Both lists are cleared after the loop, since the loop reads selectedIds
                        // by index.
                        selectedIds.clear();
                        selectedOrientations.clear();
                        // Footer children were removed first, so both labels show 0.
                        footerCountButton.setText("" + selectedImageLayout.getChildCount());
                        deleteAllText.setText( "(" + selectedImageLayout.getChildCount() + ")");
                    }

                    return;
                case 1:
                    return;
            }
        }

    }

    /**
     * Refuses with a toast unless there are more picks than minCount. Otherwise it copies the
     * parallel lists into arrays and hands them to the listener; with no listener, the fragment
     * removes itself.
     */
    void submitSelection() {
        if (selectedIds.size() <= minCount) {
            // The message shows the smallest valid count, minCount + 1; with minCount 0 it reads
            // 1.
            Toast toast = Toast.makeText(context, String.format(getString(R.string.gallery_message_select_one), (getMinCount() + 1)), Toast.LENGTH_LONG);
            // Centers the toast and halves its default x and y offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else {
            long[] ids = new long[selectedIds.size()];
            for (int j = 0; j < selectedIds.size(); j++) {
                ids[j] = selectedIds.get(j).longValue();

            }
            // Relies on selectedOrientations having the same length as selectedIds, which
            // onItemClick and the delete handler keep by changing both together.
            int[] orientations = new int[selectedIds.size()];
            for (int j = 0; j < selectedIds.size(); j++) {
                orientations[j] = selectedOrientations.get(j).intValue();

            }
            if (selectionListener != null) {
                selectionListener.onPhotosSelected(ids, orientations, keepSelection, showPreview, showCamera);
            } else {
                // Any exception from the removal transaction is caught and ignored, so submission
                // never throws here.
                try {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same per-pick decrement as the dialog listener; it does nothing unless the view exists. It
     * also resets the count text and swaps back from the remove-all confirmation to the max label
     * and delete-all.
     */
    void clearSelection() {
        if (selectedImageLayout != null) {
            selectedImageLayout.removeAllViews();
            if (selectedIds != null && selectedIds.size() > 0) {
                for (int i = 0; i < selectedIds.size(); i++) {
                    Point p = findPosition(selectedIds.get(i));
                    if (p != null) {
                        PhotoItem photoItem = albums.get(p.x).photos.get(p.y);
                        photoItem.setSelectedCount(photoItem.getSelectedCount() - 1);
                        int actualCount = albums.get(p.x).photos.get(p.y).getSelectedCount();
                        // A cell is patched only when its album is the grid's current list and the
                        // position is on screen.
                        if (albums.get(p.x).photos == photoGridAdapter.photos) {
                            if ((photoGrid.getFirstVisiblePosition() <= p.y) && (p.y <= photoGrid.getLastVisiblePosition())) {
                                if (photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition()) == null) {
                                    continue;
                                }
                                TextView countTextView = (TextView) photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.textViewSelectedItemCount);
                                countTextView.setText("" + actualCount);
                                if(actualCount <= 0 && countTextView.getVisibility() == View.VISIBLE) {
                                    countTextView.setVisibility(View.INVISIBLE);
                                    photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.choose).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
            selectedIds.clear();
            selectedOrientations.clear();
            footerCountButton.setText("" + this.selectedImageLayout.getChildCount());
            countText.setText( "(" + this.selectedImageLayout.getChildCount() + ")");
            deleteAllText.setText( "(" + this.selectedImageLayout.getChildCount() + ")");
            // Undoes the state that the delete-all tap sets up.
            getView().findViewById(R.id.gallery_remove_all).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.gallery_max).setVisibility(View.VISIBLE);
            deleteAllText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With true, empties the selection and arms submitWhenReady so the next pick is submitted
     * alone; with false, it only clears that flag.
     */
    public void resetSelection(boolean submitWhenReady) {
        this.submitWhenReady = submitWhenReady;
        if (submitWhenReady){
            if (selectedIds != null) {
                // Walks backwards and removes each id as it goes, so the indexes of the ids still
                // to visit do not shift.
                for (int i = selectedIds.size() - 1; i >= 0; i--) {
                    // The Long returned by remove is unboxed to the long findPosition expects.
                    Point p = findPosition(selectedIds.remove(i));
                    if (p != null) {
                        PhotoItem photoItem = albums.get(p.x).photos.get(p.y);
                        photoItem.setSelectedCount(photoItem.getSelectedCount() - 1);
                        int actualCount = albums.get(p.x).photos.get(p.y).getSelectedCount();
                        if (albums.get(p.x).photos == photoGridAdapter.photos) {
                            if ((photoGrid.getFirstVisiblePosition() <= p.y) && (p.y <= photoGrid.getLastVisiblePosition())) {
                                if (photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition()) == null) continue;
                                TextView countTextView = (TextView) photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.textViewSelectedItemCount);
                                countTextView.setText("" + actualCount);
                                if(actualCount <= 0 && countTextView.getVisibility() == View.VISIBLE) {
                                    countTextView.setVisibility(View.INVISIBLE);
                                    photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.choose).setVisibility(View.GONE);
                                }
                            }
                        }
                        continue;
                    }
                }
            }
            if (selectedOrientations != null) {
                selectedOrientations.clear();
            }
            if (selectedImageLayout != null) {
                selectedImageLayout.removeAllViews();
            }
            // countText is reset under the same null check, since both labels are looked up
            // together in onCreateView.
            if (deleteAllText != null) {
                deleteAllText.setText( "(0)");
                countText.setText("(0)");
            }
        }

    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Also forces the cap to DEFAULT_SELECTION_COUNT. A selection above it is dropped whole, not
     * trimmed: 12 picks against a cap of 9 become 0, provided the view exists for clearSelection
     * to act.
     */
    public void setKeepSelection(boolean keepSelection) {
        this.keepSelection = keepSelection;
        setMaxCount(DEFAULT_SELECTION_COUNT);
        if (selectedIds != null && selectedIds.size() > maxCount) {
            clearSelection();
        } else {
            if (selectedImageLayout != null && selectedImageLayout.getChildCount() > maxCount) {
                clearSelection();
            }
        }
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    /**
     * Updates the label only when the view exists; onCreateView formats it from the stored value
     * otherwise.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        if (this.maxText != null) {
            this.maxText.setText(String.format(getString(R.string.gallery_lib_max),this.maxCount));
        }
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * A click either opens an album, while the covers are shown, or adds the clicked photo to the
     * selection.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Here position is a cover position, which equals the album index.
        if (showingAlbums) {
            photoGrid.setNumColumns(3);
            photoGridAdapter.photos = albums.get(position).photos;
            photoGridAdapter.notifyDataSetChanged();
            photoGrid.smoothScrollToPosition(0);
            showingAlbums = false;
            selectedAlbumIndex = position;
        } else {
            // The cap counts footer thumbnails. Example: with maxCount 15, the 16th pick is
            // refused with a toast.
            if (selectedImageLayout.getChildCount() < maxCount) {

                // Each footer item gets the shared click handler on its delete icon; the handler
                // finds the item through this icon's parent.
                View selectedItemView = LayoutInflater.from(context).inflate(R.layout.ulayout_footer_item, null);
                ImageView deleteImage = selectedItemView.findViewById(R.id.imageView_delete);
                deleteImage.setOnClickListener(clickHandler);
                ImageView selectedImage = selectedItemView.findViewById(R.id.imageView);

                // If selectedAlbumIndex or position is out of range, the inflated item is dropped
                // and nothing changes.
                if (selectedAlbumIndex >= 0 && selectedAlbumIndex < albums.size() && position >= 0 && position < albums.get(selectedAlbumIndex).photoIds.size()) {
                    long photoId = albums.get(selectedAlbumIndex).photoIds.get(position).longValue();
                    selectedIds.add(Long.valueOf(photoId));
                    // id, orientation and footer view are appended in the same call, so their
                    // indexes stay aligned for the delete handler.
                    selectedOrientations.add(albums.get(selectedAlbumIndex).orientations.get(position));
                    Bitmap bm = AlbumRepository.loadBitmap(context, photoId, albums.get(selectedAlbumIndex).orientations.get(position).intValue());
                    if (bm != null) {
                        selectedImage.setImageBitmap(bm);
                    }
                    selectedImageLayout.addView(selectedItemView);
                    footerCountButton.setText("" + this.selectedImageLayout.getChildCount());
                    countText.setText("" + "(" + this.selectedImageLayout.getChildCount() + ")");
                    deleteAllText.setText( "(" + this.selectedImageLayout.getChildCount() + ")");
                    // photoGridAdapter.photos is the selected album's list, since every album
                    // switch sets both, so position names the same photo as
                    // photoIds.get(position).
                    PhotoItem photoItem = photoGridAdapter.photos.get(position);
                    photoItem.setSelectedCount(photoItem.getSelectedCount() + 1);
                    // Patches the clicked cell directly rather than rebinding the grid; picking
                    // the same photo again raises its shown count, 1 to 2.
                    TextView countTextView = view.findViewById(R.id.textViewSelectedItemCount);
                    View blueOverlayPhoto = view.findViewById(R.id.choose);
                    countTextView.setText("" + photoGridAdapter.photos.get(position).getSelectedCount());
                    if (countTextView.getVisibility() == View.INVISIBLE) {
                        countTextView.setVisibility(View.VISIBLE);
                        blueOverlayPhoto.setVisibility(View.VISIBLE);
                    }
                    // A pending one-shot submit fires right after this pick is recorded, and the
                    // flag is cleared even if submitSelection refuses.
                    if (submitWhenReady) {
                        submitSelection();
                        submitWhenReady = false;
                    }
                }
            } else {
                // The message is formatted with the cap, for example 15.
                Toast toast = Toast.makeText(context, String.format(getString(R.string.gallery_no_more), maxCount), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        }
    }

    /**
     * Re-applies the picks to the freshly built PhotoItems, adding one per occurrence, so a photo
     * picked twice shows 2; ids no longer found are skipped.
     */
    void updateSelectedCounts() {
        if (selectedIds != null && !selectedIds.isEmpty()) {
            for (int i = 0; i < selectedIds.size(); i++) {
                Point p = findPosition(selectedIds.get(i));
                if (p != null) {
                    PhotoItem photoItem = albums.get(p.x).photos.get(p.y);
                    photoItem.setSelectedCount(photoItem.getSelectedCount() + 1);
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * The branches are independent if statements keyed on view id, so each click runs only the
     * branch for that view.
     */
    class ChooserClickHandler implements android.view.View.OnClickListener {
        ChooserClickHandler() {
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.gallery_header_back_button) {
                cancelSelection();
            }
            // Removes one pick: the footer item, its entries in both lists, and one count from its
            // PhotoItem and visible cell.
            if(view.getId() == R.id.imageView_delete) {
                View parent = (View) view.getParent();
                // The icon's parent is the footer item and its grandparent the strip; a detached
                // item is ignored.
                if(parent==null || parent.getParent() == null) return;
                ViewGroup layout = (ViewGroup) parent.getParent();
                // The footer item's index equals its index in selectedIds, because items are added
                // and removed in step with the lists.
                int index = layout.indexOfChild(parent);
                selectedImageLayout.removeView(parent);
                footerCountButton.setText("" + selectedImageLayout.getChildCount());
                countText.setText("" + "(" + selectedImageLayout.getChildCount() + ")");
                deleteAllText.setText( "(" + selectedImageLayout.getChildCount() + ")");
                // The lists are read by that index before it shifts; findPosition then locates the
                // photo so its count can drop.
                long id = selectedIds.remove(index).longValue();
                selectedOrientations.remove(index);
                Point p = findPosition(id);
                if(p!=null) {
                    PhotoItem photoItem = albums.get(p.x).photos.get(p.y);
                    photoItem.setSelectedCount(photoItem.getSelectedCount()-1);
                    int actualCount = albums.get(p.x).photos.get(p.y).getSelectedCount();
                    if(albums.get(p.x).photos == photoGridAdapter.photos) {
                        if(((photoGrid.getFirstVisiblePosition() <= p.y) && (p.y <= photoGrid.getLastVisiblePosition()))) {
                            if(photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition())!=null) {
                                TextView countTextView = (TextView) photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.textViewSelectedItemCount);
                                countTextView.setText("" + actualCount);

                                if (actualCount <= 0 && countTextView.getVisibility() == View.VISIBLE) {

                                    countTextView.setVisibility(View.INVISIBLE);
                                    photoGrid.getChildAt(p.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.choose).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }

            // First step of clear-all: with at least one pick, show the remove-all confirmation in
            // place of the max and delete-all labels.
            if (view.getId() == R.id.gallery_delete_all) {
                if(selectedImageLayout==null || selectedImageLayout.getChildCount()==0) return;
                removeAllText.setVisibility(View.VISIBLE);
                maxText.setVisibility(View.INVISIBLE);
                deleteAllText.setVisibility(View.INVISIBLE);
                removeAllText.startAnimation(slideAnimation);
            }
            // Second step: the confirmation clears everything through clearSelection.
            if (view.getId() == R.id.gallery_remove_all) {
                clearSelection();
            }
            if (view.getId() == R.id.button_footer_count || view.getId() == R.id.gallery_next || view.getId() == R.id.tv_count) {
                submitSelection();
            }
        }
    }

    /**
     * Callback from the chooser: onClose on back or cancel, onPhotosSelected on a successful
     * submit.
     */
    public interface SelectionListener {
        void onClose();

        /**
         * ids and orientations are parallel, in pick order, possibly with repeats; the three flags
         * are passed through from their setters.
         */
        void onPhotosSelected(long[] ids, int[] orientations, boolean keepSelection, boolean showPreview, boolean showCamera);
    }


}
