/*
 * Tests, under Robolectric, the dialog that asks the user to update WhatsApp and the clearing of
 * stored sticker packs. install() makes packages look installed through the shadow package
 * manager. showUpdateDialog() shows the dialog fragment and drains the main looper.
 * clickUpdateAndReadStoreLink() presses the neutral button and reads the Play Store intent the
 * activity started. Which store link comes out depends on which WhatsApp packages were installed
 * first.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import beauty.picshop.filters.selfie.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppStickerHelperTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own activity,
     * taken through setup() so its fragment manager can show dialogs.
     */
    private AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Registers a bare package, with just a name and an ApplicationInfo, so package lookups on
     * this activity find it as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private AlertDialog showUpdateDialog() {
        WhatsAppStickerHelper.UpdateWhatsAppDialog fragment = new WhatsAppStickerHelper.UpdateWhatsAppDialog();
        fragment.show(activity.getSupportFragmentManager(), "update");
        // show() only queues a fragment transaction; idling runs it, otherwise getDialog() would
        // still return null.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Idles after the click so the button's handler runs. It then requires the started intent to
     * target the Play Store app's package and returns its data URI. If no activity was started,
     * intent is null and this throws.
     */
    private String clickUpdateAndReadStoreLink(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", intent.getPackage());
        return intent.getDataString();
    }

    @Test
    public void updateDialogShowsAndOpensWhatsAppStorePage() {
        install(WhatsAppPackages.whatsAppPackage);
        AlertDialog dialog = showUpdateDialog();

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.add_pack_fail_prompt_update_whatsapp),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // With only the plain WhatsApp package installed, the link is that app's details page.
        assertEquals("http://play.google.com/store/apps/details?id=com.whatsapp", clickUpdateAndReadStoreLink(dialog));

        // The positive button only dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bothWhatsAppsInstalledOpenDeveloperPage() {
        install(WhatsAppPackages.whatsAppPackage);
        install(WhatsAppPackages.businessPackage);
        // With both packages installed, the link is the developer page rather than either app's
        // page.
        assertEquals("https://play.google.com/store/apps/developer?id=WhatsApp+Inc.",
                clickUpdateAndReadStoreLink(showUpdateDialog()));
    }

    @Test
    public void clearingStickerCacheRemovesStoredPacks() throws Exception {
        // A pack folder files/s/pack1 holding one image, plus a matching registry entry, so the
        // test can check that the helper drops both.
        File pack = new File(activity.getFilesDir(), "s/pack1");
        assertTrue(pack.mkdirs());
        assertTrue(new File(pack, "01.png").createNewFile());
        CacheRegistry.entries.add("pack1");

        WhatsAppStickerHelper.clearStickerCache(activity);

        // The whole s folder is gone, not just the pack inside it.
        assertFalse(new File(activity.getFilesDir(), "s").exists());
        assertFalse(CacheRegistry.entries.contains("pack1"));
    }
}
