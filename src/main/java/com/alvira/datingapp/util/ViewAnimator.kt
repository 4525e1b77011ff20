/*
 * Runs view fade animations loaded from animation resources and keeps the view's visibility in
 * step: fadeIn shows the view before animating, and fadeOut hides it through FadeListener once its
 * animation ends.
 */
package com.alvira.datingapp.util

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

class ViewAnimator {

	companion object fader {

		/**
		 * Sets the view GONE before forwarding the end event, so the caller's listener already
		 * sees it hidden.
		 */
		class FadeListener(private val listener: Animation.AnimationListener?,
		                   private val view: View) : Animation.AnimationListener {

			override fun onAnimationStart(animation: Animation) {
				listener?.onAnimationStart(animation)
			}

			override fun onAnimationRepeat(animation: Animation) {
				listener?.onAnimationRepeat(animation)
			}

			override fun onAnimationEnd(animation: Animation) {
				view.visibility = View.GONE
				listener?.onAnimationEnd(animation)
			}
		}

		fun fadeIn(context: Context, v: View, animation: Int) {
			// Cancels any running animation first; a view that is already visible then gets no
			// fade.
			v.clearAnimation()
			if (v.visibility != View.VISIBLE) {
				v.visibility = View.VISIBLE
				val fadeIn = AnimationUtils.loadAnimation(context, animation)
				v.startAnimation(fadeIn)
			}
		}

		fun fadeOut(context: Context, v: View, animation: Int, listener: Animation.AnimationListener? = null) {
			v.clearAnimation()
			if (v.visibility == View.VISIBLE) {
				val fadeOut = AnimationUtils.loadAnimation(context, animation)
				fadeOut.setAnimationListener(FadeListener(listener, v))
				v.startAnimation(fadeOut)
			}
		}
	}
}
