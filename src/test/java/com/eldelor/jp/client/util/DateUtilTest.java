/*
 * Pins DateUtil's string date helpers by input and expected output. They cover strict dd-MM-yyyy
 * checking, building SQL to_date expressions with their masks, and reordering month-first dates or
 * numbering month names.
 */
package com.eldelor.jp.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void checkAcceptsOnlyTheCanonicalForm() throws Exception {
		DateUtil.check("25-12-2015");
		// Each input must raise ParseException: day 32, unpadded day and month, and year-first
		// order; fail(bad) names any input that slipped through.
		for (String bad : new String[] { "32-01-2016", "1-1-2016", "2015-12-25" }) {
			try {
				DateUtil.check(bad);
				fail(bad);
			} catch (ParseException expected) {
			}
		}
	}

	@Test
	public void getStrDateQuotesAndFitsTheMask() {
		String mask = "','dd/mm/yyyy hh24:mi:ss')";
		// Surrounding blanks are trimmed, and a missing or partial time becomes 00:00:00; a
		// complete time keeps its seconds and drops the fraction.
		assertEquals("to_date('25/12/2015 00:00:00" + mask, DateUtil.getStrDate(" 25/12/2015 "));
		assertEquals("to_date('25/12/2015 00:00:00" + mask, DateUtil.getStrDate("25/12/2015 10:3"));
		assertEquals("to_date('25/12/2015 10:30:15" + mask, DateUtil.getStrDate("25/12/2015 10:30:15.123"));
		// A single quote in the input is doubled so it stays inside the SQL string literal.
		assertEquals("to_date('25''12/2015 00:00:00" + mask, DateUtil.getStrDate("25'12/2015"));
		assertEquals("to_date('','')", DateUtil.getStrDate(null));
		assertEquals("to_date('25/12/2015 10:30','dd/mm/yyyy hh24:mi')", DateUtil.getStrDate2("25/12/2015 10:30:15"));
		assertEquals("to_date('25/12/2015 23:59:59" + mask, DateUtil.getStrDate4("25/12/2015"));
	}

	@Test
	public void setMonthDayChangeTurnsMonthDayYearIntoDdMMyyyy() {
		// The month comes first in the input, so 6/1/2010 becomes day 01, month 06, 2010, and the
		// time part is ignored; a two-digit year yields an empty string.
		assertEquals("01062010", DateUtil.setMonthDayChange("6/1/2010 10:10:01 AM", "/"));
		assertEquals("25122015", DateUtil.setMonthDayChange("12/25/2015", "/"));
		assertEquals("", DateUtil.setMonthDayChange("6/1/10", "/"));
	}

	@Test
	public void getFormalYearNumbersTheMonthAndCentury() {
		// OCT becomes 10 and 15 becomes 2015, while the mixed-case Oct and the four-digit year are
		// kept as written; the separator becomes a slash either way.
		assertEquals("11/10/2015", DateUtil.getFormalYear("11-OCT-15", "-"));
		assertEquals("11/Oct/2015", DateUtil.getFormalYear("11-Oct-2015", "-"));
		assertEquals("", DateUtil.getFormalYear("", "-"));
	}
}
