/*
 * Inflates the subclass's layout and runs the three hooks on it in that fixed order, before
 * returning the view to the fragment manager.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** A fragment built in three steps: initData, then initView on the inflated layout, then initListeners. */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initData();
        initView(view);
        initListeners();
        return view;
    }

    protected abstract void initData();

    protected abstract void initView(View view);

    protected abstract void initListeners();

    protected abstract int getLayoutId();
}
