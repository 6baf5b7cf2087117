package se.zenroza.bt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CFTime {
	
	/*
	 * Get the current time as yyyy-MM-dd HH:mm
	 * 
	 */	
	
	public static final String getNow() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
		return format.format(c.getTime());
	}
	
	/*
	 * Get the current date as yyyy-MM-dd
	 * 
	 */
	
	public static final String getNowBackToMidnight() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
		return format.format(c.getTime());
	}
	
	/*
	 * Time in milisec
	 * 
	 */
	
	public static final String getNowAsUnixTimestamp() {
		long l = System.currentTimeMillis();
		return String.valueOf(l);
	}
	
	/*
	 * Time in sec
	 * 
	 */
	
	public static final String getNowAsTimestampSeconds() {
		long l = System.currentTimeMillis() / 1000;
		return String.valueOf(l);
	}
	
	public static final long getNowAsTimestampSecondsLong() {
		return System.currentTimeMillis() / 1000;
	}	
	
	/*
	 * Convert UnixTimestamp to Readable date in the given format
	 * If no format is present then default yyyy-MM-dd
	 * Assuming the input is seconds
	 */
	
	public static final String convertUnixTimestampToReadableDate(String ts, String formatAs) {
		String s = "yyyy-MM-dd";
		if(!formatAs.equals(""))
			s = formatAs;
		
		Long l = Long.parseLong(ts);
		Date d = new Date(l * 1000);
		SimpleDateFormat f = new SimpleDateFormat(s, java.util.Locale.getDefault());
		return f.format(d);
	}
	
	/*
	 * Add X days to the dateString
	 * 
	 */
	
	public static String addDaysToDateString(String dateString, int days) {
		Date date = convertToDate(dateString);
		Calendar c = Calendar.getInstance(); 
		c.setTime(date); 
		c.add(Calendar.DATE, days);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
		return format.format(c.getTime());	
	}

	/*
	 * Add X hours to the dateString
	 * 
	 */
	
	public static String addHoursToDateString(String dateString, int hours) {
		Date date = convertToDate(dateString);
		Calendar c = Calendar.getInstance(); 
		c.setTime(date); 
		c.add(Calendar.HOUR, hours);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
		return format.format(c.getTime());	
	}	

	/*
	 * Convert the timestamp to a date
	 * 
	 */
	
	public static Date convertUnixTimestampToDate(long ts) {
		return new Date(ts);
	}
	
	/*
	 * Convert a to a different format date string
	 * 
	 */
	
	public static String formatDateStringToFormat(String dateString, String toFormat) {
		Date date = convertToDate(dateString);
		Calendar c = Calendar.getInstance(); 
		c.setTime(date); 
		SimpleDateFormat format = new SimpleDateFormat(toFormat, java.util.Locale.getDefault());
		return format.format(c.getTime());	
	}
	
	/*
	 * Convert a string to a date
	 * 
	 */
	
	public static Date convertToDate(String dateString) {
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat(dateString.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.ENGLISH);
		try {
			date = formatter.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;	
	}	
	
	public static boolean isStringTimeMoreThanXHoursOld(String sDateTime, int hours) {
		boolean ret = true;
		if(!sDateTime.equals("")) {
			String sNow = CFTime.getNow();
			String sNowMinusHours = CFTime.addHoursToDateString(sNow, -1 * hours);
			Date dateTime = CFTime.convertToDate(sDateTime);
			Date dateMinus = CFTime.convertToDate(sNowMinusHours);
			ret = dateTime.before(dateMinus);
		}
		return ret;
	}

}
