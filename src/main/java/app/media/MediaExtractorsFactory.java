/*
 * Singleton implementation of l_2 that forwards both methods to static helpers: createExtractors
 * returns a_2.a(), and the Uri-and-Map overload passes this instance and its arguments to c0_2.a.
 */
package app.media;

import android.net.Uri;

import com.applovin.exoplayer2.e.c0_2;
import com.applovin.exoplayer2.e.h_2;
import com.applovin.exoplayer2.e.l_2;

import java.util.Map;

public final class MediaExtractorsFactory implements l_2 {

  public static final MediaExtractorsFactory INSTANCE = new MediaExtractorsFactory();

  private MediaExtractorsFactory() {}

  @Override
  public h_2[] createExtractors() {
    return com.applovin.exoplayer2.e.a.a_2.a();
  }

  @Override
  public h_2[] a(Uri uri, Map map) {
    return c0_2.a(this, uri, map);
  }
}
