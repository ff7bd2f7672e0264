package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The text-sticker manager under the name the editor's export uses; renderText draws a TextData
 * the way its text sticker shows it.
 */
public class TextRenderer extends StickerManager {

    /**
     * Draws the message at (xPos, yPos) (its top left), line by line, over its background colour.
     * Lines longer than maxWidth (when above 0) are broken.
     */
    public static void renderText(Canvas canvas, TextData data, int maxWidth) {
        List<String> lines = lines(data, maxWidth);
        RectF bounds = textBounds(data, maxWidth);
        int background = data.getBackgroundColorFinal();
        if ((background >>> 24) != 0) {
            Paint paint = new Paint();
            paint.setColor(background);
            canvas.drawRect(bounds, paint);
        }
        Paint.FontMetrics metrics = data.textPaint.getFontMetrics();
        float lineHeight = data.textPaint.getFontSpacing();
        for (int i = 0; i < lines.size(); i++) {
            float x = data.xPos;
            if (data.textPaint.getTextAlign() == Paint.Align.CENTER) {
                x = bounds.centerX();
            } else if (data.textPaint.getTextAlign() == Paint.Align.RIGHT) {
                x = bounds.right;
            }
            canvas.drawText(lines.get(i), x, data.yPos - metrics.ascent + i * lineHeight, data.textPaint);
        }
    }

    /** The rectangle renderText fills, in the text's own coordinates. */
    public static RectF textBounds(TextData data, int maxWidth) {
        List<String> lines = lines(data, maxWidth);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, data.textPaint.measureText(line));
        }
        float height = lines.size() * data.textPaint.getFontSpacing();
        return new RectF(data.xPos, data.yPos, data.xPos + width, data.yPos + height);
    }

    private static List<String> lines(TextData data, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : data.message.split("\n")) {
            String rest = paragraph;
            while (maxWidth > 0 && rest.length() > 1) {
                int count = data.textPaint.breakText(rest, true, maxWidth, null);
                if (count <= 0 || count >= rest.length()) {
                    break;
                }
                lines.add(rest.substring(0, count));
                rest = rest.substring(count);
            }
            lines.add(rest);
        }
        return lines;
    }
}
