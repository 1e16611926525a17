/*
 * Lays out color swatches as a TableLayout grid for the picker dialog, which sets the
 * package-level sizing, column count, listener and description formats before calling drawPalette.
 * drawPalette rebuilds all rows. Each color becomes a ColorSwatchView, checked when it equals the
 * selected color. Odd rows fill right to left so the sequence snakes through the grid, and a short
 * last row is padded with empty views of swatch size. Each swatch gets a spoken description
 * numbered by its on-screen position.
 */
package com.rentavik.clinical.ui.paintdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ColorPickerPalette extends TableLayout {

    public ColorSwatchView.OnColorSelectedListener listener;
    String contentDescriptionFormat;
    String selectedContentDescriptionFormat;
    int swatchSize;
    int swatchMargin;
    int columns;

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerPalette(Context context) {
        super(context);
    }

    private TableRow newRow() {
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    public final void drawPalette(int[] colors, int selectedColor) {
        // Null leaves the current rows untouched; an empty array clears them and adds no row.
        if (colors == null) {
            return;
        }
        this.removeAllViews();

        TableRow row = newRow();
        int rowElementIndex = 0;
        int rowNumber = 0;
        int itemCount = 0;
        for (int color : colors) {
            itemCount++;
            ColorSwatchView swatchView = createSwatch(color, selectedColor);
            boolean isSelected = (color == selectedColor);
            updateContentDescription(rowNumber, itemCount, rowElementIndex, isSelected, swatchView);
            addToRow(row, swatchView, rowNumber);
            ++rowElementIndex;
            // A full row is added and counting restarts; with 5 columns, colors 1 to 5 form row 0
            // and colors 6 to 10 form row 1.
            if (rowElementIndex == columns) {
                addView(row);
                row = newRow();
                rowElementIndex = 0;
                rowNumber++;
            }
        }

        // The last row may need to be filled up.
        if (rowElementIndex > 0) {
            // Placeholders give the last row as many cells as a full row; with 7 colors and 5
            // columns, 3 are added. On an odd row they are inserted at the front, so the padding
            // sits on the left.
            while (rowElementIndex != columns) {
                ImageView placeholder = createPlaceholder();
                addToRow(row, placeholder, rowNumber);
                rowElementIndex++;
            }
            addView(row);
        }
    }

    /**
     * Inserting each view at index 0 reverses the row, so the first color added to an odd row ends
     * up rightmost.
     */
    private static void addToRow(TableRow row, View view, int rowNumber) {
        if (rowNumber % 2 == 0) {
            row.addView(view);
        } else {
            // For odd numbered rows, add the views in opposite order.
            row.addView(view, 0);
        }
    }

    private void updateContentDescription(int rowNumber, int rowItemCount, int rowIndex,
            boolean isSelected, View swatchView) {
        final int index;
        // The index is the swatch's position when reading every row left to right, counting from
        // 1. Even rows keep insertion order, so the running count fits. With 5 columns in row 1,
        // the first color (rowIndex 0) lands rightmost and gets 2*5-0 = 10, and the fifth gets 6.
        if (rowNumber % 2 == 0) {
            index = rowItemCount;
        } else {
            index = ((rowNumber + 1) * columns) - rowIndex;
        }
        final String description;
        if (isSelected) {
            description = String.format(selectedContentDescriptionFormat, index);
        } else {
            description = String.format(contentDescriptionFormat, index);
        }
        swatchView.setContentDescription(description);
    }

    /**
     * An empty ImageView with the same size and margins as a swatch, so the grid's columns stay
     * aligned.
     */
    private ImageView createPlaceholder() {
        ImageView placeholder = new ImageView(getContext());
        TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        placeholder.setLayoutParams(params);
        return placeholder;
    }

    private ColorSwatchView createSwatch(int color, int selectedColor) {
        ColorSwatchView swatch = new ColorSwatchView(getContext(), color, (color == selectedColor),
                listener);
        TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        swatch.setLayoutParams(params);
        return swatch;
    }
}
