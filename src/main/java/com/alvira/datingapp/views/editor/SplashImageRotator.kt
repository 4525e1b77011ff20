package com.alvira.datingapp.views.editor

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.appspartner.flirtme.R
import com.alvira.datingapp.model.User
import com.alvira.datingapp.util.ViewAnimator
import com.alvira.datingapp.widgets.NetworkImage

/**
 * Shows pairs of user images in two containers that take turns: one is loaded while hidden, then
 * faded in over the other.
 */
class SplashImageRotator(context: Context, container1: View, container2: View) :
        PagedLoader(context) {

    private val firstContainer: View
    private val secondContainer: View
    private var splashImage1: NetworkImage
    private var splashImage2: NetworkImage
    private var splashImage3: NetworkImage
    private var splashImage4: NetworkImage

    init {
        this.firstContainer = container1
        this.secondContainer = container2
        splashImage1 =container1.findViewById(R.id.act_splash_imageView1)
        splashImage2 =container1.findViewById(R.id.act_splash_imageView2)
        splashImage3 =container2.findViewById(R.id.act_splash_imageView3)
        splashImage4 =container2.findViewById(R.id.act_splash_imageView4)
        // Both containers start hidden, so the first showNext loads splashImage1 and
        // splashImage2 and fades in firstContainer.
        reset()
    }

    // Cross-fades the containers and schedules the next image pair once the fade-out ends.
    private fun fadeBetween(old: View, new: View) {
        ViewAnimator.fader.fadeIn(getContext(), new, R.anim.fade_in)
        ViewAnimator.fader.fadeOut(
            getContext(),
            old,
            R.anim.fade_out,
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    // The 5000 ms wait starts only after the fade-out ends, so the cycle time is
                    // the fade length plus 5 seconds.
                    postDelayed(
                        object:Runnable{
                            override fun run() {
                                showNext()
                            }
                        },
                        5000
                    )
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            }
        )
    }

    /**
     * Hiding both containers stops the rotation, because showNext is only called again from a
     * finished fade.
     */
    override fun reset() {
        firstContainer.visibility = View.GONE
        secondContainer.visibility = View.GONE
    }

    override fun showNext() {
        val next: List<User> = takeNext(2)
        // Needs two users, each with at least one image. Otherwise both containers are hidden and
        // no further rotation is scheduled.
        if (next.size < 2 || next[0].images.isEmpty() || next[1].images.isEmpty()) {
            reset()
            return
        }
        // Load the hidden container, then fade it in over the visible one.
        if (firstContainer.visibility == View.VISIBLE) {
            splashImage3.setImageUrl(next[0].images[0])
            splashImage4.setImageUrl(next[1].images[0])
            fadeBetween(firstContainer, secondContainer)
        } else {
            splashImage1.setImageUrl(next[0].images[0])
            splashImage2.setImageUrl(next[1].images[0])
            fadeBetween(secondContainer, firstContainer)
        }
    }
}
