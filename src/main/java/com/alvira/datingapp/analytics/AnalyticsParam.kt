/*
 * Holds one key and value pair attached to a buffered analytics event.
 */
package com.alvira.datingapp.analytics

class AnalyticsParam(val key: String, val value: String)
