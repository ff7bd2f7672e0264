// Stand-in for the app's remote-config loader (app.loader.RemoteDataLoader), which downloads the ad
// configuration (getDownloadInfoUrl) and shows an ad before the home screen goes on. Here there is
// no download: load reports no data at once, and runAfterAd runs its step at once (no ad).
package app.loader;

import android.app.Activity;

import org.json.JSONArray;

public class RemoteDataLoader {
    private DataListener dataListener;

    public interface LoadCallback {
        void onDismissed();

        String getDownloadInfoUrl();
    }

    public interface DataListener {
        void onSuccess(JSONArray data);

        void onFailure();
    }

    public void setLoadCallback(LoadCallback loadCallback) {
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void load(Activity activity, String placement, int containerId, boolean downloadEnabled) {
        if (dataListener != null) {
            dataListener.onFailure();
        }
    }

    public static void runAfterAd(Activity activity, int containerId, Runnable afterAd) {
        afterAd.run();
    }
}
