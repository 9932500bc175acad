package com.df.dogsledsaga.utils;

public class StringUtils extends com.df.dfgdxshared.utils.StringUtils {
	private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December"};
	private static final int[] MONTH_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	/**
	 * The game calendar starts on January 1 at day 0 and has 365-day years, e.g. day 31 is
	 * "February 1".
	 */
	public static String getDateString(int day) {
		int dayOfYear = day % 365;
		int month = 0;
		while (dayOfYear >= MONTH_DAYS[month]) {
			dayOfYear -= MONTH_DAYS[month];
			month++;
		}
		return MONTHS[month] + " " + (dayOfYear + 1);
	}
}
