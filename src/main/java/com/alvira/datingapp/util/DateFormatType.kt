package com.alvira.datingapp.util

/**
 * The date and time formats that DateHelpers.getDateFormat knows: the backend's date, and the
 * short, long and time forms shown to the user.
 */
enum class DateFormatType {
	BACKEND_DATE,
	FRONTEND_DATE_SHORT,
	FRONTEND_DATE_SHORT_WITH_TODAY,
	FRONTEND_DATE_LONG,
	FRONTEND_DATE_LONG_WITH_TODAY,
	/**
	 * The only time-only form; every other constant is a date.
	 */
	FRONTEND_TIME
}
