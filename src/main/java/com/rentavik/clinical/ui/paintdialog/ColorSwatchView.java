/*
 * A single clickable swatch. It inflates the swatch layout into itself, fills its image with a
 * ColorSwatchDrawable tinted to its color, and shows a checkmark when constructed as checked. On
 * click it hands its color to the listener given at construction. ColorPickerPalette builds one
 * per color and passes the dialog as the listener.
 */
package com.rentavik.clinical.ui.paintdialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.rentavik.pedrounds.R;

public final class ColorSwatchView extends FrameLayout implements View.OnClickListener {

    private int color;
    private ImageView swatchView;
    private ImageView checkmarkView;
    private ColorSwatchView.OnColorSelectedListener listener;

    public ColorSwatchView(Context context, int color, boolean checked,
                           ColorSwatchView.OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.calendar_color_picker_swatch, this);
        swatchView = (ImageView) findViewById(R.id.color_picker_swatch);
        checkmarkView = (ImageView) findViewById(R.id.color_picker_checkmark);
        // setColor and setChecked use the child views looked up just above, so the inflate and
        // lookups must come first.
        setColor(color);
        setChecked(checked);
        setOnClickListener(this);
    }

    /**
     * Each call wraps a freshly loaded swatch drawable. It changes only the image; onClick still
     * reports the color field set by the constructor.
     */
    protected final void setColor(int color) {
        Drawable[] colorDrawable =
                {ContextCompat.getDrawable(getContext(), R.drawable.calendar_color_picker_swatch)};
        swatchView.setImageDrawable(
                new ColorSwatchDrawable(colorDrawable, color));
    }

    private void setChecked(boolean checked) {
        if (checked) {
            checkmarkView.setVisibility(View.VISIBLE);
        } else {
            checkmarkView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View view) {
        // With a null listener, clicks do nothing.
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    /**
     * A callback interface for your class to implement in order to be notified when the user selects
     * a color.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
