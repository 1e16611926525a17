package com.rentavik.clinical.ui.customviews;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.rentavik.clinical.util.LetterAvatarGenerator;

/**
 * Round avatar that shows a user's initials (first letter of the first and of the last name, upper
 * cased) in white on a colour picked from the name, so the same name always gets the same colour.
 * Built through {@link #builder()}: {@code builder().beginConfig().width(w).height(h).endConfig()
 * .build(firstName, lastName)}. A width or height of 0 or less means the drawable has no intrinsic
 * size in that direction and fills its bounds.
 */
public final class InitialsAvatarDrawable extends Drawable {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ovalRect = new RectF();
    private final Rect textBounds = new Rect();
    private final String initials;
    private final int width;
    private final int height;

    private InitialsAvatarDrawable(Builder builder, String initials, int color) {
        this.initials = initials;
        this.width = builder.width;
        this.height = builder.height;
        backgroundPaint.setColor(color);
        backgroundPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getInitials() {
        return initials;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        ovalRect.set(bounds);
        canvas.drawOval(ovalRect, backgroundPaint);
        if (initials.length() == 0) {
            return;
        }
        // Letters take a little under half of the smaller side and sit centred in the circle.
        float textSize = Math.min(bounds.width(), bounds.height()) * 0.4f;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(initials, 0, initials.length(), textBounds);
        canvas.drawText(initials, bounds.exactCenterX(),
                bounds.exactCenterY() - textBounds.exactCenterY(), textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width > 0 ? width : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return height > 0 ? height : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Collects the size between beginConfig() and endConfig(), then builds one drawable per name.
     */
    public static final class Builder {
        int width = -1;
        int height = -1;

        Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * Null or blank names give no letter for that part; the colour comes from the full name.
         */
        public InitialsAvatarDrawable build(String firstName, String lastName) {
            StringBuilder letters = new StringBuilder(2);
            appendInitial(letters, firstName);
            appendInitial(letters, lastName);
            String fullName = (firstName == null ? "" : firstName.trim()) + " "
                    + (lastName == null ? "" : lastName.trim());
            String[] colors = LetterAvatarGenerator.AVATAR_COLORS;
            int color = Color.parseColor(colors[Math.abs(fullName.hashCode() % colors.length)]);
            return new InitialsAvatarDrawable(this, letters.toString(), color);
        }

        private static void appendInitial(StringBuilder letters, String name) {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            String trimmed = name.trim();
            if (trimmed.length() > 0) {
                letters.append(Character.toUpperCase(trimmed.charAt(0)));
            }
        }
    }
}
