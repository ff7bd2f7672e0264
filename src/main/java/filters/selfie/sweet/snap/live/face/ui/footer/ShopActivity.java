/*
 * Loads a catalog of downloadable packs for one kind of content and lists it, then downloads the
 * tapped pack into the editor's folder for that kind and finishes with the result. onCreate must
 * set kind and folder before loadCatalog runs, because both the catalog address and the download
 * target come from them. Network and file work runs on a single background thread, one job at a
 * time. Each outcome is posted back to the main thread, which alone touches the views and the
 * packs list behind the adapter.
 */
package filters.selfie.sweet.snap.live.face.ui.footer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import beauty.picshop.filters.selfie.R;
import billing.AdChecker;
import filters.selfie.sweet.snap.live.face.mvp.thread.decorator.BuyPremiumDialog;
import utils.AppUtils;

/**
 * Lists the content server's packs of one kind (extra "request": 2311 stickers, 2312 frames,
 * 2313 backgrounds) and downloads the tapped one into the folder the editor reads that kind from.
 * A download returns RESULT_OK with "is_download_completed" = true and "is_use_sticker" = the
 * pack's name; back returns RESULT_CANCELED.
 *
 * The server is read at the base address R.string.shop_base_url, or the "base_url" of the "shop"
 * preferences when set: base + "shop/<kind>.json" is the catalog
 * {"packs": [{"name", "premium", "thumb", "zip"}]}, whose "thumb" and "zip" paths are relative to
 * the base. The zip's files go to the folder "<name>" and the thumb to "<name>.dat" beside it.
 */
public class ShopActivity extends AppCompatActivity {
    /**
     * getBaseUrl reads this preference file and key; a stored value replaces the resource default.
     * Paths are appended with no separator, so the base must end in its own trailing separator.
     */
    public static final String PREFS_NAME = "shop";
    public static final String KEY_BASE_URL = "base_url";

