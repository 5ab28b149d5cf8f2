// Stand-in for QuadFlask's colour picker view (com.flask.colorpicker.ColorPickerView), which no
// registry here serves. A grid of colour swatches (one column per hue, rows of lighter to darker
// shades and a grey row) with a strip showing the chosen colour; a tap chooses a swatch.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER
    }

    /** Saturation and value of each coloured row, from light to dark; a grey row follows. */
    private static final float[][] SHADES = {{0.35f, 1f}, {0.65f, 1f}, {1f, 1f}, {1f, 0.7f}, {1f, 0.45f}};
    private static final int ROWS = SHADES.length + 1;

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int columns = 10;
    private int colorAlpha = 0xff;
    private int selectedColor;
    private int selectedRow = -1;
    private int selectedColumn = -1;

    public ColorPickerView(Context context) {
        super(context);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Number of hues in a row.
     */
    public void setDensity(int density) {
        columns = Math.max(2, density);
        requestLayout();
    }

    /**
     * Colour offered until a swatch is tapped.
     */
    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    /**
     * Alpha (0-255) given to the chosen colour; swatches are opaque until this is called.
     */
    public void setColorAlpha(int alpha) {
        colorAlpha = alpha;
        selectedColor = (alpha << 24) | (selectedColor & 0xffffff);
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int swatchColor(int row, int column) {
        if (row == ROWS - 1) {
            int grey = 255 - 255 * column / (columns - 1);
            return Color.rgb(grey, grey, grey);
        }
        return Color.HSVToColor(new float[]{360f * column / columns, SHADES[row][0], SHADES[row][1]});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = Math.round(300 * getResources().getDisplayMetrics().density);
        }
        // One square per swatch plus one row high for the strip of the chosen colour.
        setMeasuredDimension(width, width / columns * (ROWS + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / columns;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < columns; column++) {
                fill.setColor(swatchColor(row, column));
                canvas.drawRect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell, fill);
            }
        }
        fill.setColor(selectedColor);
        canvas.drawRect(0, ROWS * cell, getWidth(), (ROWS + 1) * cell, fill);
        if (selectedRow >= 0) {
            outline.setColor(selectedRow < 3 ? Color.BLACK : Color.WHITE);
            canvas.drawRect(selectedColumn * cell, selectedRow * cell,
                    (selectedColumn + 1) * cell, (selectedRow + 1) * cell, outline);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = (float) getWidth() / columns;
            int row = (int) (event.getY() / cell);
            int column = (int) (event.getX() / cell);
            if (row >= 0 && row < ROWS && column >= 0 && column < columns) {
                selectedRow = row;
                selectedColumn = column;
                selectedColor = (colorAlpha << 24) | (swatchColor(row, column) & 0xffffff);
                invalidate();
            }
            performClick();
        }
        return true;
    }
}
