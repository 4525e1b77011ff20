/*
 * Callback receiving the Screen a menu entry was chosen for.
 */
package com.alvira.datingapp.views.editor

import com.alvira.datingapp.views.screens.Screen

interface OnMenuTargetListener {
    fun onTargetSelected(target: Screen)
}
