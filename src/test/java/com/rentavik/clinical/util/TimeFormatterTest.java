package com.rentavik.clinical.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The "published ago" text every feed card shows. */
public class TimeFormatterTest {
	private static long secondsAgo(long seconds) {
		return System.currentTimeMillis() / 1000 - seconds;
	}

	@Test
	public void timeAgoStepsFromNowToMinutesHoursAndDate() {
		assertEquals("Now", TimeFormatter.timeAgo(secondsAgo(4 * 60)));
		assertEquals("10min", TimeFormatter.timeAgo(secondsAgo(10 * 60)));
		assertEquals("1hr", TimeFormatter.timeAgo(secondsAgo(90 * 60)));
		assertEquals("5hrs", TimeFormatter.timeAgo(secondsAgo(5 * 3600 + 60)));
		long old = secondsAgo(3 * 24 * 3600);
		assertEquals(TimeFormatter.formatDate(old * 1000, "dd MMM"), TimeFormatter.timeAgo(old));
	}
}
