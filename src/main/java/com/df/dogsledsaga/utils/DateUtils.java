package com.df.dogsledsaga.utils;

import com.df.dogsledsaga.c.team.TeamData;

import java.util.Calendar;

/**
 * Real-world dates for save times and the seasonal art, which the Allow Seasonal option turns off.
 */
public class DateUtils {
	public static long getServerTime() {
		return System.currentTimeMillis();
	}

	/** The last two weeks of October. */
	public static boolean isHalloween(TeamData teamData) {
		Calendar now = now(teamData);
		return now != null && now.get(Calendar.MONTH) == Calendar.OCTOBER && now.get(Calendar.DAY_OF_MONTH) >= 18;
	}

	/** December up to the 26th. */
	public static boolean isXmas(TeamData teamData) {
		Calendar now = now(teamData);
		return now != null && now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) <= 26;
	}

	private static Calendar now(TeamData teamData) {
		if (teamData == null || !PrefsUtils.BooleanPref.ALLOW_SEASONAL.get()) return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getServerTime());
		return calendar;
	}
}
