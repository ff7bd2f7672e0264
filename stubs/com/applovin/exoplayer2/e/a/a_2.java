// Stand-in for an extractor factory of the AppLovin SDK's internal ExoPlayer copy (SDK not served
// by any registry): no extractor exists here, so the list is empty.
package com.applovin.exoplayer2.e.a;

import com.applovin.exoplayer2.e.h_2;

public class a_2 {
    public static h_2[] a() {
        return new h_2[0];
    }
}
