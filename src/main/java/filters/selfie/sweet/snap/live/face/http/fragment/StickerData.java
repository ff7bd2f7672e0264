package filters.selfie.sweet.snap.live.face.http.fragment;

import android.graphics.Matrix;

/**
 * Where a sticker is drawn: its bitmap goes at (xPos, yPos) under the canvas matrix, the same
 * way the sticker view draws it on screen.
 */
public class StickerData {
    public float xPos;
    public float yPos;
    private final Matrix canvasMatrix = new Matrix();

    public StickerData(Matrix matrix) {
        canvasMatrix.set(matrix);
    }

    public Matrix getCanvasMatrix() {
        return canvasMatrix;
    }
}
