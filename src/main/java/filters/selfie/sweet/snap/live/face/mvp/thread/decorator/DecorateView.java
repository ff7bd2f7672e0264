/*
 * Base view for items placed over an image, such as stickers. Its hit-testing, selection, matrix
 * and data hooks return defaults that report no hit, no selection and no data, and subclasses
 * override them. It stores a touch-up listener for subclasses to call. It also offers a delete
 * confirmation dialog that removes a given view from its parent, runs this object's onRemoved and
 * then notifies a callback.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import beauty.picshop.filters.selfie.R;

import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;

import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;

public class DecorateView extends View {
    /**
     * Only stored here; subclasses call it with their own data when a touch ends.
     */
    protected OnDecorateViewTouchUpListener touchUpListener;

    public DecorateView(Context context) {
        super(context);
    }

    public interface OnDecorateViewTouchUpListener {
        void onTouchUp(BaseData data);
    }

    // Default no-op implementations; subclasses provide the real behaviour.
    public boolean containsPoint(float x, float y) {
        return false;
    }

    public float findTouchedHandle(float x, float y) {
        // Returns -2 for any point unless a subclass overrides it.
        return -2f;
    }

    public boolean isDecorateViewSelected() {
        return false;
    }

    public void onRemoved() {
    }

    public BaseData getData() {
        return null;
    }

    public void setDecorateViewSelected(boolean select) {

    }

    public void setMatrix(MyMatrix matrix) {

    }

    public void setOnDecorateViewTouchUp(OnDecorateViewTouchUpListener listener) {
        this.touchUpListener = listener;
    }

    // Asks for confirmation, then detaches the view from its parent and notifies the callback.
    public void showDeleteConfirm(Context context, final View view, final DialogHost.DeleteCallback deleteCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.delete_image_message).setCancelable(true).setPositiveButton(context.getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // If the view was already detached, confirming does nothing: no removal, no
                // onRemoved and no callback.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                    // Runs on this DecorateView, which need not be the view that was just removed.
                    onRemoved();
                    if (deleteCallback != null) {
                        // The removed view must implement DialogHost, or this cast throws.
                        deleteCallback.onDeleted((DialogHost) view);
                    }
                }
            }
        }).setNegativeButton(context.getString(R.string.negative_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }
}
