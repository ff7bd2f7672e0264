/*
 * Checks that PrefsStore's typed setters and getters round-trip through a SharedPreferences file
 * whose name is chosen with setPrefsName. Values land in the private "FRM" file under keys such as
 * "am_ba", and storing null reads back as null. The name is static, so it is set back to "FRM"
 * after each test to keep it from leaking into later tests.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreName() {
        PrefsStore.setPrefsName("FRM");
    }

    @Test
    public void returnsWhatWasStoredFromAFreshlyOpenedFile() {
        PrefsStore.setAmBa(context, "banner-1");
        PrefsStore.setIsId(context, "is-7");
        PrefsStore.setInt(context, "saves", 3);
        PrefsStore.setPerInner(context, 42L);

        assertEquals("banner-1", PrefsStore.getAmBa(context));
        assertEquals("is-7", PrefsStore.getIsId(context));
        assertEquals(3, PrefsStore.getInt2(context, "saves"));
        assertEquals(42L, PrefsStore.getPerInner(context));
        // Reading the file directly proves where setAmBa writes: the key "am_ba" in the private
        // "FRM" file.
        assertEquals("banner-1", context.getSharedPreferences("FRM", Context.MODE_PRIVATE).getString("am_ba", null));

        PrefsStore.setAmBa(context, null);
        assertNull(PrefsStore.getAmBa(context));
    }

    @Test
    public void anotherFileNameKeepsValuesApart() {
        PrefsStore.setFbIn(context, "old");
        PrefsStore.setPrefsName("OTHER");
        // Under another file name the earlier value is absent, and writing there must leave the
        // "FRM" value untouched.
        assertNull(PrefsStore.getFbIn(context));
        PrefsStore.setFbIn(context, "new");
        PrefsStore.setPrefsName("FRM");
        assertEquals("old", PrefsStore.getFbIn(context));
    }
}
