/*
 * Static date helpers with no fields: they read the system clock and format it in fixed patterns,
 * validate and shift date strings, build SQL to_date expressions from dd/mm/yyyy text, and reorder
 * day, month and year pieces. Each call builds its own Calendar or SimpleDateFormat, so nothing is
 * shared between calls. Several methods route through one another: check(String) uses
 * check(String, String), getDay/getMonth/getYear use getNumberByPattern, getAddDay chains
 * getIncrementDays and formatDate, and getMonthlyDayCount asks isYunYear for February. Formatters
 * built without Locale.ENGLISH use the default locale for names and the default time zone
 * throughout.
 */
package com.eldelor.jp.client.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * 현재 날자, 날자변환, 날자포멧 함수
 * 
 */
public class DateUtil {

	/**
	 * Checks whether the given string is a date for the "dd-MM-yyyy" pattern.
	 * 
	 * @param strDate
	 *            the string to check
	 * @exception NullPointerException
	 *                thrown when the given string is null.
	 * @exception ParseException
	 *                thown when the given strDate is not a valid date.
	 */
	public static void check(String strDate) throws Exception {
		// The no-pattern form always validates against dd-MM-yyyy.
		check(strDate, "dd-MM-yyyy");
	}

	/**
	 * Checks if the given string is a date for the given pattern.
	 * 
	 * @param strDate
	 *            the string to check
	 * @param pattern
	 *            the expected pattern
	 */
	public static void check(String strDate, String pattern) throws ParseException {

		if (strDate == null)
			throw new NullPointerException("date string to check is null");
		if (pattern == null)
			throw new NullPointerException("format string to check date is null");

		// The formatter is lenient by default, so parse alone accepts values like day 32; the
		// round-trip comparison below is what rejects them.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);

		Date date = null;
		try {
			date = formatter.parse(strDate);
		} catch (ParseException e) {
			// The new exception keeps the original error offset and adds the pattern, so callers
			// can see which format the string failed against.
			throw new ParseException(e.getMessage() + " with format \"" + pattern + "\"", e.getErrorOffset());
		}

		// Formatting the parsed date back must reproduce the input exactly. For example,
		// "32-01-2020" parses to 1 Feb 2020 and formats as "01-02-2020", so it is rejected;
		// "1-01-2020" is also rejected because dd pads to "01".
		if (!formatter.format(date).equals(strDate)) {
			throw new ParseException("Out of bound date:\"" + strDate + "\" with format \"" + pattern + "\"", 0);
		}

	}

	private static String quoteLiteral(String value) {
		// Doubling each single quote keeps the value inside the quoted SQL literal that the
		// getStrDate methods build.
		return value.replace("'", "''");
	}

	public static String getStrDate(String par_date) {
		par_date = StringUtil.retSpace(par_date);
		String rtnDate = null;
		String setDate = null;
		// The input is expected as dd/mm/yyyy with an optional time. Lengths of 19 or more keep
		// the first 19 characters (date plus hh:mi:ss); lengths 11 to 18 keep only the
		// 10-character date and force midnight, so "25/12/2020 14:30" becomes "25/12/2020
		// 00:00:00"; shorter input gets " 00:00:00" appended as is.
		if (par_date.length() >= 19)
			setDate = par_date.substring(0, 19);
		else if (par_date.length() > 10)
			setDate = par_date.substring(0, 10) + " 00:00:00";
		else
			setDate = par_date + " 00:00:00";
		rtnDate = "to_date('" + quoteLiteral(setDate) + "','dd/mm/yyyy hh24:mi:ss')";
		// The empty check runs after the literal is built and replaces it, so an empty input
		// yields an empty to_date call instead of a lone midnight time.
		if (par_date.length() == 0)
			rtnDate = "to_date('','')";

		return rtnDate;
	}

