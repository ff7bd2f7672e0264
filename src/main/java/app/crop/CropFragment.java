/*
 * Shows a crop screen for a bitmap and reports the outcome through a CropListener. Callers pass
 * the bitmap with setBitmap and the listener with setListener before the fragment starts. onStart
 * builds a CropView sized from the screen, centers it in the container and binds eleven mode
 * buttons plus ok, apply and cancel to one shared listener. That listener routes each tap by view
 * id through myClickHandler: mode button n selects CropView mode n-1 and is the only one drawn in
 * red. Ok and apply send the CropView's four edges to onCropApplied, and cancel sends
 * onCropCancelled.
 */
package app.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import beauty.picshop.filters.selfie.R;

import cropview.CropView;

public class CropFragment extends Fragment
{
    /**
     * Set in onAttach from getActivity() and used as the CropView's context in onStart.
     */
    Context context;
    Button[] modeButtons;
    /**
     * Set to true in onStart; applyCrop and cancelIfActive call the listener only when it is true.
     */
    boolean active = false;
    /**
     * Read only in onStart when the CropView is built, so a later setBitmap call does not change a
     * CropView that already exists.
     */
    Bitmap bitmap;
    CropListener listener;
    /**
     * One instance serves all fourteen buttons, so the view id is the only thing that tells the
     * taps apart.
     */
    View.OnClickListener clickListener = new ClickListener();
    /**
     * Cleared to null in onStart just before it is passed to CropView, so CropView always receives
     * a null path here.
     */
    String path;
    CropView cropView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Retaining the instance keeps fields such as bitmap and listener across activity
        // recreation, because the same fragment object is reattached.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.ufragment_crop, container, false);
        final HorizontalScrollView hsv = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_fragment_crop_footer);
        // The measured width is read inside the delayed runnable so that a layout pass can run
        // first; before measurement getMeasuredWidth returns 0 and the scroll would not move.
        hsv.postDelayed(
            new Runnable() {public void run() { hsv.scrollTo(layout.getChildAt(0).getMeasuredWidth(), 0); }}
        ,500);

        // Runs 1000 ms after the first scroll, so the strip first jumps right by one child's width
        // and then returns to its left edge.
        hsv.postDelayed(
            new Runnable() {public void run() { hsv.fullScroll(HorizontalScrollView.FOCUS_LEFT); }}
        ,1500);

        return view;
    }

    // Builds the crop view and wires up the mode and action buttons.
    @Override
    public void onStart()
    {
        super.onStart();
        path = null;
        active = true;

        int screenwidth = getResources().getDisplayMetrics().widthPixels;
        // Both values are raw pixels; on a 1080x1920 display the CropView gets 1080 by 1764.
        int screenHeight = getResources().getDisplayMetrics().heightPixels - 156;

        cropView = new CropView(context, path, screenwidth, screenHeight, bitmap, 1);

        final RelativeLayout mainView = getView().findViewById(R.id.crop_view_container);
        final RelativeLayout.LayoutParams mainViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so together with the next rule the crop view is centered on
        // both axes in the container.
        mainViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        mainViewParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        mainView.addView(cropView, mainViewParams);

        // Index i holds button i+1, and setMode and highlightMode use the same index, so button1
        // maps to mode 0 and button11 to mode 10.
        modeButtons = new Button[11];
        modeButtons[0] = getView().findViewById(R.id.button1);
        modeButtons[1] = getView().findViewById(R.id.button2);
        modeButtons[2] = getView().findViewById(R.id.button3);
        modeButtons[3] = getView().findViewById(R.id.button4);
        modeButtons[4] = getView().findViewById(R.id.button5);
        modeButtons[5] = getView().findViewById(R.id.button6);
        modeButtons[6] = getView().findViewById(R.id.button7);
        modeButtons[7] = getView().findViewById(R.id.button8);
        modeButtons[8] = getView().findViewById(R.id.button9);
        modeButtons[9] = getView().findViewById(R.id.button10);
        modeButtons[10] = getView().findViewById(R.id.button11);

        for (Button button: modeButtons) {
            button.setOnClickListener(clickListener);
        }

        getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
        // Highlighting and setting mode 0 together makes the button colors match the CropView's
        // mode before any tap.
        highlightMode(0);
        cropView.setMode(0);
    }

    /**
     * Passes the edges in left, top, right, bottom order, which arrive in onCropApplied as x1, y1,
     * x2, y2.
     */
    private void applyCrop()
    {
        if (active)
            listener.onCropApplied(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
    }

    private void cancelIfActive()
    {
        if (active)
            listener.onCropCancelled();
    }

    /**
     * Unlike cancelIfActive, this skips the active check and always calls onCropCancelled, so the
     * listener must already be set.
     */
    public void handleBackPressed()
    {
        listener.onCropCancelled();
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public void setListener(CropListener listener)
    {
        this.listener = listener;
    }

    /**
     * Resets all eleven buttons to crop_text_color and then paints one red, so only one button is
     * ever highlighted; num must be 0 to 10, for example highlightMode(3) reddens button4.
     */
    void highlightMode(int num)
    {
        for (int i = 0; i < modeButtons.length; i++)
            modeButtons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.crop_text_color));
        modeButtons[num].setTextColor(ContextCompat.getColor(getActivity(), R.color.red_main));
    }

    class ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            myClickHandler(view);
        }
    }

    /**
     * Ok and apply take the same path, and an id not listed here is ignored.
     */
    public void myClickHandler(View view) {

        int id = view.getId();
        if (id == R.id.button1) {
            cropView.setMode(0);
            highlightMode(0);
        } else if (id == R.id.button2) {
            cropView.setMode(1);
            highlightMode(1);
        } else if (id == R.id.button3) {
            cropView.setMode(2);
            highlightMode(2);
        } else if (id == R.id.button4) {
            cropView.setMode(3);
            highlightMode(3);
        } else if (id == R.id.button5) {
            cropView.setMode(4);
            highlightMode(4);
        } else if (id == R.id.button6) {
            cropView.setMode(5);
            highlightMode(5);
        } else if (id == R.id.button7) {
            cropView.setMode(6);
            highlightMode(6);
        } else if (id == R.id.button8) {
            cropView.setMode(7);
            highlightMode(7);
        } else if (id == R.id.button9) {
            cropView.setMode(8);
            highlightMode(8);
        } else if (id == R.id.button10) {
            cropView.setMode(9);
            highlightMode(9);
        } else if (id == R.id.button11) {
            cropView.setMode(10);
            highlightMode(10);
        } else if (id == R.id.button_ok || id == R.id.button_apply_action) {
            applyCrop();
        } else if (id == R.id.button_cancel_action) {
            cancelIfActive();
        }
    }

    public interface CropListener
    {
        void onCropCancelled();

        /**
         * Receives the CropView's left, top, right and bottom positions in that order.
         */
        void onCropApplied(int x1, int y1, int x2, int y2);
    }
}
