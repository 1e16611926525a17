/*
 * Flat text button that draws a translucent circle growing from the touch point, and calls its
 * click listener from onDraw once the circle reaches the view's width. The centered bold label
 * exists only when android:text is set. The overridden setBackgroundColor paints no background: it
 * stores the color as primaryColor, and as currentColor while enabled, and tints the label.
 * setEnabled and setSelected change colors through it.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

public class CustomButtonFlat extends RippleRelativeLayout {

    TextView textView;

    boolean selected = false;

    Paint paint;

    /**
     * When true, setEnabled changes only the enabled state and leaves the stored colors and the
     * label tint as they are.
     */
    boolean talkMode = false;

    int whiteColor = Color.parseColor("#ffffff");

    int translucentWhiteColor = Color.parseColor("#73ffffff");

    public CustomButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#88DDDDDD"));

    }

    @Override
    protected final void applyDefaults() {
        minHeightDp = 36;
        minWidthDp = 88;
        rippleDivisor = 3;

        setMinimumHeight(AppUtils.getInstance().dpToPx(minHeightDp));
        setMinimumWidth(AppUtils.getInstance().dpToPx(minWidthDp));
        setBackgroundResource(R.drawable.background_transparent);

    }

    @Override
    protected void setAttributes(AttributeSet attrs) {

        // android:text may be a string resource reference or a literal; -1 marks 'no resource',
        // and the literal lookup then returns null when the attribute is absent.
        int textResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
        String textString;
        if (textResourceId != -1) {
            textString = getResources().getString(textResourceId);
        } else {
            textString = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        }
        // Without text no label view is created, so textView stays null and the null-checking
        // label setters do nothing.
        if (textString != null) {
            textView = new TextView(getContext());
            textView.setText(textString);
            textView.setTextColor(primaryColor);
            textView.setTypeface(null, Typeface.BOLD);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            textView.setLayoutParams(params);

            addView(textView);
        }

        int backgroundResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
        if (backgroundResourceId != -1) {

            // A background resource is looked up as a color resource and a literal as an int. Both
            // go through the overridden setBackgroundColor, which sets primaryColor and the label
            // tint.
            setBackgroundColor(getResources().getColor(backgroundResourceId));
        } else {
            backgroundResId = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", -1);
            if (backgroundResId != -1) {
                setBackgroundColor(backgroundResId);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A touchX of -1 means no ripple is running. While one runs, the radius grows by
        // rippleSpeed per frame once it is larger than height/rippleDivisor. invalidate keeps
        // frames coming until the radius reaches the width.
        if (touchX != -1) {
            canvas.drawCircle(touchX, touchY, rippleRadius, paint);

            if (rippleRadius > getHeight() / rippleDivisor) {
                rippleRadius += rippleSpeed;
            }

            if (rippleRadius >= getWidth()) {
                // Finishing resets the touch point and the radius before the click is delivered.
                // For example, a 108 px tall view with divisor 3 starts its next ripple at 36 px.
                touchX = -1;
                touchY = -1;
                rippleRadius = getHeight() / rippleDivisor;

                if (onClickListener != null) {
                    onClickListener.onClick(CustomButtonFlat.this);
                }
            }

            invalidate();
        }
    }

    @Override
    protected final int darkenColor() {
        return Color.parseColor("#88DDDDDD");
    }

    @Override
    public void setBackgroundColor(int color) {
        primaryColor = color;

        if (isEnabled()) {
            currentColor = primaryColor;
        }

        setTextColor(color);

    }

    public void setCorrectColor(int color) {
        setTextColor(color);
    }

    public void setWrongColor(int color) {
        setTextColor(color);
    }

    public void setTextColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public int getTextColor() {
        return textView.getCurrentTextColor();
    }


    public void setIsTalk(boolean talkmode) {
        this.talkMode = talkmode;

    }

    @Override
    public void setEnabled(boolean enabled) {

        // super.setEnabled runs first so that isEnabled() is already updated inside
        // setBackgroundColor. When disabling, shadowColor becomes primaryColor but currentColor is
        // kept, so enabling again restores the earlier color.
        super.setEnabled(enabled);

        if (!talkMode) {
            if (enabled) {
                setBackgroundColor(currentColor);
                setTextColor(currentColor);
            } else {
                setBackgroundColor(shadowColor);
                setTextColor(shadowColor);
            }

            invalidate();
        }

    }

    public void setTextTypeFace(Context context) {

        if (textView != null) {

            TypefaceProvider.getInstance(context);

            textView.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
        }

    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    @Override
    public void setSelected(boolean selectedState) {
        selected = selectedState ;
        // Selecting tints the label with talks_mcq_default. Deselecting re-applies primaryColor,
        // which recolors the label through setBackgroundColor.
        if (selectedState) {
            setBackgroundResource(R.drawable.background_transparent);
            setTextColor(getResources().getColor(R.color.talks_mcq_default));
        } else {
            setBackgroundResource(R.drawable.background_transparent);
            setBackgroundColor(primaryColor);
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public TextView getTextView() {
        return textView;
    }

    public String getText(){
        return textView.getText().toString();
    }

    public void setText(String text){
        textView.setText(text);
    }
}
