/*
 * Robolectric tests of ShopActivity against a local ContentServer whose base URL is written to the
 * shop's shared preferences before each test. openShop starts the activity with a "request" extra
 * and polls until the list has rows or the status text is visible with the progress bar gone.
 * Request codes 2311, 2312 and 2313 each list a free pack and a premium pack. Tapping the free
 * pack downloads it into the folder for its kind and returns its name. Tapping the premium pack
 * opens BuyPremiumDialog instead. With the server stopped, the shop shows a connection error and
 * back returns no result.
 */
package filters.selfie.sweet.snap.live.face.ui.footer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import beauty.picshop.filters.selfie.R;
import contentserver.ContentServer;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BuyPremiumDialog;
import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    private ContentServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A new server for each test; tearDown stops it.
        server = new ContentServer();
        context = RuntimeEnvironment.getApplication();
        pointShopAt(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pointShopAt(String baseUrl) {
        // commit() writes the preference synchronously, so the URL is stored before openShop
        // starts the activity.
        context.getSharedPreferences(ShopActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ShopActivity.KEY_BASE_URL, baseUrl).commit();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s; each round idles the main looper so posted
        // callbacks run, then the final assert fails with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private ShopActivity openShop(int request) throws InterruptedException {
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class,
                new Intent(context, ShopActivity.class).putExtra("request", request)).setup().get();
        ListView list = activity.findViewById(R.id.lv_shop_packs);
        // Either outcome ends the wait: rows loaded, or an error status with loading finished; &&
        // binds tighter than ||.
        waitFor(() -> list.getCount() > 0
                || activity.findViewById(R.id.txt_shop_status).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.pgb_shop).getVisibility() == View.GONE);
        return activity;
    }

    // The text of one row of the shop list: "name type".
    private static String row(ListView list, int position) {
        // Asks the adapter for a new row view, passing no view to reuse.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txt_shop_pack_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_shop_pack_type)).getText();
    }

    private static void tap(ListView list, int position) {
        // The row's position is passed as its id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void listsTheServersPacksOfTheAskedKind() throws Exception {
        // Each request code lists its kind's packs: a free pack first and a premium pack second.
        int[] requests = {2311, 2312, 2313};
        String[][] rows = {{"Hearts Free", "Gold Premium"}, {"Classic Free", "Royal Premium"}, {"Pastel Free", "Marble Premium"}};
        for (int k = 0; k < requests.length; k++) {
            ListView list = openShop(requests[k]).findViewById(R.id.lv_shop_packs);
            assertEquals(2, list.getCount());
            assertEquals(rows[k][0], row(list, 0));
            assertEquals(rows[k][1], row(list, 1));
        }
    }

    @Test
    public void aFreePackIsStoredWhereTheEditorReadsItsKindAndItsNameReturned() throws Exception {
        int[] requests = {2311, 2312, 2313};
        // The folder each kind is stored under, in the same order as requests and names.
        String[] folders = {"/s/", "/f/", "/bg/"};
        String[] names = {"Hearts", "Classic", "Pastel"};
        for (int k = 0; k < requests.length; k++) {
            ShopActivity activity = openShop(requests[k]);
            tap(activity.findViewById(R.id.lv_shop_packs), 0);
            // A finished download closes the shop, so finishing marks completion.
            waitFor(activity::isFinishing);

            ShadowActivity shadow = shadowOf(activity);
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            assertTrue(shadow.getResultIntent().getBooleanExtra("is_download_completed", false));
            assertEquals(names[k], shadow.getResultIntent().getStringExtra("is_use_sticker"));
            // StickerFragment lists folders under getDirectory(ctx, "/s/", "") holding more than
            // one image; the editor's backgrounds and frames also take "<name>.dat" as the icon.
            File dir = AppUtils.getDirectory(context, folders[k], "");
            // The pack folder, named after the pack, must hold exactly three PNG images.
            String[] files = new File(dir, names[k]).list();
            assertEquals(3, files.length);
            for (String file : files) {
                assertTrue(file, file.endsWith(".png"));
            }
            // A non-empty "<name>.dat" must sit beside the pack folder.
            assertTrue(new File(dir, names[k] + ".dat").length() > 0);
        }
    }

    @Test
    public void aPremiumPackIsRefusedThroughTheBuyPremiumDialog() throws Exception {
        ShopActivity activity = openShop(2311);
        tap(activity.findViewById(R.id.lv_shop_packs), 1);
        // Idling runs the fragment transaction that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        BuyPremiumDialog dialog = (BuyPremiumDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("BuyPremiumDialogFragment");
        assertTrue(dialog.isVisibleNow());
        assertFalse(activity.isFinishing());
        // The premium pack "Gold" must not be written to the sticker folder.
        assertFalse(new File(AppUtils.getDirectory(context, "/s/", ""), "Gold").exists());
    }

    @Test
    public void withTheServerDownTheShopSaysSoAndBackReturnsNothing() throws Exception {
        // Stopping the server before opening makes the shop's request fail.
        server.stop();
        ShopActivity activity = openShop(2311);

        TextView status = activity.findViewById(R.id.txt_shop_status);
        // The status shows the connection error string and the list stays empty.
        assertEquals(context.getString(R.string.shop_connection_error), status.getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_shop_packs)).getCount());

        activity.findViewById(R.id.btn_shop_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Back with no result gives RESULT_CANCELED and no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
