package jaltadex.zenrimex.compatability;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SimpleDateFormat is not thread-safe, so every call locks this wrapper. Locale.US keeps digits
 * and month and day names the same on every device.
 */
public class ThreadSafeSimpleDateFormat {

	private SimpleDateFormat df;

	public ThreadSafeSimpleDateFormat(String format) {
		df = new SimpleDateFormat(format, Locale.US);
	}

	/**
	 * Returns null instead of throwing, for example on a null date.
	 */
	public synchronized String format(Date date) {
		String retVal = null;
		try {
			retVal = df.format(date);
		} catch (Exception e) {
		} finally {
		}
		return retVal;
	}

	/**
	 * Returns null when the text cannot be parsed.
	 */
	public synchronized Date parse(String string) {
		Date retVal = null;
		try {
			// df.parse changes the calendar's time zone to the one in the parsed string,
			// so save the time zone first and set it back afterwards.
			int beforeZone = df.getCalendar().get(Calendar.ZONE_OFFSET);
			int beforeDST = df.getCalendar().get(Calendar.DST_OFFSET);
			TimeZone tz = df.getCalendar().getTimeZone();
			retVal = df.parse(string);
			df.getCalendar().setTimeZone(tz);
			df.getCalendar().set(Calendar.ZONE_OFFSET, beforeZone);
			df.getCalendar().set(Calendar.DST_OFFSET, beforeDST);
		} catch (Exception e) {
		} finally {
		}
		return retVal;
	}
}
