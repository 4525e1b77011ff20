/*
 * Carries the SearchSettings of a filter change across the EventBus.
 */
package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.SearchSettings

class FilterEvent(val filter: SearchSettings)
