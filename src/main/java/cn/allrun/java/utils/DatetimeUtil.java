package cn.allrun.java.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Turns server timestamps (seconds since the epoch) into display text.
 */
public class DatetimeUtil {

	/**
	 * "刚刚" within a minute, "N分钟前" within an hour, then "今天 HH:mm", "昨天 HH:mm",
	 * "MM-dd HH:mm" in the current year and "yyyy-MM-dd HH:mm" before it (local time).
	 */
	public static String convertDateTime(long epochSeconds) {
		long millis = epochSeconds * 1000L;
		long now = System.currentTimeMillis();
		long diff = (now - millis) / 1000L;
		if (diff >= 0 && diff < 60) {
			return "刚刚";
		}
		if (diff >= 60 && diff < 3600) {
			return (diff / 60) + "分钟前";
		}
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		Date date = new Date(millis);
		String hourMinute = new SimpleDateFormat("HH:mm").format(date);
		if (sameDay(time, today)) {
			return "今天 " + hourMinute;
		}
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(time, yesterday)) {
			return "昨天 " + hourMinute;
		}
		if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
