/*
 * An empty signal, posted after the badge counters are reloaded.
 */
package com.alvira.datingapp.badge.event

class CountersReloadedEvent
