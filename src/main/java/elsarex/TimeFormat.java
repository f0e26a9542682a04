package elsarex;

/**Formats times and dates.*/
public final class TimeFormat {
	private static int timeZone = 0;

	/**Sets the time-zone offset (hours).*/
	public static void setTimeZone(int timeZone) {
		TimeFormat.timeZone = timeZone;
	}

	/**The time-zone offset.*/
	public static int getTimeZone() {
		return timeZone;
	}
	
	/**Formats date and time.*/
	public static String formatDateTime(long timeMS) {
		return formatDate(timeMS)+" "+formatTime(timeMS);
	}
	
	/**Formats the date (yyyy.mm.dd).*/
	private static String formatDate(long timeMS) {
		char[] chars = new char[10];
		
		// Counts whole days from year 1970 with no time zone offset. For example, 2678400000 ms is
		// 31 days, giving 1970.02.01.
		long sec = timeMS/1000;

		long dayRemain = sec/24/3600;
		int year, month;
		for (year=1970; dayRemain>=(isLeapYear(year) ? 366 : 365); year++) {
			dayRemain -= (isLeapYear(year) ? 366 : 365);
		}
		for (month=1; dayRemain>=daysInMonth(year, month); month++) {
			dayRemain -= daysInMonth(year, month);
		}
		int day = 1 + (int)dayRemain;
		
		//year
		{
			// Only the last four digits of the year are printed.
			int n = year%10000;
			n = n/1000;
			n = n%10;
			chars[0] = (char)('0'+n);
			n = year%1000;
			n = n/100;
			n = n%10;
			chars[1] = (char)('0'+n);
			n = year%100;
			n = n/10;
			n = n%10;
			chars[2] = (char)('0'+n);
			n = year%10;
			n = n/1;
			n = n%10;
			chars[3] = (char)('0'+n);
			chars[4] = '.';
		}
		//month
		{
			int n = month;
			n = n/10;
			n = n%10;
			chars[5] = (char)('0'+n);
			n = month;
			n = n/1;
			n = n%10;
			chars[6] = (char)('0'+n);
			chars[7] = '.';
		}
		//day
		{
			int n = day;
			n = n/10;
			n = n%10;
			chars[8] = (char)('0'+n);
			n = day;
			n = n/1;
			n = n%10;
			chars[9] = (char)('0'+n);
		}
		return String.valueOf(chars);
	}
	
	/**Formats the time (hh:mm:ss).*/
	public static String formatTime(long timeMS) {
		char[] chars = new char[8];

		// Hours wrap at 24, so whole days are dropped; e.g. 3723000 ms gives 01:02:03.
		long sec = timeMS/1000;
		//hours
		int h = (int)((sec%(24*3600))/3600)%60;
		int n;
		//minutes
		int m = (int)((sec%3600)/60)%60;
		//seconds
		int s = (int)(sec%60);
		
		n = h;
		n = n/10;
		n = n%10;
		chars[0] = (char)('0'+n);
		n = h;
		n = n/1;
		n = n%10;
		chars[1] = (char)('0'+n);
		chars[2] = ':';

		n = m;
		n = n/10;
		n = n%10;
		chars[3] = (char)('0'+n);
		n = m;
		n = n/1;
		n = n%10;
		chars[4] = (char)('0'+n);
		chars[5] = ':';

		n = s;
		n = n/10;
		n = n%10;
		chars[6] = (char)('0'+n);
		n = s;
		n = n/1;
		n = n%10;
		chars[7] = (char)('0'+n);

		return String.valueOf(chars);
	}

	/**Formats a short time (mm:ss).*/
	public static String formatShortTime(long timeMS) {
		char[] chars = new char[5];

		// Hours are dropped, e.g. 3723000 ms gives 02:03, so callers needing hours use formatTime.
		long sec = timeMS/1000;
		//minutes
		int m = (int)((sec%(24*3600))/60)%60;
		int n;
		//seconds
		int s = (int)(sec%60);
		
		n = m;
		n = n/10;
		n = n%10;
		chars[0] = (char)('0'+n);
		n = m;
		n = n/1;
		n = n%10;
		chars[1] = (char)('0'+n);
		chars[2] = ':';

		n = s;
		n = n/10;
		n = n%10;
		chars[3] = (char)('0'+n);
		n = s;
		n = n/1;
		n = n%10;
		chars[4] = (char)('0'+n);

		return String.valueOf(chars);
	}

	/**
	 * Days in a month.
	 * @param year the year
	 * @param month 1 to 12
	 * @return 29 or 28 for February by leap year, the month's days otherwise, 0 out of range
	 */
	private static int daysInMonth(int year, int month) {
		// Index 0 is padding so months run 1 to 12; month 0 returns 0.
		int db[] = {0, 31/*1*/, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		if (month>=0 && month<db.length) {
			return (month==2 && isLeapYear(year) ? db[month]+1 : db[month]);
		}
		return 0;
	}
	
	/**Whether the year is a leap year.*/
	private static boolean isLeapYear(int year) {
		boolean b = (year%4==0 && year%100!=0) || (year%400==0);
		return b;
	}
	
	/**The current time (hh:mm).*/
	public static String currentTime() {
		return currentTimeAt(timeZone);
	}

	/**The current time (hh:mm) at the given time-zone offset.*/
	public static String currentTimeAt(int timeZone) {
		String time = "";
		
		int sec = (int)(System.currentTimeMillis()/1000 % (24*3600));
		// The offset is in whole hours. Adding 24 keeps the hour non-negative for offsets down to
		// -24, e.g. hour 23 with +2 gives 01.
		int h = (int)((sec/3600) + timeZone + 24) % 24;
		int m = (int)(sec%3600 / 60);

		StringBuffer sb = new StringBuffer(time);
		int n;
		
		sb.delete(0, sb.length());
		n = h;
		sb.append(n/10).append(n%10);
		n = m;
		sb.append(":").append(n/10).append(n%10);
		time = sb.toString();
		
		return time;
	}
}
