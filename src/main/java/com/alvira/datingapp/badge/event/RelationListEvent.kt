/*
 * Pairs an ActivityType with its list of MatchState items for EventBus subscribers.
 */
package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.MatchState
import com.alvira.datingapp.filters.ActivityType

class RelationListEvent(
    val relation: ActivityType,
    val items: List<MatchState>
)
