/*
 * Lets the user drag the four corners of an image to apply a perspective warp, drawing the
 * outline, the corner handles and the warped result over the editor canvas. The constructor sets
 * srcFlat and dstFlat to the corners of the image rectangle, so the first warp is the identity.
 * onTouchEvent maps touches into image space with the inverse of the sticker canvas matrix, moves
 * the grabbed corner and pushes both arrays to editState. onDraw builds a polygon-to-polygon
 * matrix from those arrays and renders sourceImage through it into cropBitmap. syncFromState
 * reloads the corners from editState.
 */
package crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import filters.selfie.sweet.snap.live.face.ui.dialogs.update.DialogHost;

public class CropOverlayView extends View {
    
    Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint borderPaint;
    
    /**
     * Maps srcFlat onto dstFlat and is rebuilt on every draw.
     */
    private Matrix polyMatrix;
    private boolean dragCorner0, dragCorner1, dragCorner2, dragCorner3;
    float scale;
    
    float left, top, right, bottom;
    private RectF cropRect;
    /**
     * Flattened x,y pairs of the four corners in image coordinates. srcFlat stays the image
     * rectangle, while dstFlat follows the dragged corners.
     */
    private float[] srcFlat;
    private float[] dstFlat;
    float[][] sourcePoints = new float[4][2];
    
    private float[] touchPoint = new float[2];
    /**
     * Inverse of the sticker canvas matrix, used to turn view touch coordinates into image
     * coordinates; onDraw refreshes it.
     */
    private Matrix inverseMatrix = new Matrix();
    
    /**
     * Current corner positions, ordered top-left, top-right, bottom-right, bottom-left as copied
     * from sourcePoints.
     */
    private float[][] dstCorners = new float[4][2];
    Bitmap cropBitmap;
    Canvas cropCanvas;
    
    DialogHost editState;
    Bitmap sourceImage;
    
