// Stand-in for QuadFlask colorpicker 0.0.15 (com.flask.colorpicker), which no registry here serves:
// the listener told each colour touched in the picker.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
