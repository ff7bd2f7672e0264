package shape.draw;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeRendererTest {

    @Test
    public void drawsShapeScaledAndCentredIntoBitmap() {
        // 2052x532 fits the 513x266 artwork at scale 2, leaving 513 px free on each side.
        Bitmap bitmap = Bitmap.createBitmap(2052, 532, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        new ShapeRenderer().drawShape(canvas, 2052, 532, 0, 0, false);

        assertEquals(1, canvas.getSaveCount());
        // Artwork point (256, 130) lies inside the ribbon.
        assertEquals(Color.parseColor("#020202"), bitmap.getPixel(513 + 2 * 256, 260));
        // The free margin and the space above the ribbon's left end stay empty.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(200, 260));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(513 + 20, 40));
    }
}
