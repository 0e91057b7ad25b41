/*
 * Checks MyMethods' row formatting against a fixed clock. getTimeFormat picks a minutes-ago,
 * same-day, yesterday or month-day form, and getViewLength maps a message length to a bubble
 * width.
 */
package cn.rallatra.voicemail.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time and length shown on each message row. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.rallatra.voicemail.util")
public class MyMethodsTest {

	@Test
	public void timeIsMinutesAgoTodayYesterdayOrDate() throws Exception {
		// Sets "now" to the parsed string, so each case below is read relative to it; the
		// instrumented util package is what lets MyMethods see this clock.
		SystemClock.setCurrentTimeMillis(new SimpleDateFormat("yyyyMMddHHmmss").parse("20261215164000").getTime());
		// A time five minutes before now gives the minutes-ago text.
		assertEquals("5分钟前", MyMethods.getTimeFormat("20261215163500"));
		assertEquals("上午 9:05", MyMethods.getTimeFormat("20261215090500"));
		assertEquals("下午 3:20", MyMethods.getTimeFormat("20261215152000"));
		// Yesterday's times drop the leading zero (9:05 and 21:30 alike), while older days use a
		// two-digit hour such as 09:30.
		assertEquals("昨天 9:05", MyMethods.getTimeFormat("20261214090500"));
		assertEquals("昨天 21:30", MyMethods.getTimeFormat("20261214213000"));
		assertEquals("12月13日 09:30", MyMethods.getTimeFormat("20261213093000"));
		assertEquals("12月13日 12:40", MyMethods.getTimeFormat("20261213124000"));
		// A string that does not parse gives "".
		assertEquals("", MyMethods.getTimeFormat("unknown"));
	}

	@Test
	public void bubbleLengthGrowsInBands() {
		// Widths step by 50: 5 gives 23, 14 gives 73, 20 gives 123, and 21 already gives 173.
		assertEquals(23, MyMethods.getViewLength(5));
		assertEquals(73, MyMethods.getViewLength(14));
		assertEquals(123, MyMethods.getViewLength(20));
		assertEquals(173, MyMethods.getViewLength(21));
	}
}
