/*
 * Manages the signed-in user held in AppState. It reads the user, loads or refreshes it from the
 * server, and saves profile, images, filter and rating changes. Server replies pass through
 * saveUserLocally, which stores the user on a new thread and posts a UserEvent on the default
 * EventBus. Logout clears the stored user and every database table, then restarts at
 * SplashActivity in a cleared task.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.alvira.datingapp.analytics.Analytics
import com.alvira.datingapp.badge.event.FilterEvent
import com.alvira.datingapp.badge.event.UserEvent
import com.alvira.datingapp.model.SearchSettings
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.network.request.GetProfileRequest
import com.alvira.datingapp.network.request.LogoutRequest
import com.alvira.datingapp.network.request.NewConnectRequest
import com.alvira.datingapp.network.request.SaveProfileImageRequest
import com.alvira.datingapp.network.request.SaveProfileRequest
import com.alvira.datingapp.network.request.SetRatingRequest
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.storage.db.AppDatabase
import com.alvira.datingapp.views.SplashActivity
import com.facebook.login.LoginManager
import org.greenrobot.eventbus.EventBus

class UserRepository(context: Context) : BaseRepository(context) {

    /**
     * Returns null when no user is stored; otherwise sets online on the returned user before
     * handing it back.
     */
    fun getCurrentUser(): User? {
        val user = AppState.get(context).user
        user?.online = true

        return user
    }

    /**
     * A stored user is posted first, and with refreshOnline the server profile or error follows as
     * a second post. With only a hash from an older version, a user holding just that id is stored
     * and the callback gets only the fetched profile. With neither, it gets postException(null).
     */
    fun loadUser(callback: ResultCallback<User>, refreshOnline: Boolean = false) {
        runInBackground(Runnable {
            val currentUser = getCurrentUser()
            if (currentUser != null) {
                callback.postResult(currentUser)
                if (refreshOnline) {
                    fetchProfile(callback)
                }
            } else {
                val state = AppState.get(context)
                // Build a user from a hash stored by an older version
                if (!TextUtils.isEmpty(state.userHash)) {
                    state.user = User()
                    // Non-null because of the isEmpty check just above.
                    state.user!!.userId = state.userHash!!
                    state.userHash = null
                    state.save()
                    fetchProfile(callback)
                } else {
                    callback.postException(null)
                }
            }
        })
    }

    fun requestUser(req: NewConnectRequest, callback: ResultCallback<User>) {
        req.send(object : ApiCallback<User> {
            override fun onSuccess(result: User) {
                // Analytics counts only replies flagged as a new registration; every successful
                // user is still saved and passed on.
                if (result.registration) {
                    Analytics.trackRegistration(context, result)
                }

                saveUserLocally(result)
                callback.postResult(result)
            }

            override fun onError(e: Exception?) {
                callback.postException(e)
            }

            override fun onErrorCodes(errorCodes: List<Int>) {
                callback.postErrorCodes(errorCodes)
            }
        })
    }

    fun updateUser(user: User, callback: ResultCallback<User>?) {
        SaveProfileRequest(context, user).send(
            object : ApiCallback<User> {
                override fun onSuccess(result: User) {
                    saveUserLocally(result)
                    callback?.postResult(result)
                }

                override fun onError(e: Exception?) {
                    // On failure the local copy still becomes the unsent user, so local edits stay
                    // even when the server rejects them.
                    saveUserLocally(user)
                    callback?.postException(e)
                }

                override fun onErrorCodes(errorCodes: List<Int>) {
                    saveUserLocally(user)
                    callback?.postErrorCodes(errorCodes)
                }
            }
        )
    }

    fun fetchProfile(callback: ResultCallback<User>?) {
        GetProfileRequest(context).send(object : ApiCallback<User> {
            override fun onSuccess(result: User) {
                // Forced to online before saving, matching what getCurrentUser reports.
                result.online = true

                saveUserLocally(result)
                callback?.postResult(result)
            }

            override fun onError(e: Exception?) {
                callback?.postException(e)
            }

            override fun onErrorCodes(errorCodes: List<Int>) {
                callback?.postErrorCodes(errorCodes)
            }
        })
    }

    /**
     * Runs the request from a new thread. The returned list replaces the stored user's images as a
     * new ArrayList. With no stored user, nothing is saved but the result is still posted.
     */
    fun uploadImages(images: ArrayList<String>, callback: ResultCallback<List<String>>?) {
        runInBackground(Runnable {
            SaveProfileImageRequest(context, images).send(object :
                ApiCallback<List<String>> {
                override fun onSuccess(result: List<String>) {
                    val currentUser = getCurrentUser()
                    if (currentUser != null) {
                        currentUser.images = ArrayList(result)

                        saveUserLocally(currentUser)
                    }
                    callback?.postResult(result)
                }

                override fun onError(e: Exception?) {
                    callback?.postException(e)
                }

                override fun onErrorCodes(errorCodes: List<Int>) {
                    callback?.postErrorCodes(errorCodes)
                }
            })
        })
    }

    fun logout() {
        // Does nothing when no user is stored, so a second logout is harmless.
        if (getCurrentUser() == null) return

        // A failing Facebook logout is swallowed so local cleanup still runs.
        try {
            LoginManager.getInstance().logOut()
        } catch (e: Exception) {
        }

        AppState.get(context).clearUser()
        AppDatabase.getDatabase(context).clearAllTables()

        val openIntent = Intent(context, SplashActivity::class.java)
        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK drops the existing
        // activities so back cannot return to signed-in screens.
        openIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        openIntent.putExtra("isLogout", true)
        context.startActivity(openIntent)
    }

    fun saveFilter(filter: SearchSettings) {
        runInBackground(Runnable {
            val currentUser = getCurrentUser()
            if (currentUser != null) {
                currentUser.filter = filter

                // The save runs on its own thread, so FilterEvent can arrive before AppState is
                // saved and before the UserEvent.
                saveUserLocally(currentUser)
                // Posted after the filter is assigned, so listeners reading the user see it.
                EventBus.getDefault().post(FilterEvent(filter))
            }
        })
    }

    /**
     * Without a callback the rating is still sent and every outcome is ignored.
     */
    fun sendRating(rating: Int, callback: ResultCallback<Boolean?>? = null) {
        SetRatingRequest(context, rating).send(
            object : ApiCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    if (callback == null) return

                    callback.postResult(result)
                }

                override fun onError(e: Exception?) {
                    if (callback == null) return

                    callback.postException(e)
                }

                override fun onErrorCodes(errorCodes: List<Int>) {
                    if (callback == null) return

                    callback.postErrorCodes(errorCodes)
                }
            }
        )
    }

    /**
     * Each call uses its own thread, so two close saves and their UserEvents may finish in either
     * order.
     */
    fun saveUserLocally(user: User) {
        runInBackground(Runnable {
            val state = AppState.get(context)
            state.user = user
            state.save()
            EventBus.getDefault()
                .post(UserEvent(user))
        })
    }

    fun requestLogout() {
        // Local logout runs on success, exception and error codes alike, so the server's answer
        // never blocks signing out.
        LogoutRequest(context).send(object : ApiCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                logout()
            }

            override fun onError(e: Exception?) {
                logout()
            }

            override fun onErrorCodes(errorCodes: List<Int>) {
                logout()
            }
        })
    }
}
