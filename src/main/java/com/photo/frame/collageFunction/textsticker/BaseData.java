package com.photo.frame.collageFunction.textsticker;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * What a decoration keeps of its place: the matrix it is drawn with on the canvas, and the image
 * matrix that was in force when it was last touched (null until then).
 */
public class BaseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MyMatrix canvasMatrix = new MyMatrix();
    private MyMatrix imageSaveMatrix;

    public MyMatrix getCanvasMatrix() {
        return canvasMatrix;
    }

    public MyMatrix getImageSaveMatrix() {
        return imageSaveMatrix;
    }

    public void setImageSaveMatrix(Matrix matrix) {
        imageSaveMatrix = new MyMatrix(matrix);
    }
}
