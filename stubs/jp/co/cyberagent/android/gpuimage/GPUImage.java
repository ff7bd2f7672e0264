// Stand-in for GPUImage's GL renderer (jp.co.cyberagent.android:gpuimage): there is no OpenGL ES
// here, so it renders nothing and hands back the image it was given. It replaces only the
// GPUImage class; the library's filter classes stay the real ones.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
