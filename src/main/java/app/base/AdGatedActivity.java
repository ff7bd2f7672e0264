/*
 * Holds a screen back until two conditions are met, a start delay and an ad-and-data step, then
 * calls onReadyToProceed once. onCreate applies the window mode, initializes ads and lets the
 * subclass build its content. When a network is available, it either posts itself as a delayed
 * Runnable or marks the delay done at once. Unless the intent asks for a manual start, a
 * RemoteDataLoader then fetches data and, through runAfterAd, delivers it after an ad; load
 * failure and each resume also mark the ad step done. The delivery, failure, manual, resume and
 * delay paths share delayDone, adShown and resumed, and all of them end in checkReady.
 */
package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.photo.frame.ads.AdManager;

import org.json.JSONArray;

import app.common.AlertDialogHelper;
import app.common.DebugLog;
import app.common.ViewUtils;
import app.loader.RemoteDataLoader;

public abstract class AdGatedActivity extends AppCompatActivity implements Runnable,
        RemoteDataLoader.LoadCallback {
    /**
     * Set true by delivery, load failure, manual start or resume; nothing here sets it back to
     * false, so once set it stays set.
     */
    public boolean adShown;
    /**
     * Set by run after the posted delay, or at once in onCreate when no delayed start is wanted;
     * without a network neither path runs, so checkReady cannot proceed.
     */
    public boolean delayDone;
    /**
     * True between onResume and onPause; data delivery and the manual start only act while it is
     * true.
     */
    public boolean resumed;
    private boolean proceeded;

    public abstract String getAdPlacement();

    public abstract int getContainerId();

    /**
     * Wait before delayDone is set, used only when isDelayedStart returns true.
     */
    public int getDelayMillis() {
        return 2000;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isDownloadEnabled() {
        return true;
    }

    public boolean isDelayedStart() {
        return false;
    }

    public abstract void setupContent(@Nullable Bundle bundle);

    public void onNoNetwork() {
    }

    public void onDownloadFailed() {
    }

    public void onDataLoaded(JSONArray data) {
    }

    public void onReadyToProceed() {
    }

    public void onAdDismissed() {
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        if (isFullScreen()) {
            // The no-title feature must be requested before content is added, so this runs ahead
            // of setupContent.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        AdManager.init(this);
        setupContent(bundle);
        if (ViewUtils.isNetworkAvailable(this)) {
            if (isDelayedStart()) {
                // Posts this activity as the Runnable on the main thread; run then sets delayDone
                // after getDelayMillis, 2000 ms by default.
                new Handler(Looper.getMainLooper()).postDelayed(this, (long) getDelayMillis());
            } else {
                this.delayDone = true;
            }
            Intent intent = getIntent();
            // A missing intent, or a missing or false startManual extra, takes the download path.
            if (intent == null || !intent.getBooleanExtra("startManual", false)) {
                RemoteDataLoader.DataListener listener = new RemoteDataLoader.DataListener() {
                    @Override
                    public void onSuccess(JSONArray data) {
                        // Results that arrive while the activity is finishing or paused are
                        // dropped, and adShown is left as it was.
                        if (!AdGatedActivity.this.isFinishing() && AdGatedActivity.this.resumed) {
                            RemoteDataLoader.runAfterAd(AdGatedActivity.this, AdGatedActivity.this.getContainerId(), () -> deliver(data));
                        }
                    }

                    private void deliver(JSONArray data) {
                        AdGatedActivity.this.onDataLoaded(data);
                        AdGatedActivity.this.adShown = true;
                        AdGatedActivity.this.checkReady();
                    }

                    @Override
                    public void onFailure() {
                        // Failure still counts the ad step as done, so the screen can proceed
                        // without data.
                        AdGatedActivity.this.adShown = true;
                        AdGatedActivity.this.onDownloadFailed();
                        AdGatedActivity.this.checkReady();
                    }
                };
                RemoteDataLoader remoteDataLoader = new RemoteDataLoader();
                // The loader's dismiss callback comes back through onDismissed, the data through
                // the listener above.
                remoteDataLoader.setLoadCallback(this);
                remoteDataLoader.setDataListener(listener);
                remoteDataLoader.load(this, getAdPlacement(), getContainerId(), isDownloadEnabled());
                DebugLog.logVerbose("on Download");
                return;
            }
            // Manual start skips the loader and only runs the ad step, and only if the activity is
            // already resumed at this point.
            if (!isFinishing() && this.resumed) {
                RemoteDataLoader.runAfterAd(this, getContainerId(), () -> onManualReady());
            }
            return;
        }
        onNoNetwork();
    }

    @Override
    public void onDismissed() {
        onAdDismissed();
    }

    // Proceeds once, when both the start delay and the ad step are done.
    public final void checkReady() {
        // proceeded records the first call, so later resumes and deliveries do not proceed again.
        if (this.delayDone && this.adShown && !this.proceeded) {
            this.proceeded = true;
            onReadyToProceed();
        }
    }

    private void onManualReady() {
        this.adShown = true;
        checkReady();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        // Every resume without a dialog on screen runs the ad step again and marks it done.
        if (!AlertDialogHelper.isDialogShowing()) {
            RemoteDataLoader.runAfterAd(this, getContainerId(), () -> onResumeReady());
        }
    }

    private void onResumeReady() {
        this.adShown = true;
        checkReady();
    }

    @Override
    public void run() {
        this.delayDone = true;
        checkReady();
    }
}
