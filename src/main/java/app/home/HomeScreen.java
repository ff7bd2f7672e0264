/*
 * Builds a home screen by acting on a separate StartHomeActivity passed to the constructor: it
 * sets that activity's layout, paints the title with a gradient, wires eight buttons to inherited
 * navigation helpers and fills an ad slot. Every handler passes the wrapped activity, not this
 * object, so the instance must come from the one-argument constructor before initHomeScreen or
 * loadNativeAds is called.
 */
package app.home;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import beauty.picshop.filters.selfie.R;

import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BaseMainActivity;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.StartHomeActivity;

import ads.AdsHelper;

public class HomeScreen extends StartHomeActivity {
    /**
     * The activity whose views and context every method here uses; only the one-argument
     * constructor sets it.
     */
    StartHomeActivity activity;
    public HomeScreen(StartHomeActivity activity){
        this.activity = activity;
    }

    @Override
    public void initHomeScreen(@Nullable Bundle savedInstanceState) {

        activity.setContentView(R.layout.uhome_option5_activity);

        TextView txt_title = (TextView)activity.findViewById(R.id.txt_home3_title);
        // The gradient needs the measured width, so it is applied from a global-layout callback;
        // the listener is never removed, so it runs again on each later layout pass.
        txt_title.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        () -> applyGradientTitle(txt_title)
                );

        activity.findViewById(R.id.home_feature_btn).setOnClickListener(v -> onFeatureClick(v));
        activity.findViewById(R.id.home_beauty_btn).setOnClickListener(v -> onBeautyClick(v));
        activity.findViewById(R.id.home_collage_btn).setOnClickListener(v -> onCollageClick(v));
        activity.findViewById(R.id.home_square_btn).setOnClickListener(v -> onSquareClick(v));
        activity.findViewById(R.id.home_gallery_btn).setOnClickListener(v -> onGalleryClick(v));
        activity.findViewById(R.id.home_camera_btn).setOnClickListener(v -> onCameraClick(v));
        activity.findViewById(R.id.home_rate_btn).setOnClickListener(v -> onRateClick(v));
        activity.findViewById(R.id.home_policy_btn).setOnClickListener(v -> onPolicyClick(v));
    }

    private void applyGradientTitle(TextView txt_title){
        // The gradient runs from the right edge (x = width) to x = 0, so the start color sits at
        // the right and the second color at the left, with CLAMP holding the end colors beyond
        // that span.
        LinearGradient pos_linear_grad =  new LinearGradient(txt_title.getWidth(), 0, 0, 0,
                new int[] {
                        ContextCompat.getColor(activity, R.color.home3_title_start),
                        ContextCompat.getColor(activity, R.color.home3_title_middlle)
                },
                new float[] {0,1.0f},
                Shader.TileMode.CLAMP
        );
        txt_title.getPaint().setShader(pos_linear_grad);
    }

    /**
     * Each handler ignores the clicked view and passes the wrapped activity to one inherited
     * helper.
     */
    private void onFeatureClick(View v) {
        openHomeWithAdAlt(activity);
    }

    private void onBeautyClick(View v) {
        openHomeWithAd(activity);
    }

    private void onCollageClick(View v) {
        openGalleryChooserAfterAd(activity);
    }

    private void onSquareClick(View v) {
        runAdThenDispatch(activity);
    }

    private void onGalleryClick(View v) {
        openGalleryAfterAd(activity);
    }

    private void onCameraClick(View v) {
        openCameraAfterAd(activity);
    }

    private void onRateClick(View v) {
        showRateDialog(activity);
    }

    private void onPolicyClick(View v) {
        BaseMainActivity.showPrivacyPolicy(activity);
    }


    @Override
    public void loadNativeAds() {
        // Places a native ad into the rlt_home_ads_native container using the two layouts and the
        // "ads.json" asset name.
        AdsHelper.showNativeAd(
                AdsHelper.newInstance(
                        R.layout.uads_home3_fragment, "ads.json",
                        R.layout.ulayout_admob_hom3
                ), false, 16,
                R.id.rlt_home_ads_native, 0,
                activity
        );
    }

    public HomeScreen() {}
}
