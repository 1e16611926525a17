/*
 * Shows a full-width dialog anchored to the bottom of the screen, holding a ColorPickerPalette of
 * swatches, and reports the color the user taps. newInstance keeps the colors and selection in
 * fields and puts the column count and swatch size into the arguments. onCreate reads those
 * arguments and, after recreation, restores colors and selection from saved state. onCreateDialog
 * sets up the palette and makes this dialog its listener, so a swatch click reaches
 * onColorSelected. That method notifies the registered listener and any listening target fragment,
 * redraws the checkmark and dismisses.
 */
package com.rentavik.clinical.ui.paintdialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.rentavik.pedrounds.R;

public final class ColorPickerDialog extends DialogFragment implements
        ColorSwatchView.OnColorSelectedListener {


    /**
     * Optional receiver of picked colors, called before the target fragment; when null, only a
     * listening target fragment is told.
     */
    protected ColorSwatchView.OnColorSelectedListener listener;
    /**
     * An array of the display colors.
     */
    protected int[] colors = null;
    /**
     * The number of columns of colors to show.
     */
    protected int columns;
    /**
     * The size of a color swatch.
     */
    protected int swatchSize;
    /**
     * The currently open dialog.
     */
    protected Dialog dialog;
    /**
     * The currently selected color.
     */
    protected int selectedColor;

    private ProgressBar progressBar;
    private ColorPickerPalette palette;

    /**
     * Initialize the dialog with a color set. selectedColor must be a color value,
     * not a resource id.
     */
    public static ColorPickerDialog newInstance(int[] colors,
                                                int selectedColor) {
        ColorPickerDialog ret = new ColorPickerDialog();
        Bundle args = new Bundle();
        // Columns is fixed at 5 and size at 2; since onCreateDialog picks large swatches only for
        // size 1, instances built here use the small dimensions.
        args.putInt("columns", 5);
        args.putInt("size", 2);
        ret.setArguments(args);
        // A fresh instance has null colors, so the fields are set whenever colors is non-null.
        // applyColors draws nothing yet because palette exists only after onCreateDialog, which
        // draws later through showPalette. The colors live in fields and saved state, not in the
        // arguments.
        if (ret.colors != colors || ret.selectedColor != selectedColor) {
            ret.colors = colors;
            ret.selectedColor = selectedColor;
            ret.applyColors();
        }
        return ret;
    }

    public final void setOnColorSelectedListener(ColorSwatchView.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columns = getArguments().getInt("columns");
            swatchSize = getArguments().getInt("size");
        }

        if (savedInstanceState != null) {
            colors = savedInstanceState.getIntArray("colors");
            // selected_color was stored with putSerializable, so it comes back as a boxed Integer
            // and is unboxed here.
            selectedColor = (Integer) savedInstanceState.getSerializable("selected_color");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.calendar_color_picker_dialog, null);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);

        // All palette fields must be set before showPalette draws, because drawPalette reads the
        // columns, sizes, listener and description formats.
        palette = (ColorPickerPalette) view.findViewById(R.id.color_picker);
        int size = swatchSize;
        palette.columns = columns;
        Resources resources = palette.getResources();
        // Size 1 uses the large swatch dimensions, anything else the small ones.
        if (size == 1) {
            palette.swatchSize = resources.getDimensionPixelSize(R.dimen.color_swatch_large);
            palette.swatchMargin = resources.getDimensionPixelSize(R.dimen.color_swatch_margins_large);
        } else {
            palette.swatchSize = resources.getDimensionPixelSize(R.dimen.color_swatch_small);
            palette.swatchMargin = resources.getDimensionPixelSize(R.dimen.color_swatch_margins_small);
        }
        // Routes every swatch click back to onColorSelected.
        palette.listener = this;
        palette.contentDescriptionFormat = resources.getString(R.string.color_swatch_description);
        palette.selectedContentDescriptionFormat =
                resources.getString(R.string.color_swatch_description_selected);

        // With no colors the progress bar stays as inflated and nothing is drawn; a later
        // showPalette call draws the palette if colors has been set by then.
        if (colors != null) {
            showPalette();
        }

        dialog = new Dialog(activity, R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Full width and content height, pinned to the bottom of the screen.
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public final void onColorSelected(int color) {

        if (listener != null) {
            listener.onColorSelected(color);
        }

        // The target fragment is told in addition to listener, so an object registered both ways
        // receives the color twice.
        if (getTargetFragment() instanceof ColorSwatchView.OnColorSelectedListener) {
            final ColorSwatchView.OnColorSelectedListener listener =
                    (ColorSwatchView.OnColorSelectedListener) getTargetFragment();
            listener.onColorSelected(color);
        }

        if (color != selectedColor) {
            selectedColor = color;
            // Redraw palette to show checkmark on newly selected color before dismissing.
            palette.drawPalette(colors, selectedColor);
        }
        // Every selection closes the dialog, including a tap on the color that was already
        // selected.
        dismiss();
    }

    public final void showPalette() {
        // Does nothing until onCreateDialog has found both views.
        if (progressBar != null && palette != null) {
            progressBar.setVisibility(View.GONE);
            applyColors();
            palette.setVisibility(View.VISIBLE);
        }
    }

    private void applyColors() {
        if (palette != null && colors != null) {
            palette.drawPalette(colors, selectedColor);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray("colors", colors);
        outState.putSerializable("selected_color", selectedColor);
    }
}
