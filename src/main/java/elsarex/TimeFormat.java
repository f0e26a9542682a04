package elsarex;

/**格式化时间。*/
public final class TimeFormat {
	private static int timeZone = 0;

	/**设置时区补偿值（小时）。*/
	public static void setTimeZone(int timeZone) {
		TimeFormat.timeZone = timeZone;
	}

	/**返回时区补偿值。*/
	public static int getTimeZone() {
		return timeZone;
	}
	
	/**格式化日期与时间。*/
	public static String formatDateTime(long timeMS) {
		return formatDate(timeMS)+" "+formatTime(timeMS);
	}
	
	/**格式化日期（yyyy.mm.dd）。*/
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
		
		//格式化年份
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
		//格式化月份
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
		//格式化日子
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
	
	/**格式化时间（hh:mm:ss）。*/
	public static String formatTime(long timeMS) {
		char[] chars = new char[8];

		// Hours wrap at 24, so whole days are dropped; e.g. 3723000 ms gives 01:02:03.
		long sec = timeMS/1000;
		//格式化時
		int h = (int)((sec%(24*3600))/3600)%60;
		int n;
		//格式化分
		int m = (int)((sec%3600)/60)%60;
		//格式化秒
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

	/**格式化短时间（mm:ss）。*/
	public static String formatShortTime(long timeMS) {
		char[] chars = new char[5];

		// Hours are dropped, e.g. 3723000 ms gives 02:03, so callers needing hours use formatTime.
		long sec = timeMS/1000;
		//格式化分
		int m = (int)((sec%(24*3600))/60)%60;
		int n;
		//格式化秒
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
	 * 月份天数
	 * @param year 公元
	 * @param month 月份，1~12
	 * @return 潤年2月返回 29，非潤年2月返回 28，其他月份返回該月天数，超出範圍返回 0
	 */
	private static int daysInMonth(int year, int month) {
		// Index 0 is padding so months run 1 to 12; month 0 returns 0.
		int db[] = {0, 31/*1*/, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		if (month>=0 && month<db.length) {
			return (month==2 && isLeapYear(year) ? db[month]+1 : db[month]);
		}
		return 0;
	}
	
	/**潤年判別。*/
	private static boolean isLeapYear(int year) {
		boolean b = (year%4==0 && year%100!=0) || (year%400==0);
		return b;
	}
	
	/**返回当前时间（hh:mm）。*/
	public static String currentTime() {
		return currentTimeAt(timeZone);
	}

	/**返回按指定时区补偿的当前时间（hh:mm）。*/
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
