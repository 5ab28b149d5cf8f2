// Stand-in for QuadFlask's colour picker callback
// (com.flask.colorpicker.builder.ColorPickerClickListener), which no registry here serves.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    /**
     * Called by the dialog's positive button with the chosen colour; allColors holds the colours
     * chosen in the dialog (here just that one).
     */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
