/*
 * Gives repositories a shared app context, a way to run work on a fresh thread, and execute, which
 * sends an ApiRequest and relays its result, exception or error codes to an optional
 * ResultCallback.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.network.request.ApiRequest

abstract class BaseRepository(private val appContext: Context) {

    protected fun runInBackground(runnable: Runnable) {
        // Each call starts a new, unpooled thread that is never joined.
        Thread(runnable).start()
    }

    protected val context: Context
        get() = appContext

    // Passes the request outcome straight on to the optional result callback
    private class ForwardingCallback<T : Any?>(private val callback: ResultCallback<T>?) :
        ApiCallback<T> {
        override fun onSuccess(result: T) {
            callback?.postResult(result)
        }

        override fun onError(e: Exception?) {
            callback?.postException(e)
        }

        override fun onErrorCodes(errorCodes: List<Int>) {
            callback?.postErrorCodes(errorCodes)
        }
    }

    /**
     * Without a callback the request is still sent and its outcome is dropped.
     */
    protected fun <T : Any?> execute(req: ApiRequest<T>, callback: ResultCallback<T>? = null) {
        req.send(ForwardingCallback(callback))
    }
}
