package cn.allrun.java.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import java.util.Calendar;

/** StringUtil's digest and badge text, DatetimeUtil's display text, PinYinUtil's search keys. */
public class JavaUtilsTest {

	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtil.toMD5String(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.toMD5String("abc"));
	}

	@Test
	public void badgeCountStopsAt99Plus() {
		assertEquals("1", StringUtil.genNewMsgCountString(1));
		assertEquals("99", StringUtil.genNewMsgCountString(99));
		assertEquals("99+", StringUtil.genNewMsgCountString(100));
		assertEquals("99+", StringUtil.genNewMsgCountString(1000));
	}

	@Test
	public void recentTimesAreRelative() {
		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", DatetimeUtil.convertDateTime(now - 10));
		assertEquals("5分钟前", DatetimeUtil.convertDateTime(now - 5 * 60 - 10));
	}

	@Test
	public void olderTimesShowTheDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_YEAR, -1);
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 5);
		c.set(Calendar.SECOND, 0);
		assertEquals("昨天 08:05", DatetimeUtil.convertDateTime(c.getTimeInMillis() / 1000));

		c.set(2001, Calendar.FEBRUARY, 3, 4, 5, 6);
		assertEquals("2001-02-03 04:05", DatetimeUtil.convertDateTime(c.getTimeInMillis() / 1000));
	}

	@Test
	public void earlierTodayAndThisYear() {
		Calendar now = Calendar.getInstance();
		assumeTrue(now.get(Calendar.HOUR_OF_DAY) >= 2 && now.get(Calendar.DAY_OF_YEAR) >= 3);
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 30);
		assertEquals("今天 00:30", DatetimeUtil.convertDateTime(c.getTimeInMillis() / 1000));
		c.set(Calendar.DAY_OF_YEAR, 1);
		assertEquals("01-01 00:30", DatetimeUtil.convertDateTime(c.getTimeInMillis() / 1000));
	}

	@Test
	public void pinYinIsLowerCaseWithoutTones() {
		assertEquals("beijingyizhong", PinYinUtil.getPinYin("北京一中"));
		assertEquals("bjyz", PinYinUtil.getPinYinHeadChar("北京一中"));
		assertEquals("di1xiaoxue", PinYinUtil.getPinYin("第1小学"));
		assertEquals("d1xx", PinYinUtil.getPinYinHeadChar("第1小学"));
	}
}
