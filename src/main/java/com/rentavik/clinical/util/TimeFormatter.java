package com.rentavik.clinical.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeFormatter {

	/**
	 * @param dateTime time in seconds since the epoch
	 * @return a short text of how long ago the given time was
	 */
	public static String timeAgo(long dateTime) {
		long timeDifferenceToNow = (System.currentTimeMillis() / 1000) - dateTime;

		if (timeDifferenceToNow < (5 * 60)) {
			// if less than 5 minutes ago, show it as "Now"
			return "Now";
		}

		long timeInMinutes = timeDifferenceToNow / 60;
		if (timeInMinutes < 60) {
			return timeInMinutes + "min";
		}

		long timeInHours = timeInMinutes / 60;
		if (timeInHours < 24) {
			if (timeInHours == 1)
				return "1hr";
			else
				return timeInHours + "hrs";
		}

		// formats date time to day and month
		return formatDate(dateTime * 1000l, "dd MMM");
	}

	/**
	 * @return the given time in milliseconds formatted with the given pattern
	 */
	public static String formatDate(long time, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
	}

}
