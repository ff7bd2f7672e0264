package com.photo.frame.collageFunction.textsticker;

import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A text Paint that survives serialization: its colour (with alpha), text size and alignment are
 * written out and read back. The typeface is not kept; its owner restores it from a font path.
 */
public class MyPaint extends Paint implements Serializable {

    private static final long serialVersionUID = 1L;

    public MyPaint() {
        super(Paint.ANTI_ALIAS_FLAG);
    }

    public MyPaint(Paint paint) {
        super(paint);
    }

    /** 0 for left, 1 for centre, 2 for right. */
    public static int alignValue(Paint paint) {
        if (paint.getTextAlign() == Align.CENTER) {
            return 1;
        }
        if (paint.getTextAlign() == Align.RIGHT) {
            return 2;
        }
        return 0;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(getColor());
        out.writeFloat(getTextSize());
        out.writeInt(alignValue(this));
    }

    private void readObject(ObjectInputStream in) throws IOException {
        setFlags(Paint.ANTI_ALIAS_FLAG);
        setColor(in.readInt());
        setTextSize(in.readFloat());
        int align = in.readInt();
        setTextAlign(align == 1 ? Align.CENTER : align == 2 ? Align.RIGHT : Align.LEFT);
    }
}
