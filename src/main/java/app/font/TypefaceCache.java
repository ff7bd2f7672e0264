/*
 * Loads typefaces from the app's assets by path and caches each successful load in a static,
 * synchronized table.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache
{
  private final static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

  public static Typeface getTypeface(Context context, String typefaceName)
  {
    // Holding the lock across both the check and the put means two threads cannot load the same
    // asset at once.
    synchronized (cache) {

      if (typefaceName == null || typefaceName.length() == 0 || typefaceName.compareTo("") == 0)
        return null;

      if (!cache.containsKey(typefaceName)) {
        try {
          Typeface t = Typeface.createFromAsset(context.getAssets(), typefaceName);
          cache.put(typefaceName, t);
        } catch (Exception e) {
        }
      }
      // If createFromAsset threw, nothing was stored, so this returns null and the next call tries
      // the load again.
      return cache.get(typefaceName);
    }
  }
}
