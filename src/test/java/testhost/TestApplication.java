package testhost;

import android.app.Application;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The app under Robolectric (named in robolectric.properties): Android creates the manifest's
 * PicassoProvider at start, Robolectric does not, so it is created here before any screen runs.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
    }
}
