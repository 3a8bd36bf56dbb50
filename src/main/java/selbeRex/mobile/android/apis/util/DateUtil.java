/*
 * Formats, parses and compares dates with the device clock and default time zone. Server text goes
 * through the package-private parse, which normalises separators and tries a date-time pattern
 * before a date-only one. formatDateStr, getDefferences and TickTimeUtil all use parse. Every call
 * makes its own SimpleDateFormat, so no formatter is shared between calls.
 */
package selbeRex.mobile.android.apis.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类（取本机时间；服务器时间见 TickTimeUtil）
 */
public class DateUtil {

	/** 按格式取当前时间 */
	public static String getFormatTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 按格式取今天前后 dayOffset 天（负数为以前）的时间 */
	public static String getFormatTime(long dayOffset, String pattern) {
		Calendar c = Calendar.getInstance();
		// dayOffset is narrowed to int. Calendar.add rolls month and year, so -1 on 1 March gives
		// the last day of February.
		c.add(Calendar.DATE, (int) dayOffset);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** 取当前时间的某个 Calendar 字段，如 Calendar.YEAR、MONTH(从0起)、DATE */
	public static int getDateTime(int calendarField) {
		return Calendar.getInstance().get(calendarField);
	}

	/** 把服务器返回的日期（如 2013-05-01T00:00:00、2013/5/1 0:00:00）转成 yyyy-MM-dd，无法识别时原样返回 */
	public static String formatDateStr(String dateStr) {
		try {
			// For example, "2013/5/1 0:00:00" becomes "2013-5-1 0:00:00", parses with the
			// date-time pattern and prints as "2013-05-01".
			return new SimpleDateFormat("yyyy-MM-dd").format(parse(dateStr));
		} catch (ParseException e) {
			return dateStr;
		}
	}

	/** 两个时间（yyyy-MM-dd HH:mm:ss 等）相差的毫秒数（绝对值） */
	public static long getDefferences(String time1, String time2) {
		try {
			return Math.abs(parse(time1).getTime() - parse(time2).getTime());
		} catch (ParseException e) {
			// Unparsable input is rethrown unchecked, so unlike formatDateStr the caller gets an
			// exception, not a fallback value.
			throw new IllegalArgumentException("时间格式错误: " + time1 + " / " + time2);
		}
	}

	/** 按 format 解析，time 不早于 baseTime 时返回 true；无法解析返回 false */
	public static boolean compareDefferences(String baseTime, String time, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Equal times return true. Any parse failure, including a bad pattern or null text,
			// gives false.
			return sdf.parse(time).getTime() >= sdf.parse(baseTime).getTime();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 今天是否符合周几(星期一=1 … 星期日=7)与每月几号的设置，0 表示不限
	 */
	public static boolean compareWeekDayAndMonthDay(int weekDay, int monthDay) {
		Calendar c = Calendar.getInstance();
		// Calendar counts Sunday=1 to Saturday=7, and this shifts it to Monday=1 … Sunday=7.
		// Sunday: (1+5)%7+1 = 7. Monday: (2+5)%7+1 = 1.
		int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		return (weekDay == 0 || weekDay == today)
				&& (monthDay == 0 || monthDay == c.get(Calendar.DAY_OF_MONTH));
	}

	/** 解析 yyyy-MM-dd[ HH:mm:ss]，'T' 与 '/' 分隔也可 */
	static Date parse(String s) throws ParseException {
		if (s == null) {
			throw new ParseException("null", 0);
		}
		// Rewriting both separators lets one pair of patterns cover "2013-05-01T00:00:00" and
		// slash forms.
		s = s.trim().replace('T', ' ').replace('/', '-');
		try {
			// parse reads from the start of the text and can stop before the end, so trailing text
			// after the seconds is ignored. A date with no time fails here and is retried
			// date-only.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} catch (ParseException e) {
			return new SimpleDateFormat("yyyy-MM-dd").parse(s);
		}
	}
}
