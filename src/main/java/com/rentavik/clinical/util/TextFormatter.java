package com.rentavik.clinical.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public final class TextFormatter {

	/**
	 * Removes trailing whitespace (like space, tab or newlines) characters from given input
	 *
	 * @param sequence to be trimmed
	 * @return trimmed sequence
	 */
	public static CharSequence trimTrailingWhitespace(CharSequence sequence) {
		if (sequence == null)
			return "";

		// loop back to the last non-whitespace character
		for (int i = sequence.length(); --i >= 0; ) {
			if (!Character.isWhitespace(sequence.charAt(i))) {
				return sequence.subSequence(0, i + 1);
			}
		}
		// only whitespace
		return sequence.subSequence(0, 0);
	}

	/**
	 * Check if the character sequence starts with specified prefix
	 * <br/>
	 * Similar to {@link String#startsWith(String)} but case-insensitive
	 *
	 * @param sequence to check
	 * @param prefix   to search in sequence
	 * @return true if given sequence starts with specified prefix, false otherwise
	 */
	public static boolean startsWithIgnoreCase(String sequence, String prefix) {
		prefix = prefix.trim();
		return sequence.toLowerCase().startsWith(prefix.toLowerCase());
	}

	/*
	  Check, case-insensitive, if the given sequence contains the trimmed target preceded by a space,
	  or starts with the target
	 */
	public static boolean containsWordOrStartsWith(String sequence, String target) {
		String spacedTarget = " " + target.trim();
		return sequence.toLowerCase().contains(spacedTarget.toLowerCase()) || sequence.toLowerCase().startsWith(target.toLowerCase());
	}

	/**
	 * Similar to {@link String#contains(CharSequence)} but case-insensitive
	 *
	 * @param sequence to search in
	 * @param search   to look for in sequence
	 * @return true if the sequence contains the search query inside it, false otherwise
	 */
	public static boolean containsIgnoreCase(String sequence, String search) {
		search = search.trim();
		return sequence.toLowerCase().contains(search.toLowerCase());
	}

	/**
	 * Test the string are not null first, and then compare
	 *
	 * @param s1 value to compare
	 * @param s2 value to compare
	 * @return true if the strings are equal, false otherwise
	 */
	public static boolean equalsNonNull(String s1, String s2) {
		if (s1 == null || s2 == null)
			return false;

		return s1.equals(s2);
	}

	public static JSONArray toJsonArray(ArrayList<String> list) {
		JSONArray array = new JSONArray();
		for (String item : list)
			array.put(item);

		return array;
	}

	public static ArrayList<String> parseJsonStringList(String data) {
		ArrayList<String> result = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				String item = array.getString(i);
				result.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Parse a large of count (above 1000) to display text like "11.5k"
	 *
	 * @return parsed count
	 */
	public static String formatCount(int count) {
		if (count >= 1000) {
			float countInK = count / 1000f;
			String prefix;
			if (countInK == 0)
				prefix = String.format(Locale.getDefault(), "%.0f", countInK);
			else {
				int remainder = count % 1000;
				int integerPart = count / 1000;
				if (remainder >= 100)
					prefix = String.format(Locale.getDefault(), "%d.%d", integerPart, remainder / 100);
				else
					prefix = String.valueOf(integerPart);
			}
			return prefix + "k";
		} else
			return String.valueOf(count);
	}


	/**
	 * It appends the given drawable to the text at last
	 */
	public static SpannableStringBuilder appendImage(SpannableStringBuilder builder, Drawable drawable, float xTimes) {
		drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * xTimes), (int) (drawable.getIntrinsicHeight() * xTimes));
		ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
		int start = builder.length();
		builder.append("img");
		int end = builder.length();

		builder.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * It appends the given drawable to the text at last
	 */
	public static SpannableStringBuilder appendFollowTick(SpannableStringBuilder builder, Context context) {
		Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_follow_tick);
		ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);

		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		int start = builder.length();
		builder.append("img");
		int end = builder.length();

		builder.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * It provides a set of years of values
	 */
	public static String[] getYearOptions() {
		Calendar calendar = Calendar.getInstance();
		final int currentYear = calendar.get(Calendar.YEAR);
		String[] years = new String[100];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(currentYear - i);
		}

		return years;
	}

	public static String capitalizeWords(String input) {
		if (input == null)
			return null;

		String[] values = input.split(" ");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i != 0)
				builder.append(" ");
			if (values[i].length() > 0) {
				builder.append(Character.toUpperCase(values[i].charAt(0)));
				if (values[i].length() > 1)
					builder.append(values[i].subSequence(1, values[i].length()).toString().toLowerCase());
			}
		}

		return builder.toString();
	}


	/**
	 * Returns the name of user such that it should be used for display purpose
	 *
	 * @param profile of the user whose display name is required
	 * @return the name which should be displayed for the user
	 */
	public static String getDisplayName(UserProfile profile) {
		return profile != null ? joinNames(profile.username, profile.headline) : "";
	}

	/**
	 * Returns the name of user such that it should be used for display purpose.
	 *
	 * @param profile of the user whose display name is required
	 * @return the name which should be displayed for the user
	 */
	public static String getSummaryName(DoctorProfile profile) {
		return profile != null ? joinNames(profile.firstName, profile.lastName) : "";
	}

	private static String joinNames(String name, String headline) {
		if (TextUtils.isEmpty(name))
			name = "";
		if (TextUtils.isEmpty(headline))
			headline = "";
		String displayName = (name + " " + headline);
		return capitalizeWords(displayName);
	}

	/**
	 * Truncate the given text if its length is above a certain number of max characters
	 *
	 * @param text which needs to be truncated
	 * @return the truncated text if its length is above a certain number of max chars, else return text because it needs no truncation
	 *
	 * @deprecated The possibility of of index out of bound errors
	 */
	@Deprecated
	public static String truncateText(String text) {

		if (text == null)
			return null;

		if (text.length() > 180) {
			String temp = text.substring(0, 180);
			return temp.substring(0, temp.lastIndexOf(' ')) + "...";
		} else
			return text.trim();
	}

	/**
	 * Truncate given text with the specified maxCharCount; applies a similar suffix in the truncated end
	 *
	 * @param text         to truncate
	 * @param maxCharCount as maximum number of characters allowed
	 * @param suffix       to apple on the end of truncated text
	 * @param color        of suffix
	 * @return truncated spannable text
	 */
	public static SpannableStringBuilder truncateWithSuffix(String text, int maxCharCount, String suffix, int color) {
		if (text == null)
			return null;

		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (text.length() > maxCharCount) {
			String temp = text.substring(0, maxCharCount);
			int lastSpace = temp.lastIndexOf(' ');
			String textBody = lastSpace >= 0 ? temp.substring(0, lastSpace) : temp;
			builder.append(textBody);
			int start = textBody.length();
			int end = start + suffix.length();

			builder.append(suffix);
			builder.setSpan(new ForegroundColorSpan(color), start, end, 0);
		} else
			builder.append(text.trim());

		return builder;
	}

	public abstract static class NoUnderlineSpan extends ClickableSpan {

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}
}
