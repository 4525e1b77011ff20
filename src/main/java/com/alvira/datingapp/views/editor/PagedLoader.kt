/*
 * Hands out users from a locally cached list in pages for subclasses to show. start enables the
 * loader and calls the subclass's showNext, which pulls users through takeNext. An empty cache
 * triggers a fetch of up to 30 top users, and when that fetch returns users, showNext is called
 * again. stop cancels posted runnables and calls reset.
 */
package com.alvira.datingapp.views.editor

import android.content.Context
import android.os.Handler
import com.alvira.datingapp.model.User
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserListRepository
import java.util.Collections

abstract class PagedLoader(private val context: Context) {
    /**
     * The handler is bound to the looper of the constructing thread, so runnables from postDelayed
     * run there and stop can drop them all.
     */
    private val handler = Handler()
    private val items: MutableList<User> = ArrayList()
    private val repository = UserListRepository(context)
    private var offset = 0
    private var stopped = true

    fun getContext(): Context {
        return context
    }

    val isLoading: Boolean
        get() = !stopped

    protected fun takeNext(count: Int): MutableList<User> {
        val list: MutableList<User> = ArrayList()
        // While stopped, an empty list is returned. Example: with 10 users, offset 8 and count 3,
        // 11 exceeds 10, so the remaining 2 are skipped, the list is shuffled and the first 3 are
        // returned.
        if (!stopped) {
            if (offset + count <= items.size) {
                var i = 0
                while (i < count) {
                    list.add(items[offset + i])
                    i++
                }
                offset += count
            } else if (items.size > 0) {
                // All items were handed out: start over in a new random order
                offset = 0
                Collections.shuffle(items)
                // Recursion ends because offset is 0 and items is non-empty; a count above
                // items.size hands out all items.
                return takeNext(Math.min(count, items.size))
            } else loadMore()
        }
        return list
    }

    private fun loadMore() {
        if (items.size == 0) {
            reset()
            repository.getTopUsers(items.size, 30, object : ResultCallback<List<User>>() {
                override fun onStart() {
                    stop()
                }

                override fun onFirstResult(data: List<User>) {
                    items.addAll(data)
                    if (items.size > 0) showNext()
                    else stop()
                }
            })
        }
    }

    protected fun postDelayed(r: Runnable, delay: Long) {
        handler.postDelayed(r, delay)
    }

    /**
     * Ignored when already running, so showNext runs once per start.
     */
    fun start() {
        if (stopped) {
            stopped = false
            showNext()
        }
    }

    fun stop() {
        if (!stopped) {
            stopped = true
            handler.removeCallbacksAndMessages(null)
            reset()
        }
    }

    protected abstract fun showNext()
    protected abstract fun reset()
}
