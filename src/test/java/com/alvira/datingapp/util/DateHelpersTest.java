/*
 * Checks DateHelpers' age computation against birth dates built relative to today, so the tests
 * hold on any run date. yearsAgo moves back a number of years, shifts by months, and formats the
 * result as yyyy-MM-dd.
 */
package com.alvira.datingapp.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.Test;

public class DateHelpersTest {

    private static String yearsAgo(int years, int plusMonths) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -years);
        cal.add(Calendar.MONTH, plusMonths);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    @Test
    public void ageCountsOnlyBirthdaysAlreadyReachedThisYear() {
        // A birthday one month past its twentieth anniversary gives 20, one month short of it
        // gives 19, and a null birth date yields 0.
        assertEquals(20, DateHelpers.Companion.getAgeFromBirthDate(yearsAgo(20, -1)));
        assertEquals(19, DateHelpers.Companion.getAgeFromBirthDate(yearsAgo(20, 1)));
        assertEquals(0, DateHelpers.Companion.getAgeFromBirthDate(null));
    }

    @Test
    public void ageAcrossLeapYearsTurnsOnTheBirthdayItself() {
        java.time.LocalDate today = java.time.LocalDate.now();
        // a birth year whose leap day shifts the days of the year against this one
        int years = 20;
        while (today.minusYears(years).isLeapYear() == today.isLeapYear()) years++;
        assertEquals(years, DateHelpers.Companion.getAgeFromBirthDate(today.minusYears(years).toString()));
        // One day later in the birth year means this year's birthday has not arrived yet, so the
        // age is one less.
        assertEquals(years - 1, DateHelpers.Companion.getAgeFromBirthDate(today.plusDays(1).minusYears(years).toString()));
    }
}
