/*
 * Static date helpers that parse and format dates with java.text formats picked by DateFormatType,
 * using the default time zone and locale. parseDate and formatRelativeDate both get their
 * formatter from getDateFormat, and convertDateFormat chains them to turn a string in one format
 * into another display format. The relative formatter swaps in localized today or yesterday labels
 * through isDifferentDay, while the age, time zone offset and duration helpers stand alone.
 */
package com.alvira.datingapp.util

import android.content.Context
import com.appspartner.flirtme.R
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class DateHelpers {

	companion object {
		/**
		 * Gaps over 24 hours return true at once; shorter gaps compare calendar day and year, so
		 * 23:50 and 00:10 the next morning, only 20 minutes apart, still count as different days.
		 */
		fun isDifferentDay(time1: Long, time2: Long = Date().time): Boolean {
			// more than one day (in milliseconds) apart
			if (abs(time1 - time2) > 86400000L) {
				return true
			}
			val cal1 = Calendar.getInstance().apply { this.timeInMillis = time1 }
			val cal2 = Calendar.getInstance().apply { this.timeInMillis = time2 }
			return cal1[Calendar.DAY_OF_YEAR] != cal2[Calendar.DAY_OF_YEAR] || cal1[Calendar.YEAR] != cal2[Calendar.YEAR]
		}

		/**
		 * Current time minus one calendar day, so matching its day in formatRelativeDate catches
		 * any moment of yesterday.
		 */
		private fun yesterdayMillis(): Long {
			val cal = Calendar.getInstance()
			cal.add(Calendar.DAY_OF_MONTH, -1)
			return cal.timeInMillis
		}

		/**
		 * Null input gives 0; otherwise the year difference drops by one while the birthday is
		 * still ahead this year, e.g. a year gap of 24 in the same month with today's day 14
		 * before birth day 15 gives 23.
		 */
		fun getAgeFromBirthDate(birthDateString: String?): Int {
			var age = 0
			if (birthDateString != null) {
				// save today's date
				val today = Calendar.getInstance()
				// get birth date in a Calendar
				val birthDay = Calendar.getInstance()
				birthDay.timeInMillis = parseDate(birthDateString, DateFormatType.BACKEND_DATE)
				// calculate age in years
				age = today[Calendar.YEAR] - birthDay[Calendar.YEAR]
				// birthday not yet reached this year? Month and day, since the day of the year
				// shifts by one after February in leap years.
				if (today[Calendar.MONTH] < birthDay[Calendar.MONTH] || today[Calendar.MONTH] == birthDay[Calendar.MONTH] && today[Calendar.DAY_OF_MONTH] < birthDay[Calendar.DAY_OF_MONTH]) {
					--age
				}
			}
			return age
		}

		fun getTimeZoneOffset(): String {
			val tz = Calendar.getInstance(TimeZone.getDefault())
			val format = SimpleDateFormat("Z")
			val timezone = format.format(tz.time)
			// Pattern Z yields a sign plus four digits, e.g. +0530, which splits into +05 and 30
			// for GMT+05:30.
			val hours = timezone.substring(0, 3)
			val minutes = timezone.substring(3, 5)
			return "GMT$hours:$minutes"
		}

		fun formatRelativeDate(context: Context, timeInMillis: Long, showFormat: DateFormatType): String {
			// Only the two WITH_TODAY types get today or yesterday labels; every other type is
			// formatted directly.
			if (showFormat == DateFormatType.FRONTEND_DATE_SHORT_WITH_TODAY || showFormat == DateFormatType.FRONTEND_DATE_LONG_WITH_TODAY) {
				if (!isDifferentDay(timeInMillis, System.currentTimeMillis())) {
					return context.getString(R.string.today)
				} else if (!isDifferentDay(timeInMillis, yesterdayMillis())) {
					return context.getString(R.string.yesterday)
				}
			}
			return getDateFormat(showFormat)
					.format(Date(timeInMillis))
					.toString()
		}

		fun convertDateFormat(context: Context, date: String, givenFormat: DateFormatType, showFormat: DateFormatType): String {
			return formatRelativeDate(context, parseDate(date, givenFormat), showFormat)
		}

		/**
		 * Hours are left out when zero and minutes when both are zero, e.g. 3725000 ms gives
		 * 01:02:05, 65000 gives 01:05 and 5000 gives 05.
		 */
		fun formatDuration(millis: Long): String {
			val hour = TimeUnit.MILLISECONDS.toHours(millis)
			val min = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hour))
			val sec = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.HOURS.toMillis(hour) - TimeUnit.MINUTES.toMillis(min))
			val sb = StringBuilder(64)
			if (hour > 0) {
				sb.append(String.format("%02d", hour) + ":")
			}
			if (min > 0 || hour > 0) {
				sb.append(String.format("%02d", min) + ":")
			}
			sb.append(String.format("%02d", sec))
			return sb.toString()
		}

		/**
		 * Builds a new formatter on each call; the SHORT and LONG instances follow the default
		 * locale.
		 */
		fun getDateFormat(format: DateFormatType): Format {
			when (format) {
				DateFormatType.BACKEND_DATE -> {
					val formatter = SimpleDateFormat("yyyy-MM-dd")
					return formatter
				}
				DateFormatType.FRONTEND_DATE_SHORT -> // Sunday, December 15, 2013 -->12/15/13
					return SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT)
				DateFormatType.FRONTEND_DATE_SHORT_WITH_TODAY ->
					return SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT)
				DateFormatType.FRONTEND_DATE_LONG -> // Sunday, December 15, 2013 -->December 15, 2013
					return SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG)
				DateFormatType.FRONTEND_DATE_LONG_WITH_TODAY ->
					return SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG)
				DateFormatType.FRONTEND_TIME -> // 11:23 PM
					return SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT)
			}
		}

		fun parseDate(date: String, givenFormat: DateFormatType): Long {
			val cal = Calendar.getInstance()
			val givenDateFormat = getDateFormat(givenFormat)
			// Blank input skips parsing and returns epoch zero; unparseable text makes
			// DateFormat.parse throw ParseException.
			if (date.isBlank()) {
				return 0L
			}
			when (givenDateFormat) {
				is SimpleDateFormat -> {
					cal.time = givenDateFormat.parse(date)
				}
				is java.text.DateFormat -> {
					cal.time = givenDateFormat.parse(date)
				}
			}
			return cal.timeInMillis
		}
	}
}