    public CropOverlayView(Context context, DialogHost editState, Bitmap cropBitmap) {
        super(context);
        this.editState = editState;
        this.sourceImage = cropBitmap;
        polyMatrix = new Matrix();
        editState.getStickerData().getCanvasMatrix().invert(inverseMatrix);
        cornerPaint.setColor(Color.WHITE);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.RED);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        this.scale = editState.getScale();
        // initBounds must run before initSourcePoints because it builds cropRect from the image
        // size.
        initBounds();
        initSourcePoints();
        // Offscreen target of the warp, with the same size and config as the source, so warped
        // pixels that fall outside the image bounds are cut off.
        this.cropBitmap = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), sourceImage.getConfig());
        cropCanvas = new Canvas(this.cropBitmap);
        
        dstCorners[0][0] = sourcePoints[0][0];
        dstCorners[0][1] = sourcePoints[0][1];
        dstCorners[1][0] = sourcePoints[1][0];
        dstCorners[1][1] = sourcePoints[1][1];
        dstCorners[2][0] = sourcePoints[2][0];
        dstCorners[2][1] = sourcePoints[2][1];
        dstCorners[3][0] = sourcePoints[3][0];
        dstCorners[3][1] = sourcePoints[3][1];
        this.srcFlat = new float[]{sourcePoints[0][0], sourcePoints[0][1], sourcePoints[1][0], sourcePoints[1][1], sourcePoints[2][0],
            sourcePoints[2][1], sourcePoints[3][0], sourcePoints[3][1]};
        this.dstFlat = new float[]{sourcePoints[0][0], sourcePoints[0][1], sourcePoints[1][0], sourcePoints[1][1], sourcePoints[2][0],
            sourcePoints[2][1], sourcePoints[3][0], sourcePoints[3][1]};
    }
    
    private void initSourcePoints() {
        sourcePoints[0][0] = cropRect.left;
        sourcePoints[0][1] = cropRect.top;
        sourcePoints[1][0] = cropRect.right;
        sourcePoints[1][1] = cropRect.top;
        sourcePoints[2][0] = cropRect.right;
        sourcePoints[2][1] = cropRect.bottom;
        sourcePoints[3][0] = cropRect.left;
        sourcePoints[3][1] = cropRect.bottom;
    }
    
    private void updateRect() {
        cropRect = new RectF(this.left, this.top, this.right, this.bottom);
    }
    
    private void initBounds() {
        this.left = 0;
        this.top = 0;
        this.right = sourceImage.getWidth();
        this.bottom = sourceImage.getHeight();
        updateRect();
    }
    
    /**
     * A touch counts as near corner 0 when its squared distance is below 900 / scale², which means
     * within 30 / scale image units. With scale 2 the limit is 225, a radius of 15. The other
     * three checks do the same for their own corners.
     */
    public boolean isNearCorner0(float tx, float ty) {
        return ((tx - dstCorners[0][0]) * (tx - dstCorners[0][0]) + (ty - dstCorners[0][1]) * (ty - dstCorners[0][1]) >= 900f / (scale * scale)
            ? false
            : true);
    }
    
    public boolean isNearCorner1(float tx, float ty) {
        return ((tx - dstCorners[1][0]) * (tx - dstCorners[1][0]) + (ty - dstCorners[1][1]) * (ty - dstCorners[1][1]) >= 900f / (scale * scale)
            ? false
            : true);
    }
    
    public boolean isNearCorner2(float tx, float ty) {
        return ((tx - dstCorners[2][0]) * (tx - dstCorners[2][0]) + (ty - dstCorners[2][1]) * (ty - dstCorners[2][1]) >= 900f / (scale * scale)
            ? false
            : true);
    }
    
    public boolean isNearCorner3(float tx, float ty) {
        return ((tx - dstCorners[3][0]) * (tx - dstCorners[3][0]) + (ty - dstCorners[3][1]) * (ty - dstCorners[3][1]) >= 900f / (scale * scale)
            ? false
            : true);
    }
    
    /**
     * Returns the warped bitmap, not the sourceImage passed to the constructor.
     */
    public Bitmap getSourceBitmap() {
        return cropBitmap;
    }
    
    /**
     * Reads the corners from editState.getSrc2(). When they are present, they are copied into
     * dstCorners, and srcFlat and these corners are written back as src2 and dst2. A null result
     * leaves dstFlat null, so onDraw draws nothing until a move sets it again.
     */
    public void syncFromState() {
        dstFlat = null;
        dstFlat = editState.getSrc2();
        if (dstFlat != null) {
            dstCorners[0][0] = dstFlat[0];
            dstCorners[0][1] = dstFlat[1];
            dstCorners[1][0] = dstFlat[2];
            dstCorners[1][1] = dstFlat[3];
            dstCorners[2][0] = dstFlat[4];
            dstCorners[2][1] = dstFlat[5];
            dstCorners[3][0] = dstFlat[6];
            dstCorners[3][1] = dstFlat[7];
            editState.setSrc2(srcFlat);
            editState.setDst2(dstFlat);
            invalidate();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dstFlat == null) {
            return;
        }
        // Four point pairs (length 8 >> 1) give a full perspective mapping from the rectangle to
        // the dragged quad.
        polyMatrix.setPolyToPoly(srcFlat, 0, dstFlat, 0, srcFlat.length >> 1);
        canvas.setMatrix(editState.getStickerData().getCanvasMatrix());
        // Refreshing the inverse here makes the next touch use the current canvas matrix.
        editState.getStickerData().getCanvasMatrix().invert(inverseMatrix);
        // The outline and handles are drawn in view coordinates, so their corners are mapped
        // through the canvas matrix by hand and the 10-pixel handles keep their size at any zoom.
        canvas.setMatrix(null);
        float[] v0 = new float[]{dstFlat[0], dstFlat[1]};
        float[] v1 = new float[]{dstFlat[2], dstFlat[3]};
        float[] v2 = new float[]{dstFlat[4], dstFlat[5]};
        float[] v3 = new float[]{dstFlat[6], dstFlat[7]};
        editState.getStickerData().getCanvasMatrix().mapPoints(v0);
        editState.getStickerData().getCanvasMatrix().mapPoints(v1);
        editState.getStickerData().getCanvasMatrix().mapPoints(v2);
        editState.getStickerData().getCanvasMatrix().mapPoints(v3);
        Path path = new Path();
        path.moveTo(v0[0], v0[1]);
        path.lineTo(v1[0], v1[1]);
        path.lineTo(v2[0], v2[1]);
        path.lineTo(v3[0], v3[1]);
        path.lineTo(v0[0], v0[1]);
        canvas.drawPath(path, borderPaint);
        canvas.drawCircle(v0[0], v0[1], 10, cornerPaint);
        canvas.drawCircle(v1[0], v1[1], 10, cornerPaint);
        canvas.drawCircle(v2[0], v2[1], 10, cornerPaint);
        canvas.drawCircle(v3[0], v3[1], 10, cornerPaint);
        // Clearing first stops the previous frame's warp from showing where the new quad does not
        // cover.
        cropCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        cropCanvas.drawBitmap(sourceImage, polyMatrix, null);
        // The warped bitmap is in image coordinates, so it is drawn with the canvas matrix
        // restored, after the outline and handles.
        canvas.setMatrix(editState.getStickerData().getCanvasMatrix());
        canvas.drawBitmap(cropBitmap, 0, 0, null);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        touchPoint[0] = x;
        touchPoint[1] = y;
        inverseMatrix.mapPoints(touchPoint, touchPoint);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each flag is set on touch-down. When the touch is near several corners, the move
                // branch takes the lowest index.
                dragCorner0 = isNearCorner0(touchPoint[0], touchPoint[1]);
                dragCorner1 = isNearCorner1(touchPoint[0], touchPoint[1]);
                dragCorner2 = isNearCorner2(touchPoint[0], touchPoint[1]);
                dragCorner3 = isNearCorner3(touchPoint[0], touchPoint[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner0) {
                    dstCorners[0][0] = touchPoint[0];
                    dstCorners[0][1] = touchPoint[1];
                } else if (dragCorner1) {
                    dstCorners[1][0] = touchPoint[0];
                    dstCorners[1][1] = touchPoint[1];
                } else if (dragCorner2) {
                    dstCorners[2][0] = touchPoint[0];
                    dstCorners[2][1] = touchPoint[1];
                } else if (dragCorner3) {
                    dstCorners[3][0] = touchPoint[0];
                    dstCorners[3][1] = touchPoint[1];
                }
                // dstFlat is rebuilt after every move, even when no corner is grabbed, and both
                // arrays go to editState so it holds the same warp as the view.
                this.dstFlat = new float[]{dstCorners[0][0], dstCorners[0][1], dstCorners[1][0], dstCorners[1][1], dstCorners[2][0], dstCorners[2][1], dstCorners[3][0], dstCorners[3][1]};
                editState.setSrc2(srcFlat);
                editState.setDst2(dstFlat);
                break;
        }
        // Every event, including up and cancel, triggers a redraw and is consumed.
        invalidate();
        return true;
    }
    
}
