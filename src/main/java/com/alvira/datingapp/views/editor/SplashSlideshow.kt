/*
 * Cross-fades two stacked ImageViews through a fixed list of three splash images. init shows the
 * first image on primaryImage and makes secondaryImage transparent. start clears stopped and calls
 * showNextSlide, which loads the next image into whichever view is hidden, fades the pair over 1 s
 * and posts itself again after 7 s. stop sets the flag and drops the pending post, which ends the
 * chain; a fade already running still finishes.
 */
package com.alvira.datingapp.views.editor

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.widget.ImageView
import com.appspartner.flirtme.R

class SplashSlideshow(context: Context,
                              val primaryImage: ImageView,
                              val secondaryImage: ImageView)
{
    /**
     * Handler() binds to the looper of the constructing thread, so the class has to be created on
     * a thread that has one, such as the main thread.
     */
    private val handler: Handler
    private val imageResIds: List<Int>
    private var currentIndex: Int = 0
    private var stopped: Boolean
    fun showNextSlide()
    {
        if (!isRunning) return
        // Increase or reset the current slide index
        currentIndex = if(currentIndex + 1 >= imageResIds.size) 0 else currentIndex + 1
        // secondaryImage below full opacity means primary is the visible one, so the new image
        // goes into secondary and the two swap; with three images the index runs 1, 2, 0, 1.
        val primaryShowing: Boolean = secondaryImage.getAlpha() < 1.0f
        if (primaryShowing) {
            secondaryImage.setImageResource(imageResIds[currentIndex])
        }
        else {
            primaryImage.setImageResource(imageResIds[currentIndex])
        }
        primaryImage.animate().alpha(if (primaryShowing) 0.0f else 1.0f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // The end listener pins the final alpha, so the next call reads a settled
                    // value.
                    primaryImage.setAlpha(if (primaryShowing) 0.0f else 1.0f)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            .setDuration(1000).start()

        secondaryImage.animate()
            .alpha(if(primaryShowing) 1.0f else 0.0f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    secondaryImage.alpha = if(primaryShowing) 1.0f else 0.0f
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            .setDuration(1000)
            .start()

        // Each slide schedules the next one; the isRunning check at the top ends the chain after
        // stop().
        handler.postDelayed({
            showNextSlide()
        }, 7000)
    }

    val isRunning: Boolean
        get() {
            return stopped == false
        }

    init {
        handler = Handler()
        stopped = true
        imageResIds = listOf(R.mipmap.splash1,  R.mipmap.splash2, R.mipmap.splash3)
        primaryImage.setImageResource(imageResIds[0])
        primaryImage.setAlpha(1.0f)
        secondaryImage.setAlpha(0.0f)
    }

    fun start()
    {
        if (stopped) {
            stopped = false
            // This fades straight to index 1, since init already shows index 0.
            showNextSlide()
        }
    }

    fun stop()
    {
        if (stopped == false) {
            stopped = true
            // A null token removes every pending callback on this handler.
            handler.removeCallbacksAndMessages(null)
        }
    }
}
