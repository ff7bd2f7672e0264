package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.os.Bundle;

/**
 * A screen laid out from getLayoutResId(): after the layout is set, initViews() finds the views,
 * then updateTitle() and initData() run, in that order.
 */
public abstract class ContentActivity extends AbstractActivity {

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected abstract void updateTitle();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initViews();
        updateTitle();
        initData();
    }
}