    private final List<Pack> packs = new ArrayList<>();
    /**
     * A single thread runs the catalog load and any download in the order they were queued;
     * onDestroy calls shutdownNow, which interrupts a running job.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every view or packs change from a background job is posted through this main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ArrayAdapter<Pack> adapter;
    private ListView packList;
    private ProgressBar progressBar;
    private TextView statusText;
    private String kind;
    private String folder;

    static class Pack {
        String name;
        boolean premium;
        String thumb;
        String zip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        int title;
        // A missing or unknown request falls to stickers. For example, 2312 gives kind "frame", so
        // the catalog read is base + "shop/frame.json", and the folder is "/f/".
        switch (getIntent().getIntExtra("request", 2311)) {
            case 2312:
                kind = "frame";
                folder = "/f/";
                title = R.string.shop_title_frames;
                break;
            case 2313:
                kind = "background";
                folder = "/bg/";
                title = R.string.shop_title_backgrounds;
                break;
            default:
                kind = "sticker";
                folder = "/s/";
                title = R.string.shop_title_stickers;
                break;
        }
        ((TextView) findViewById(R.id.txt_shop_title)).setText(title);
        progressBar = findViewById(R.id.pgb_shop);
        statusText = findViewById(R.id.txt_shop_status);
        packList = findViewById(R.id.lv_shop_packs);

        // The adapter wraps the packs list itself, so adding to packs and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new ArrayAdapter<Pack>(this, R.layout.item_shop_pack, R.id.txt_shop_pack_name, packs) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super fills the row's name text from Pack's toString, which Pack does not
                // override; the next line replaces it with the pack's name.
                View row = super.getView(position, convertView, parent);
                Pack pack = getItem(position);
                ((TextView) row.findViewById(R.id.txt_shop_pack_name)).setText(pack.name);
                TextView type = row.findViewById(R.id.txt_shop_pack_type);
                type.setText(pack.premium ? R.string.shop_premium : R.string.shop_free);
                type.setBackgroundResource(pack.premium ? R.drawable.shop_badge_premium : R.drawable.shop_badge_free);
                return row;
            }
        };
        packList.setAdapter(adapter);
        // The position indexes packs directly; this works because packs is the same list the
        // adapter shows.
        packList.setOnItemClickListener((parent, view, position, id) -> onPackClick(packs.get(position)));
        findViewById(R.id.btn_shop_back).setOnClickListener(view -> onBackPressed());

        loadCatalog();
    }

    @Override
    protected void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    private String getBaseUrl() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(KEY_BASE_URL, getString(R.string.shop_base_url));
    }

    private void loadCatalog() {
        showStatus(getString(R.string.shop_loading), true);
        final String base = getBaseUrl();
        executor.execute(() -> {
            try {
                // The whole response is read into memory and decoded as UTF-8.
                JSONArray array = new JSONObject(new String(fetch(base + "shop/" + kind + ".json"), "UTF-8"))
                        .getJSONArray("packs");
                List<Pack> result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Pack pack = new Pack();
                    // getString throws JSONException when name, thumb or zip is missing, and one
                    // bad entry fails the whole catalog; premium defaults to false when absent.
                    pack.name = object.getString("name");
                    pack.premium = object.optBoolean("premium", false);
                    pack.thumb = object.getString("thumb");
                    pack.zip = object.getString("zip");
                    result.add(pack);
                }
                // The list is built off the main thread and merged here, so packs only changes on
                // the main thread.
                handler.post(() -> {
                    packs.addAll(result);
                    adapter.notifyDataSetChanged();
                    showStatus(null, false);
                });
            } catch (IOException | JSONException e) {
                // Any network or parse failure leaves the list as it was and shows the connection
                // error.
                handler.post(() -> showStatus(getString(R.string.shop_connection_error), false));
            }
        });
    }

    private void onPackClick(Pack pack) {
        // Premium packs are downloaded only for premium users; others get the premium dialog.
        if (pack.premium && !AdChecker.isPremium(this)) {
            new BuyPremiumDialog().show(getSupportFragmentManager(), "BuyPremiumDialogFragment");
            return;
        }
        // Disabling the list stops a second tap from queuing another download. It is re-enabled
        // only on failure, since success finishes the activity.
        packList.setEnabled(false);
        showStatus(getString(R.string.shop_downloading, pack.name), true);
        final String base = getBaseUrl();
        // The target directory is resolved on the main thread before the job starts.
        final File packDir = AppUtils.getDirectory(this, folder, pack.name);
        executor.execute(() -> {
            try {
                // The zip is extracted before the thumb is fetched. If the thumb then fails, the
                // extracted files stay and the error path runs.
                unzip(fetch(base + pack.zip), packDir);
                // The thumb goes beside the pack folder, in its parent; for a pack named "Hearts"
                // the file is "Hearts.dat".
                write(fetch(base + pack.thumb), new File(packDir.getParentFile(), pack.name + ".dat"));
                handler.post(() -> {
                    Intent data = new Intent();
                    data.putExtra("is_download_completed", true);
                    data.putExtra("is_use_sticker", pack.name);
                    // The caller reads "is_use_sticker" to learn which pack name was just
                    // downloaded.
                    setResult(RESULT_OK, data);
                    finish();
                });
            } catch (IOException e) {
                handler.post(() -> {
                    packList.setEnabled(true);
                    showStatus(getString(R.string.shop_download_error), false);
                });
            }
        });
    }

    /**
     * A null message hides the status text; busy shows or hides the spinner independently.
     */
    private void showStatus(String message, boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        statusText.setVisibility(message == null ? View.GONE : View.VISIBLE);
        statusText.setText(message);
    }

    /**
     * Downloads a whole response body into memory. The connect timeout is 15 s and the read
     * timeout 30 s.
     */
    private static byte[] fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Any code other than 200, including 204 or 206, becomes an IOException, so callers
            // see it as a failed download.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toByteArray();
            }
        } finally {
            // The connection is disconnected whether the read succeeds or throws.
            connection.disconnect();
        }
    }

    // The editor lists the files straight inside a pack's folder, so entries are stored by their
    // file name only.
    private static void unzip(byte[] archive, File dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Directory entries are skipped, since folders are flattened anyway.
                if (!entry.isDirectory()) {
                    // File.getName keeps only the last path part, so "art/set/a.png" becomes
                    // "a.png". Entries sharing a file name overwrite each other, and the later one
                    // wins.
                    try (OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
                        // ZipInputStream.read returns -1 at the end of the current entry, so copy
                        // writes one entry's bytes and stops.
                        copy(zip, out);
                    }
                }
            }
        }
    }

    private static void write(byte[] bytes, File file) throws IOException {
        // An existing file of the same name is replaced.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * Copies in 8192-byte chunks until end of stream. Neither stream is closed here; callers own
     * them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
