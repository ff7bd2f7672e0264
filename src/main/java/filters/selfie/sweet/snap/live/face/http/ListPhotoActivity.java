/*
 * Shows a three-column photo grid and acts on the tapped position according to the mode read from
 * the launching intent. With mode 3 the photos come from BitmapScaler, the title reads as gallery,
 * and a tap sends that photo's path to SaveAndShareActivity and closes this screen. With any other
 * mode a tap opens FrameEditorActivity for the image path from the intent, using the position as
 * the frame. The adapter reports taps through the ColorSelectListener callback onItemSelected.
 */
package filters.selfie.sweet.snap.live.face.http;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.filters.selfie.R;

import com.safedk.android.utils.Logger;

import utils.AppUtils;
import model.PhotoItem;
import helper.AdManager;
import listener.ColorSelectListener;
import media.BitmapScaler;
import photogrid.PhotoGridAdapter;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.AbstractActivity;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.ContentActivity;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.SaveAndShareActivity;
import filters.selfie.sweet.snap.live.face.server.frames.datasource.FrameEditorActivity;

import java.util.ArrayList;

public class ListPhotoActivity extends ContentActivity implements ColorSelectListener, View.OnClickListener {

    private PhotoGridAdapter adapter;
    private ArrayList<PhotoItem> photos;
    private int maxCount;
    /**
     * Read once in initViews. The value 3 is the only one that loads photos and selects the
     * gallery title and tap branch.
     */
    private int mode;
    private TextView countText;
    private TextView titleText;
    private String imagePath;
    private RecyclerView recyclerView;
    private View backButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.ulayout_list;
    }

    @Override
    protected AbstractActivity.ToolbarType getToolbarType() {
        return AbstractActivity.ToolbarType.NONE;
    }

    @Override
    protected void initViews() {
        AdManager.initAds(this);
        com.photo.frame.ads.AdManager.loadSponsoredAd(this, (FrameLayout) findViewById(R.id.fml_list_photo_sponsored), 1);

        // getExtras() must be non-null here. Missing int keys read as 0 and a missing IMAGE_PATH
        // reads as null.
        maxCount = getIntent().getExtras().getInt("KEY_MAX_COUNT");
        mode = getIntent().getExtras().getInt("KEY_CHOOSE");
        imagePath = getIntent().getExtras().getString("IMAGE_PATH");

        countText = findViewById(R.id.tv_count);
        titleText = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.btn_back);

        // Only mode 3 fills the photo list here.
        if (mode == 3)
            this.photos = BitmapScaler.loadPhotos(this);

        adapter = new PhotoGridAdapter(this.photos, activity, maxCount, this);
        recyclerView = findViewById(R.id.rcv_data);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Both views route to onClick, but onClick acts only on the back button, so a tap on the
        // count text does nothing there.
        backButton.setOnClickListener(this);
        countText.setOnClickListener(this);
    }

    @Override
    protected void updateTitle() {
        if (mode == 3) {
            titleText.setText(getString(R.string.gallery));
        } else
            titleText.setText(getString(R.string.choose_photo));

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onItemSelected(int position) {
        if (this.mode == 3) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_CHOOSE", this.photos.get(position).getPath());
            AdManager.launchActivity(this.activity, SaveAndShareActivity.class, bundle);
            // Finishing after the launch means back from the share screen skips this grid.
            finish();
        } else {
            int maxSize = AppUtils.calculateMaxSize(this, 1, 1500.0F);

            Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
            // The editor gets the image path from the incoming intent, not the tapped photo. The
            // tapped position is sent as the frame, with frame type 0.
            intent.putExtra("selectedImagePath", this.imagePath);
            intent.putExtra("MAX_SIZE", maxSize);
            intent.putExtra("selectedFrameRes", position);
            intent.putExtra("selectedFrameType", 0);

            // Runs just before the editor is started.
            AppUtils.prepareEditor(this);

            startActivitySafely(this, intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Compares by identity with the view stored in initViews.
        if (view == this.backButton)
            onBackPressed();
    }

    // Starts the activity; a null intent is ignored.
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        activity.startActivity(intent);
    }
}
