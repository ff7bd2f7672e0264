/*
 * Lets a Matrix travel with Java serialization. writeObject stores its nine values as one float
 * array. readObject runs after Matrix's no-argument constructor has built an identity matrix, and
 * replaces those values with the stored ones.
 */
package com.photo.frame.collageFunction.textsticker;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Matrix that survives serialization: its nine values are written out and read back.
 */
public class MyMatrix extends Matrix implements Serializable {

    private static final long serialVersionUID = 1L;

    public MyMatrix() {
        super();
    }

    public MyMatrix(Matrix matrix) {
        super(matrix);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        float[] values = new float[9];
        getValues(values);
        out.writeObject(values);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        setValues((float[]) in.readObject());
    }
}
