/*
 * Asks for a screen to be opened with optional Bundle arguments, sent through the default
 * EventBus.
 */
package com.alvira.datingapp.badge.event

import android.os.Bundle
import com.alvira.datingapp.views.screens.Screen
import org.greenrobot.eventbus.EventBus

class OpenScreenEvent(
    val target: Screen,
    val bundle: Bundle?
) {
    companion object {
        /**
         * Builds a Bundle holding only the "userId" string; callers that need other arguments or
         * none construct the event themselves.
         */
        fun post(
            target: Screen,
            userId: String
        ) {
            val bundle = Bundle()
            bundle.putString(
                "userId",
                userId
            )
            EventBus.getDefault().post(
                OpenScreenEvent(
                    target,
                    bundle
                )
            )
        }
    }
}
