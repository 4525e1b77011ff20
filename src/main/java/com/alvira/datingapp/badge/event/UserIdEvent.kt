/*
 * Carries only a user id string over the EventBus.
 */
package com.alvira.datingapp.badge.event

class UserIdEvent(val userId: String)