	public static String getStrDate2(String par_date) {
		par_date = StringUtil.retSpace(par_date);
		String rtnDate = null;
		String setDate = null;
		// Same scheme as getStrDate at minute precision: 16 characters is "dd/mm/yyyy hh:mi", and
		// shorter times are dropped to "00:00".
		if (par_date.length() >= 16)
			setDate = par_date.substring(0, 16);
		else if (par_date.length() > 10)
			setDate = par_date.substring(0, 10) + " 00:00";
		else
			setDate = par_date + " 00:00";
		rtnDate = "to_date('" + quoteLiteral(setDate) + "','dd/mm/yyyy hh24:mi')";
		if (par_date.length() == 0)
			rtnDate = "to_date('','')";

		return rtnDate;
	}

	public static String getStrDate3(String par_date) {
		par_date = StringUtil.retSpace(par_date);
		String rtnDate = null;
		String setDate = null;
		// Keeps the first 13 characters, the date plus a two-digit hour; lengths 11 and 12 keep
		// the date and add " 00", and shorter input gets " 00:00".
		if (par_date.length() >= 13)
			setDate = par_date.substring(0, 13);
		else if (par_date.length() > 10)
			setDate = par_date.substring(0, 10) + " 00";
		else
			setDate = par_date + " 00:00";
		rtnDate = "to_date('" + quoteLiteral(setDate) + "','dd/mm/yyyy hh24:mi:ss')";
		if (par_date.length() == 0)
			rtnDate = "to_date('','')";

		return rtnDate;
	}

	public static String getStrDate4(String par_date) {
		par_date = StringUtil.retSpace(par_date);
		String rtnDate = null;
		String setDate = null;
		// Identical cutoffs to getStrDate, but missing times become 23:59:59, giving the last
		// second of the day.
		if (par_date.length() >= 19)
			setDate = par_date.substring(0, 19);
		else if (par_date.length() > 10)
			setDate = par_date.substring(0, 10) + " 23:59:59";
		else
			setDate = par_date + " 23:59:59";
		rtnDate = "to_date('" + quoteLiteral(setDate) + "','dd/mm/yyyy hh24:mi:ss')";
		if (par_date.length() == 0)
			rtnDate = "to_date('','')";

		return rtnDate;
	}

	public static String getStrDate() {
		String rtnDate = null;

		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();

		// The text is produced by the formatter, so no quote escaping is applied before embedding
		// it.
		String re = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
		rtnDate = "to_date('" + re + "','dd/mm/yyyy hh24:mi:ss')";

		return rtnDate;
	}

	public static String getCurrDate() {
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(date);
	}

	public static String getCurrDate2() {
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
	}

