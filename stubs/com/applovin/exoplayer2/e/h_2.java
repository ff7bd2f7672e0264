// Stand-in for the AppLovin SDK's internal copy of ExoPlayer's Extractor (SDK not served by any registry).
package com.applovin.exoplayer2.e;

public interface h_2 {
}
