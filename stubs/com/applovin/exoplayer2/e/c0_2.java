// Stand-in for the AppLovin SDK's internal companion of ExtractorsFactory.createExtractors(Uri, Map)
// (SDK not served by any registry): the uri and response headers are not needed to pick extractors.
package com.applovin.exoplayer2.e;

import android.net.Uri;

import java.util.Map;

public class c0_2 {
    public static h_2[] a(l_2 factory, Uri uri, Map map) {
        return factory.createExtractors();
    }
}
