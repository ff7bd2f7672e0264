/*
 * Shows the images of the first album returned by AlbumRepository in a three-column grid and opens
 * SaveAndShareActivity for a tapped image. onCreateView builds the grid and finds the empty-state
 * view. Each onResume saves the grid's scroll state, reloads the albums, rebuilds the adapter,
 * shows or hides the empty view, and posts a task that restores the saved scroll state. A tap goes
 * from the adapter through ItemClickHandler to onItemSelected. Back notifications go to whatever
 * listener the host set with setBackListener.
 */
package app.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.safedk.android.utils.Logger;

import album.AlbumInfo;
import beauty.picshop.filters.selfie.R;
import repository.AlbumRepository;
import images.ImageAdapter;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.GridSpacingItemDecoration;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.SaveAndShareActivity;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {
    /**
     * Replaced on every onResume; only the album at index 0 is ever displayed or used for taps.
     */
    List<AlbumInfo> albums;
    /**
     * Captured from the layout manager in onResume before the adapter is replaced, then applied by
     * ScrollRestoreTask.
     */
    Parcelable layoutState;
    /**
     * Set in onAttach and used as the context for the repository and for the share intent.
     */
    Activity activity;
    BackListener backListener;
    ImageAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private View emptyView;

    public CollectionFragment() {
        new BackButtonListener();
    }

    // Starts the activity; a null intent is ignored.
    public static void startActivityInFragment(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        fragment.startActivity(intent);
    }

    /**
     * Rounds the display-metrics conversion, e.g. 5 dp at density 1.5 gives 7.5, which rounds to 8
     * px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * The adapter position is used directly as an index into the first album's paths list, so that
     * list must line up with the items list the adapter shows.
     */
    private void onItemSelected(int position) {
        openSaveAndShare(this.albums.get(0).paths.get(position));
    }

    /**
     * A new adapter is built on each call. An empty album list gives an empty grid instead of
     * indexing into album 0.
     */
    private void setupAdapter() {
        if (this.albums.size() <= 0) {
            this.adapter = new ImageAdapter(getActivity(), new ArrayList<>());
        } else {
            this.adapter = new ImageAdapter(getActivity(), this.albums.get(0).items);
        }
        this.adapter.setOnItemClickListener(new ItemClickHandler());
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first visible position is read before the reload. The restore task is posted only
        // when it is above 0, that is, when the grid was scrolled past its first item.
        int i = this.gridLayoutManager.findFirstVisibleItemPosition();
        if (this.gridLayoutManager != null)
            try {
                this.layoutState = this.gridLayoutManager.onSaveInstanceState();
            } catch (Exception exception) {
            }
        this.albums = AlbumRepository.getAlbums(this.activity);
        setupAdapter();
        if (this.albums != null && i > 0 &&
                this.recyclerView != null)
            this.recyclerView.post(new ScrollRestoreTask());
        // The empty view is hidden only when the first album has at least one item. INVISIBLE
        // keeps its layout space.
        if (this.albums != null && this.albums.size() > 0 &&
                this.albums.get(0).items != null
                && this.albums.get(0).items.size() > 0) {
            this.emptyView.setVisibility(View.INVISIBLE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Returns true whether or not a listener is set.
     */
    boolean notifyBack() {
        if (this.backListener != null)
            this.backListener.onBack();
        return true;
    }

    public void openSaveAndShare(String path) {
        Intent intent = new Intent(this.activity, SaveAndShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CHOOSE", path);
        // KEY_CHOOSE carries the tapped path, and fromAct is fixed at 1 for this caller.
        bundle.putInt("fromAct", 1);
        intent.putExtras(bundle);
        startActivityInFragment(this, intent);
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores getActivity() rather than the parameter.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ufragment_collection, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rcv_collection);
        this.emptyView = view.findViewById(R.id.imv_album_nodata);
        // The span count of 3 matches the count given to GridSpacingItemDecoration on the next
        // line, which also gets 5 dp of spacing.
        this.gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(5), true));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        return view;
    }

    public interface BackListener {
        void onBack();
    }

    /**
     * Does nothing when onResume saved no state.
     */
    class ScrollRestoreTask implements Runnable {
        @Override
        public void run() {
            if (CollectionFragment.this.layoutState != null)
                CollectionFragment.this.gridLayoutManager.onRestoreInstanceState(CollectionFragment.this.layoutState);
        }
    }

    /**
     * Reacts only to clicks from the view with the gallery header back button id.
     */
    class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.gallery_header_back_button)
                CollectionFragment.this.notifyBack();
        }
    }

    class ItemClickHandler implements ImageAdapter.OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            CollectionFragment.this.onItemSelected(position);
        }
    }
}
