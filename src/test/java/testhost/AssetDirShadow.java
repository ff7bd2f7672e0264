package testhost;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.TreeSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric 4.18's AssetManager.list(dir) returns every file below dir with its sub-path
 * ("stickers/1sweet/s1.png" for list("stickers")), where a device lists dir's own entries
 * ("1sweet"), in name order as a device sorts them. This shadow, named in robolectric.properties, gives the device's answer.
 */
@Implements(AssetManager.class)
public class AssetDirShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager14.nativeList(ptr, path);
        if (entries == null) {
            return null;
        }
        Set<String> own = new TreeSet<>();
        for (String entry : entries) {
            int slash = entry.indexOf('/');
            own.add(slash < 0 ? entry : entry.substring(0, slash));
        }
        return own.toArray(new String[0]);
    }
}