	public static String getCurr_Before_after(int after) {
		Calendar ca = Calendar.getInstance();
		// A negative argument moves backwards; -1 gives yesterday as dd/MM/yyyy.
		ca.add(Calendar.DATE, after);
		Date date = ca.getTime();
		return new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	public static String getCurr_Before_after(int after, int month) {
		Calendar ca = Calendar.getInstance();
		// Days are added before months. From 30 Jan in a non-leap year, +1 day gives 31 Jan and
		// then +1 month clamps to 28 Feb.
		ca.add(Calendar.DATE, after);
		ca.add(Calendar.MONTH, month);
		Date date = ca.getTime();
		return new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	public static String getCurr_Before_after(int after, int month, int year) {
		Calendar ca = Calendar.getInstance();
		ca.add(Calendar.DATE, after);
		ca.add(Calendar.MONTH, month);
		ca.add(Calendar.YEAR, year);
		Date date = ca.getTime();
		return new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	public static String getCurrFull() {
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();

		// EEE and MMM use the default locale, and the parts are joined with " de ", for example
		// "Mon, 5 de Feb de 2024" under an English default.
		String reE = new SimpleDateFormat("EEE").format(date);
		String reD = new SimpleDateFormat("d").format(date);
		String reM = new SimpleDateFormat("MMM").format(date);
		String reY = new SimpleDateFormat("yyyy").format(date);

		return reE + ", " + reD + " de " + reM + " de " + reY;
	}

	public static String getCurr() {
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		return new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	public static String getCurrYear() {
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		return new SimpleDateFormat("yyyy").format(date);
	}

	public static String getNextYear(int num) {
		Calendar ca = Calendar.getInstance();
		ca.add(Calendar.YEAR, num);
		Date date = ca.getTime();
		return new SimpleDateFormat("yyyy").format(date);
	}

	public static String getNextMonth(int m_num) {
		Calendar ca = Calendar.getInstance();
		ca.add(Calendar.MONTH, m_num);
		Date date = ca.getTime();
		return new SimpleDateFormat("MM").format(date);
	}

	public static String getCurrMonth() {
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		return new SimpleDateFormat("MM").format(date);
	}

	public static String getCurrDay() {
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		return new SimpleDateFormat("dd").format(date);
	}

	public static String getCurrTime12() {
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		return new SimpleDateFormat("hh:mm:ss aaa").format(date);
	}

	public static String getCurrTime() {
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		return new SimpleDateFormat("HH:mm:ss").format(date);
	}

	public static String getCurrStrTime() {
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		return new SimpleDateFormat("HHmmss").format(date);
	}

	public static String getCurrHour() {
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		return new SimpleDateFormat("HH").format(date);
	}

	public static String getCurrMinute() {

		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		return new SimpleDateFormat("mm").format(date);
	}

	public static int getMonthlyDayCount(int Year, int Month) {
		int Max = 0;
		// Month is 1-based; any value other than 2, 4, 6, 9 or 11, including out-of-range ones
		// like 0 or 13, returns 31.
		if (Month == 4 || Month == 6 || Month == 9 || Month == 11) {
			Max = 30;
		} else {
			if (Month == 2) {
				Max = 28;
				if (isYunYear(Year)) {
					Max = 29;
				}
			} else {
				Max = 31;
			}
		}
		return Max;
	}

	public static boolean isYunYear(int Year) {
		boolean ck = false;
		// Gregorian leap rule: divisible by 4, except centuries unless divisible by 400. So 2024
		// and 2000 give true, 1900 and 2023 give false.
		if ((Year % 4) == 0) {
			if ((Year % 100) == 0) {
				if ((Year % 400) == 0) {
					ck = true;
				}
			} else {
				ck = true;
			}
		}
		return ck;
	}

	// ddMMyyyy HH:mm:ss
	public static String getDateTime() {
		long currentTimes = System.currentTimeMillis();
		Date d = new Date(currentTimes);
		SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy HH:mm:ss");

		return f.format(d);
	}

	// ddMMyyyyHHmmss
	public static String getDateTimeStr() {
		long currentTimes = System.currentTimeMillis();
		Date d = new Date(currentTimes);
		SimpleDateFormat f = new SimpleDateFormat("ddMMyyyyHHmmss");

		return f.format(d);
	}

	/**
	 * dd-MM-yyyy
	 */
	public static String getDateString() {
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		return formatter.format(new Date());
	}

	/**
	 * Uses System.currentTimemillis() from JVM
	 */
	public static long getCurrTimeMill() {
		return System.currentTimeMillis();
	}

	/**
	 * return ddMMyyyy
	 */

	public static String getDate() {
		long currentTimes = System.currentTimeMillis();
		Date d = new Date(currentTimes);
		SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy");

		return f.format(d);
	}

	/**
	 * return dd구분MM구분yyyy
	 */

	public static String getDate(String gubun) {
		long currentTimes = System.currentTimeMillis();
		Date d = new Date(currentTimes);
		SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy");

		String dmy = f.format(d);

		// The cuts assume the 8-character ddMMyyyy text; with "-" a date of 5 March 2024 becomes
		// "05-03-2024".
		dmy = dmy.substring(0, 2) + gubun + dmy.substring(2, 4) + gubun + dmy.substring(4, 8);

		return dmy;
	}

	/**
	 * return d구분MM구분yyyy, shifted by value months
	 */
	public static String getPreDate(int value, String gubun) {
		Calendar cal = Calendar.getInstance();
		// Adding months clamps the day to the target month's length, so 31 March 2024 shifted by
		// -1 gives 29 February.
		cal.add(Calendar.MONTH, value);

		String rMonth = "";
		String year = String.valueOf(cal.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, hence the +1. Only the month is zero-padded: the day is
		// not, so 5 February 2024 with "/" gives "5/02/2024".
		String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

		rMonth = month.length() == 1 ? "0" + month : month;
		return day + gubun + rMonth + gubun + year;
	}

	/**
	 * return formatted string using date and dateformat.
	 * 
	 * @param date
	 *            java.util.Date
	 * @param dateFormat
	 *            such as "yyyy-MM-dd", "dd-MM-yyyy", ...
	 * @return formatted string
	 */
	public static String formatDate(Date date, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
		return formatter.format(date);
	}

	/**
	 * return current date string formatted with dateFormat
	 * 
	 * @param dateFormat
	 *            such as "yyyy-MM-dd", "dd-MM-yyyy", ...
	 * @return formatted string
	 */
	public static String formatDate(String dateFormat) {

		Calendar cal = Calendar.getInstance(); // 현재 날짜/시간 등의 각종 정보 얻기

		Date date = cal.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
		return formatter.format(date);
	}

	/**
	 * return int value that represents the current date.
	 * 
	 * @return 현재 날자
	 */
	public static int getDay() {
		return getNumberByPattern("dd");
	}

	/**
	 * return current date string formatted with pattern.
	 * 
	 * @param pattern
	 *            such as "yyyy-MM-dd", "dd-MM-yyyy", ...
	 * @return formatted string
	 */
	public static String getFormatString(String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
		return formatter.format(new Date());
	}

	/**
	 * return int value that represents the current month.
	 * 
	 * @return 현재 월
	 */
	public static int getMonth() {
		return getNumberByPattern("MM");
	}

	/**
	 * return int value that represents the current date corresponding ot
	 * datePattern
	 * 
	 * @param datePattern
	 * 
	 * @return 현재날자
	 */
	public static int getNumberByPattern(String datePattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(datePattern, Locale.ENGLISH);
		String dateString = formatter.format(new Date());
		// The formatted text must be all digits; "dd" on the 5th gives "05" and then 5, while a
		// pattern like "MMM" makes parseInt throw NumberFormatException.
		return Integer.parseInt(dateString);
	}

	/**
	 * 
	 * @return formatted string 8-digit number : ddMMyyyy
	 */
	public static String getShortDateString() {
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
		return formatter.format(new Date());
	}

	/**
	 * 
	 * @return formatted string 6-digit number : HHmmss
	 */
	public static String getShortTimeString() {
		SimpleDateFormat formatter = new SimpleDateFormat("HHmmss", Locale.ENGLISH);
		return formatter.format(new Date());
	}

	/**
	 * Get date formatted as dd-MM-yyyy-HH:mm:ss:SSS
	 */
	public static String getTimeStampString() {
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss:SSS", Locale.ENGLISH);
		return formatter.format(new Date());
	}

	/**
	 * 
	 * @return formatted string like HH:mm:ss
	 */
	public static String getTimeString() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
		return formatter.format(new Date());
	}

	/**
	 * return int value that represents the current year.
	 * 
	 * @return 현재 년
	 */
	public static int getYear() {
		return getNumberByPattern("yyyy");
	}

	/**
	 * return difference date between
	 * 
	 * @param curr
	 * @param next
	 * @param format
	 *            [ddMMyyyy, yyyyMM, yyyyMMdd]
	 * @return days difference
	 * @throws ParseException
	 */
	public static long getDiffDays(String curr, String next, String format) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.ENGLISH);

		long diff = df.parse(next).getTime() - df.parse(curr).getTime();
		// Milliseconds are divided down to whole days and truncated toward zero. "01012024" to
		// "03012024" with ddMMyyyy gives 172800000 ms, which is 2; an earlier next gives a
		// negative count.
		return diff / (24 * 60 * 60) / 1000;
	}

	/**
	 * This method incremental days to strDate. strDate should be fromDateFormat
	 * form!!! Return Date
	 */
	public static Date getIncrementDays(String strDate, String dateFormat, int days) throws Exception {
		SimpleDateFormat formatter = null;
		Calendar calendar = new GregorianCalendar();
		int year = 0;
		int month = 0;
		int day = 0;
		String tempStr = null;

		// format the given date string with yyyy-mm-dd format
		formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

		try {
			ParsePosition pos = new ParsePosition(0);

			// Parsing with a ParsePosition stops at the end of the match, so trailing characters
			// after the date are ignored.
			Date tmpDate = formatter.parse(strDate, pos);
			// Reformatting as yyyy-MM-dd puts the year, month and day at fixed offsets for the
			// substring extraction below.
			tempStr = formatDate(tmpDate, "yyyy-MM-dd");

		} catch (Exception e) {
			throw e;
		}

		// extract year, month and day sequentially
		try {
			year = Integer.parseInt(tempStr.substring(0, 4));
			month = Integer.parseInt(tempStr.substring(5, 7));
			day = Integer.parseInt(tempStr.substring(8, 10));
		} catch (Exception e) {
			throw e;
		}
		// The calendar is lenient, so day overflow rolls into later months: 30 Jan 2024 plus 5
		// days sets day 35 of January, which becomes 4 Feb 2024. set does not touch the hour
		// fields, so the returned Date keeps the current time of day.
		calendar.set(year, month - 1, day + days);

		return calendar.getTime();
	}

	/**
	 * This method calculate date with incremental days to strDate. strDate
	 * should be fromDateFormat form! Return String with toFormat format
	 */
	public static String getAddDay(String strDate, String fromFormat, String toFormat, int days) throws Exception {
		return formatDate(getIncrementDays(strDate, fromFormat, days), toFormat);
	}

	/**
	 * This method calculate date with incremental days to strDate. strDate
	 * should be fromDateFormat form!, the return String should be displayed as
	 * fromDateFormat too. Return String with fromFormat format
	 */
	public static String getAddDay(String strDate, String fromFormat, int days) throws Exception {
		return formatDate(getIncrementDays(strDate, fromFormat, days), fromFormat);
	}

	/**
	 * This method convert standard times(currentTimeMillis) to specified date
	 * format. toFormat 은 "yyyyMMdd", "yyyyMM", "MM/dd", "MM/dd/yyyy",
	 * "yyyy/MM", "yyyy/MM/dd_HH:mm:ss" Return String with toFormat format.
	 */
	public static String getCovDateFromCurrentTimeMillis(long currentTimeMillis, String toFormat) throws Exception {

		// Zero is treated as "no value" and returns null instead of a formatted date.
		if (currentTimeMillis == 0) {
			return null;
		}

		long result = currentTimeMillis;

		// Adds a fixed nine hours (32,400,000 ms) before formatting in the default time zone.
		result = result + 1000 * 60 * 60 * 9;

		SimpleDateFormat sdfNow = new SimpleDateFormat(toFormat, Locale.ENGLISH);

		return sdfNow.format(new Date(result));
	}

	public static String setDateForm(String d, String s) {
		String form = "";
		if (d != null && d.length() > 0) {

			// Only 8-character input is split as ddMMyyyy: "28012016" with "/" gives "28/01/2016".
			// Any other non-empty length is returned unchanged, and null or empty gives "".
			if (d.length() == 8) {
				form = d.substring(0, 2) + s + d.substring(2, 4) + s + d.substring(4, 8);
			} else {
				form = d;
			}

			return form;
		} else {
			return "";
		}

	}

	public static String setDateStr(String d, String s) {
		StringBuffer form = new StringBuffer("");
		if (d != null && d.length() > 0) {
			// StringTokenizer treats each character of s as its own delimiter, so every such
			// character is removed, and runs of them collapse: "28/01/2016" with "/" gives
			// "28012016".
			StringTokenizer st = new StringTokenizer(d, s);
			while (st.hasMoreTokens()) {
				form.append(st.nextToken());
			}

			return form.toString();
		} else {
			return "";
		}

	}

	public static String setMonthDayChange(String d, String s) {
		String day = "";
		String month = "";
		String year = "";
		// Input is month, day, year, and needs at least 10 characters. Single-digit parts are
		// zero-padded and only the first four characters of the year token are kept, so "6/1/2010
		// 10:10:01 AM" with "/" gives "01062010". Each pass reads three tokens, and the last
		// pass's values are returned.
		if (d != null && d.length() >= 10) {
			StringTokenizer st = new StringTokenizer(d, s);
			while (st.hasMoreTokens()) {
				String tempMon = st.nextToken();
				if (tempMon.length() == 1) {
					month = "0" + tempMon;
				} else {
					month = tempMon;
				}

				String tempDay = st.nextToken();
				if (tempDay.length() == 1) {
					day = "0" + tempDay;
				} else {
					day = tempDay;
				}

				year = st.nextToken().substring(0, 4);
			}

			return day + month + year;
		} else {
			return "";
		}
	}

	public static String getYearDayChange(String date) {
		// Accepts only 10-character yyyy?MM?dd text, whatever the separator, and rewrites it as
		// dd/MM/yyyy, so "2016-01-28" gives "28/01/2016".
		if (!date.equals("") && date.length() == 10) {
			return date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
		} else {
			return "";
		}

	}

	/********************************************************************************************************
	 * 11-OCT-15 형식 정형화 함수 -> 11/10/2015
	 * 
	 ********************************************************************************************************/
	public static String getFormalYear(String d, String s) {

		if (d != null && d.length() > 0) {
			String day = "";
			String month = "";
			String year = "";

			StringTokenizer st = new StringTokenizer(d, s);
			while (st.hasMoreTokens()) {
				day = st.nextToken();
				month = st.nextToken();
				year = st.nextToken();

				// A two-digit year is placed in the 2000s, so "15" becomes "2015"; four-digit
				// years pass through.
				if (year.length() == 2) {
					year = "20" + year;
				}

			}

			String[] monthNames = new String[] { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
					"NOV", "DEC" };
			String[] monthNumber = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
					"12" };
			// Matching is case-sensitive against uppercase abbreviations. An unmatched month such
			// as "Oct" is left as text, while "11-OCT-15" with "-" gives "11/10/2015".
			for (int i = 0; i < monthNames.length; i++) {
				if (month.equals(monthNames[i])) {
					month = monthNumber[i];
					break;
				}
			}

			return day + "/" + month + "/" + year;
		} else {
			return "";
		}

	}

	public static void main(String[] args) {

		// A manual demonstration that prints sample conversions from the helpers, then prints the
		// current Date and Calendar.
		System.out.println(setDateStr("28/01/2016", "/"));

		String date = "6/1/2010 10:10:01 AM";
		date = setMonthDayChange(date, "/");
		System.out.println(date);

		System.out.println(setMonthDayChange(DateUtil.getCurr(), "/"));

		System.out.println(getNextMonth(1));

		System.out.println(getFormalYear("11-OCT-15", "-"));
		
	    Date d = new Date();
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(d);
	    System.out.println("d: "+d);
	    System.out.println(cal);
	    System.out.println(cal.getTime());
	}
}
