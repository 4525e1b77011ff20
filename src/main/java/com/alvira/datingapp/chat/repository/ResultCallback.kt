package com.alvira.datingapp.chat.repository

import android.os.Handler

/**
 * Delivers results either directly on the calling thread or posted to the main thread.
 */
open class ResultCallback<T : Any?>(private val immediate: Boolean = false) {

    /**
     * Set false by the first postResult delivery, so exactly one result reaches onFirstResult and
     * every later one goes to onNextResult.
     */
    private var firstPending = true

    open fun onStart() {

    }

    open fun onBeforeResult(result: T?) {

    }

    open fun onFirstResult(result: T?) {

    }

    open fun onNextResult(result: T?) {

    }

    open fun onError(e: Exception?) {

    }

    open fun onErrorCodes(codes: List<Int>) {

    }

    /**
     * Error paths call onStart before the error hook, while postResult never calls onStart.
     */
    fun postErrorCodes(codes: List<Int>) {
        if (immediate) {
            onStart()
            onErrorCodes(codes)
        } else {
            Handler(android.os.Looper.getMainLooper()).post {
                onStart()
                onErrorCodes(codes)
            }
        }
    }

    /**
     * When not immediate, every result is posted to the main looper, so hooks run there in posting
     * order even if postResult is called from several background threads.
     */
    fun postResult(result: T) {
        if (immediate) {
            onBeforeResult(result)
            if (firstPending) {
                firstPending = false
                onFirstResult(result)
            } else {

                onNextResult(result)
            }
        } else {
            Handler(android.os.Looper.getMainLooper()).post {
                onBeforeResult(result)
                if (firstPending) {
                    firstPending = false
                    onFirstResult(result)
                } else {
                    onNextResult(result)
                }
            }
        }
    }


    fun postException(e: Exception?) {
        if (immediate) {
            onStart()
            onError(e)
        } else {
            Handler(android.os.Looper.getMainLooper()).post {
                onStart()
                onError(e)
            }
        }
    }

}
