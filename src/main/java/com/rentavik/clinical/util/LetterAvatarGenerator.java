/*
 * Draws circular avatar bitmaps for display names. getInstance keeps one generator per pixel size,
 * and each generator keeps its own bitmap cache keyed by display name. getAvatar derives two
 * initials and a palette colour from the name, then drawAvatar fills a circle and draws either the
 * upper-cased initials or a scaled default icon. Every draw reuses the generator's shared Canvas
 * and paints. clearCache empties both cache levels.
 */
package com.rentavik.clinical.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.rentavik.pedrounds.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple class to draw circular contact tile with letter/digit in it.
 * <p/>
 * Falls back to a default avatar icon when the name has no usable initials.
 */
public final class LetterAvatarGenerator {

  /**
   * Indexed by the absolute name hash modulo 8, so the same name always gets the same colour.
   */
  public static final String[] AVATAR_COLORS = {
      "#AFB42B", "#DB504A", "#0f9d58", "#220901", "#103347", "#331047", "#3b5998", "#388E3C"
  };

  /**
   * One generator per requested size; entries stay until clearCache is called.
   */
  private static HashMap<Integer, LetterAvatarGenerator> instances = new HashMap<Integer, LetterAvatarGenerator>(5);

  private final TextPaint textPaint = new TextPaint();
  private final Rect textBounds = new Rect();
  private final Canvas canvas = new Canvas();
  private final int size;
  private int fontSize;
  private Resources resources;
  private Bitmap iconBitmap;
  private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
  private Paint paint;

  private LetterAvatarGenerator(Context context, int size) {
    this.resources = context.getResources();
    this.size = size;

    TypefaceProvider.getInstance(context);
    Typeface typeface = Typeface.DEFAULT;
    if (typeface == null) {
      this.textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    } else {
      this.textPaint.setTypeface(typeface);
    }
    this.textPaint.setColor(Color.WHITE);
    this.textPaint.setTextAlign(Paint.Align.CENTER);
    this.textPaint.setAntiAlias(true);
    // The font size comes from a fixed dimension resource and does not scale with the tile size.
    this.fontSize = resources.getDimensionPixelSize(R.dimen.double_char_tile_letter_font_size);
    this.paint = new Paint();
  }

  public static LetterAvatarGenerator getInstance(Context context, int size) {
    LetterAvatarGenerator generator = instances.get(size);
    if (generator == null) {
      // Holds the application context, so the cached instance keeps no reference to the caller's
      // context.
      generator = new LetterAvatarGenerator(context.getApplicationContext(), size);
      instances.put(size, generator);
    }
    return generator;
  }

  public static void clearCache() {
    for (Map.Entry<Integer, LetterAvatarGenerator> instance : instances
        .entrySet()) {
      instance.getValue().bitmapCache.clear();
    }
    instances.clear();
  }

  private Bitmap drawAvatar(char char1, char char2, int color, int width,
                            int height) {

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // The shared canvas is rebound to each new bitmap, so every call draws only onto its own
    // result.
    Canvas canvas = this.canvas;
    canvas.setBitmap(bitmap);
    this.paint.setColor(color);

    canvas.drawOval(new RectF(0, 0, width, height), this.paint);

    char[] c = new char[]{char1, char2};

    if (isAlphanumeric(char1) && isAlphanumeric(char2)) {

      c[0] = Character.toUpperCase(char1);
      c[1] = Character.toUpperCase(char2);
      this.textPaint.setTextSize(this.fontSize);
      this.textPaint.getTextBounds(c, 0, 2, this.textBounds);

      // Placing the baseline half the glyph height below the centre centres the letters
      // vertically; for a 100px tile with 40px-tall glyphs, the baseline is at y = 70.
      canvas.drawText(c, 0, 2, width / 2, height / 2
          + (this.textBounds.bottom - this.textBounds.top) / 2,
          this.textPaint);
    } else {
      // Draws the icon at half size with a quarter offset: a 100px tile gets a 50px icon at (25,
      // 25).
      int qw = (int) (width / 4f);
      int qh = (int) (height / 4f);
      int rw = qw * 2;
      int rh = qh * 2;
      if (iconBitmap == null) {
        iconBitmap = BitmapFactory.decodeResource(resources,
            R.drawable.icon_avatar);
      }
      Bitmap scaleIcon = Bitmap.createScaledBitmap(iconBitmap, rw, rh, true);
      canvas.drawBitmap(scaleIcon, qw, qh, null);
    }

    return bitmap;
  }

  private static boolean isAlphanumeric(char c) {
    return (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('0' <= c && c <= '9'));
  }

  public final Bitmap getAvatar(String displayName) {
    Bitmap bitmap;
    bitmap = this.bitmapCache.get(displayName);
    if (bitmap == null) {
      String[] displayNames = null;
      int nameHash = 0;
      if (displayName != null) {
        nameHash = displayName.hashCode();
      }
      String cleanName = "";
      if (displayName != null) {
        // Dots, commas and hyphens are stripped and double spaces are halved, so "Dr. Ann-Marie
        // Lee" becomes "Dr AnnMarie Lee" and gives the initials D and A.
        cleanName = displayName.replace("  ", " ").replace(".", "").replace(",", "").replace("-", "").trim();
      }
      if (cleanName.length() > 0) {
        displayNames = cleanName.split(" ");
        String firstName = displayNames[0];

        String lastName = firstName;
        if (displayNames.length > 1 && !TextUtils.isEmpty(displayNames[1])) {
          lastName = displayNames[1];
        } else if (firstName.length() > 1) {
          lastName = firstName.substring(1);
        }

        int color = Color.parseColor(AVATAR_COLORS[Math.abs(nameHash)
            % AVATAR_COLORS.length]);
        bitmap = this.drawAvatar(firstName.charAt(0), lastName != null ? lastName.charAt(0) : 0,
            color, this.size, this.size);
        this.bitmapCache.put(displayName, bitmap);
      } else {
        // Names that are null or clean to nothing share one "nameless" tile; a space is not
        // alphanumeric, so that tile shows the icon, and its colour is fixed by whichever name
        // drew it first.
        bitmap = this.bitmapCache.get("nameless");
        if (bitmap == null) {
          int color = Color.parseColor(AVATAR_COLORS[Math.abs(nameHash) % AVATAR_COLORS.length]);
          bitmap = this.drawAvatar(' ', ' ', color, this.size, this.size);
          this.bitmapCache.put("nameless", bitmap);
        }
      }
    }
    return bitmap;
  }
}
