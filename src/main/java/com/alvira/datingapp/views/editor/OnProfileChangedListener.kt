/*
 * Callback told with the Profile after one of its values changed.
 */
package com.alvira.datingapp.views.editor

import com.alvira.datingapp.model.Profile

interface OnProfileChangedListener {
    fun onProfileChanged(profile: Profile)
}
