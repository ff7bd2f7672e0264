// Stand-in for QuadFlask colorpicker 0.0.15 (com.flask.colorpicker), which no registry here serves:
// the listener of the dialog's positive button, handed the chosen colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
