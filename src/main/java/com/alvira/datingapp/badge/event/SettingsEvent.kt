/*
 * Carries the AppFeatures settings over the EventBus.
 */
package com.alvira.datingapp.badge.event

import com.alvira.datingapp.model.AppFeatures

class SettingsEvent(val settings: AppFeatures)
