/*
 * Loads each chosen photo scaled through BitmapLoader, skipping any that fail, and closes at once
 * if none load. renderCollage rebuilds the whole picture whenever CollagePanel reports a new
 * background colour or pattern. Both buttons save the latest collageBitmap, named from the current
 * time with a .png ending, under the folder given by the directory string. If saving fails, a
 * toast shows and neither button goes any further.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.filters.selfie.R;

import collage.ui.CollagePanel;

import image.BitmapLoader;

import utils.AppUtils;

import java.util.ArrayList;

/**
 * Lays the photos chosen in the gallery (extras photo_id_list and photo_orientation_list) out in a
 * grid over a background colour or pattern picked through CollagePanel. The picture is square when
 * is_square_collage is set; otherwise each cell is 3:4. Save opens SaveAndShareActivity with the
 * saved picture; Edit saves and returns it to the caller as editMore and imagePath.
 */
public class CollageArtActivity extends AppCompatActivity implements CollagePanel.CollageListener {

    private static final int PHOTO_MAX_SIZE = 1024;
    /**
     * Free-layout cells are 600x800 with 24 px margins around and between them; SQUARE_SIZE
     * instead fixes the size of the whole picture.
     */
    private static final int CELL_WIDTH = 600;
    private static final int CELL_HEIGHT = 800;
    private static final int SQUARE_SIZE = 1200;
    private static final int MARGIN = 24;

    private final ArrayList<Bitmap> photos = new ArrayList<>();
    private boolean squareCollage;
    private int backgroundColor = Color.WHITE;
    private Bitmap patternBitmap;
    private Bitmap collageBitmap;
    private ImageView collageImage;
    private CollagePanel collagePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucollage_activity);

        Intent intent = getIntent();
        long[] photoIds = intent.getLongArrayExtra("photo_id_list");
        int[] orientations = intent.getIntArrayExtra("photo_orientation_list");
        squareCollage = intent.getBooleanExtra("is_square_collage", false);
        if (photoIds != null) {
            for (int i = 0; i < photoIds.length; i++) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoIds[i]);
                // If the orientation list is missing or too short, the photo gets orientation 0.
                int orientation = orientations != null && i < orientations.length ? orientations[i] : 0;
                Bitmap photo = BitmapLoader.loadScaled(this, uri, orientation, PHOTO_MAX_SIZE);
                if (photo != null) {
                    photos.add(photo);
                }
            }
        }
        // The return is needed because finish does not stop the rest of onCreate.
        if (photos.isEmpty()) {
            Toast.makeText(this, R.string.collage_load_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        collageImage = findViewById(R.id.image_collage);
        RecyclerView backgroundList = findViewById(R.id.recycler_collage_background);
        backgroundList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView tabList = findViewById(R.id.recycler_collage_tabs);
        tabList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        int swatchSize = AppUtils.calculateSize(this, 1, 48f);
        collagePanel = new CollagePanel(this, this, (LinearLayout) findViewById(R.id.layout_collage_placeholder),
                (LinearLayout) findViewById(R.id.layout_collage_list), backgroundList, swatchSize, swatchSize);
        collagePanel.setupRecycler(this, swatchSize, swatchSize);
        // The tab strip shows the panel's pattern adapter, while the background strip was handed
        // to the panel in its constructor.
        tabList.setAdapter(collagePanel.patternAdapter);

        findViewById(R.id.btn_collage_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_collage_save).setOnClickListener(v -> {
            Uri saved = saveCollage();
            if (saved != null) {
                Intent shareIntent = new Intent(this, SaveAndShareActivity.class);
                Bundle bundle = new Bundle();
                // The saved Uri is passed as a string under KEY_CHOOSE.
                bundle.putString("KEY_CHOOSE", saved.toString());
                shareIntent.putExtras(bundle);
                startActivity(shareIntent);
            }
        });
        findViewById(R.id.btn_collage_edit).setOnClickListener(v -> {
            Uri saved = saveCollage();
            if (saved != null) {
                Intent result = new Intent();
                result.putExtra("editMore", true);
                result.putExtra("imagePath", saved.toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });

        showCollage();
    }

    private Uri saveCollage() {
        Uri saved = BitmapLoader.saveImage(this, collageBitmap, System.currentTimeMillis() + ".png",
                "/" + getString(R.string.directory), true);
        if (saved == null) {
            Toast.makeText(this, R.string.collage_save_error, Toast.LENGTH_LONG).show();
        }
        return saved;
    }

    private void showCollage() {
        collageBitmap = renderCollage();
        collageImage.setImageBitmap(collageBitmap);
    }

    /**
     * Fills a grid of cells, each photo fitted whole into its cell, over the background colour and
     * the tiled pattern.
     */
    private Bitmap renderCollage() {
        int count = photos.size();
        // Builds a near-square grid: 5 photos give ceil(sqrt 5) = 3 columns and (5 + 2) / 3 = 2
        // rows, leaving the last cell empty.
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        // For 3 photos (a 2x2 grid) the free layout is 2*600 + 3*24 = 1272 wide and 2*800 + 3*24 =
        // 1672 high; the square layout is 1200 whatever the count.
        int width = squareCollage ? SQUARE_SIZE : columns * CELL_WIDTH + (columns + 1) * MARGIN;
        int height = squareCollage ? SQUARE_SIZE : rows * CELL_HEIGHT + (rows + 1) * MARGIN;
        Bitmap collage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        canvas.drawColor(backgroundColor);
        // The tiled pattern covers the whole picture on top of the colour, so the colour shows
        // only through its transparent parts.
        if (patternBitmap != null) {
            Paint patternPaint = new Paint();
            patternPaint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(0, 0, width, height, patternPaint);
        }
        // Cells get what the margins leave: in the free layout this comes back to exactly 600x800,
        // while a 1200 square split 2x2 gives 564x564 cells.
        float cellWidth = (width - (columns + 1) * MARGIN) / (float) columns;
        float cellHeight = (height - (rows + 1) * MARGIN) / (float) rows;
        Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < count; i++) {
            Bitmap photo = photos.get(i);
            // Cells fill row by row from the top left.
            float left = MARGIN + (i % columns) * (cellWidth + MARGIN);
            float top = MARGIN + (i / columns) * (cellHeight + MARGIN);
            // Fit-inside scale: a 1024x768 photo in a 600x800 cell scales by 600/1024 to 600x450,
            // and is moved down (800 - 450) / 2 = 175 px to centre it.
            float scale = Math.min(cellWidth / photo.getWidth(), cellHeight / photo.getHeight());
            float photoWidth = photo.getWidth() * scale;
            float photoHeight = photo.getHeight() * scale;
            left += (cellWidth - photoWidth) / 2;
            top += (cellHeight - photoHeight) / 2;
            canvas.drawBitmap(photo, null, new RectF(left, top, left + photoWidth, top + photoHeight), photoPaint);
        }
        return collage;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // A loaded image becomes the pattern and keeps the current colour beneath it.
        patternBitmap = bitmap;
        showCollage();
    }

    @Override
    public void onPatternSelected(int color) {
        // Picking a colour drops any pattern, so the plain colour shows.
        backgroundColor = color;
        patternBitmap = null;
        showCollage();
    }

    @Override
    public void onPatternBitmap(int patternType, Bitmap bitmap) {
        // patternType is not used; only the bitmap counts.
        patternBitmap = bitmap;
        showCollage();
    }

    /**
     * Nothing needs preparing before a choice.
     */
    @Override
    public void onBeforeSelect() {
    }
}
