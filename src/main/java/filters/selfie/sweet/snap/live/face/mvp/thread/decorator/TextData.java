package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

import android.content.Context;
import android.graphics.Color;

import com.photo.frame.collageFunction.textsticker.MyMatrix;
import com.photo.frame.collageFunction.textsticker.MyPaint;

import java.io.Serializable;

import app.font.TypefaceCache;

/**
 * What a text sticker shows: message, paint (colour, alpha, size, alignment), font path, position
 * and background colour with its own alpha. bgColorSentinel as background colour means none.
 */
public class TextData implements Serializable {

    private static final long serialVersionUID = 1L;

    public static int bgColorSentinel = Color.TRANSPARENT;

    public MyPaint textPaint;
    public float xPos;
    public float yPos;
    public String message = "Preview Text";
    private String fontPath;
    private int backgroundColor = bgColorSentinel;
    private int backgroundAlpha = 255;
    /** Where the text sticker's view has moved the text on screen. */
    private final MyMatrix canvasMatrix = new MyMatrix();
    /** Text placed by xPos/yPos alone, without the canvas matrix. */
    private boolean snapMode;

    public TextData() {
        textPaint = new MyPaint();
    }

    public TextData(float fontSize) {
        this();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(fontSize);
    }

    public void set(TextData data) {
        textPaint = new MyPaint(data.textPaint);
        xPos = data.xPos;
        yPos = data.yPos;
        message = data.message;
        fontPath = data.fontPath;
        backgroundColor = data.backgroundColor;
        backgroundAlpha = data.backgroundAlpha;
    }

    public String getFontPath() {
        return fontPath;
    }

    /** Keeps the asset path (for saving) and puts its font into the paint. */
    public void setTextFont(String assetPath, Context context) {
        fontPath = assetPath;
        textPaint.setTypeface(TypefaceCache.getTypeface(context, assetPath));
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** The background colour with the background alpha applied; transparent when there is none. */
    public int getBackgroundColorFinal() {
        if (backgroundColor == bgColorSentinel) {
            return Color.TRANSPARENT;
        }
        return (backgroundAlpha << 24) | (backgroundColor & 0x00FFFFFF);
    }

    /** Takes the colour's RGB and keeps the text alpha; returns the colour the text now has. */
    public int setTextColor(int color) {
        int alpha = textPaint.getAlpha();
        textPaint.setColor(color);
        textPaint.setAlpha(alpha);
        return textPaint.getColor();
    }

    public boolean getSnapMode() {
        return snapMode;
    }

    public MyMatrix getCanvasMatrix() {
        return canvasMatrix;
    }
}
