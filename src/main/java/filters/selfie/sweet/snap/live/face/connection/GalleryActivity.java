/*
 * Hosts a CollectionFragment under a title bar, with ads loaded into a sponsored container.
 * initViews starts the ads. updateTitle sets the title, adds a new fragment, makes the fragment's
 * back notification remove that fragment, and makes the header back button finish the activity.
 */
package filters.selfie.sweet.snap.live.face.connection;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import beauty.picshop.filters.selfie.R;

import app.collection.CollectionFragment;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.AbstractActivity;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.ContentActivity;
import helper.AdManager;

public class GalleryActivity extends ContentActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.ulayout_list;
    }

    private void removeFragment(CollectionFragment fragment) {
        // Allowing state loss lets the removal run after the activity's state was saved, but a
        // restore from that saved state will not reflect the removal.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected AbstractActivity.ToolbarType getToolbarType() {
        return AbstractActivity.ToolbarType.NONE;
    }

    @Override
    protected void initViews() {
        AdManager.initAds(this);
        com.photo.frame.ads.AdManager.loadSponsoredAd(this, (ViewGroup) findViewById(R.id.fml_list_photo_sponsored), 3);
    }

    @Override
    protected void updateTitle() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.gallery);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each call to updateTitle adds another new fragment instance to the container.
        CollectionFragment collectionFragment = new CollectionFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.gallery_fragment_container, collectionFragment);
        // The commit is asynchronous, so the listener below is set on the instance before its
        // transaction runs.
        fragmentTransaction.commitAllowingStateLoss();
        // The listener captures this same fragment instance, so back from the fragment passes that
        // instance to removeFragment.
        collectionFragment.setBackListener(new CollectionFragment.BackListener() {
            @Override
            public void onBack() {
                removeFragment(collectionFragment);
            }
        });
        // The header button finishes the whole activity, while the fragment's own back only
        // removes the fragment.
        findViewById(R.id.btn_back).setOnClickListener(view -> onBackClicked(view));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void initData() {

    }
}
