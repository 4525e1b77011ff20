/*
 * Carries a full User object over the EventBus.
 */
package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.User

class UserEvent(val user: User)
