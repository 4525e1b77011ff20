/*
 * Keeps the device info stored in AppState's client in step with the server. The public update
 * methods change client fields and save them, then call syncDevice or sendDeviceUpdate. syncDevice
 * sends a registration request while the client reports changes. sendDeviceUpdate sends the Adjust
 * id once a hash exists. The syncing flag lives in the companion object, so every instance shares
 * it, and while a registration is in flight further syncDevice calls return without sending.
 */
package com.alvira.datingapp.chat.repository

import android.content.Context
import android.text.TextUtils
import com.alvira.datingapp.model.DeviceInfo
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.network.request.UpdateDeviceRequest
import com.alvira.datingapp.network.request.RegisterDeviceRequest
import com.alvira.datingapp.state.AppState

class SyncRepository(context: Context) : BaseRepository(context) {

    /**
     * Each read looks AppState up again; nothing is cached here.
     */
    val client: DeviceInfo
        get() = AppState.get(context).client

    // Registers the device and repeats while changes remain, for at most 10 rounds
    private fun syncDevice(
        callback: ResultCallback<DeviceInfo>?,
        attempt: Int
    ) {
        val state = AppState.get(context)
        // Skips when another registration is in flight, nothing changed, or the attempt limit is
        // hit: a chain started at 0 sends rounds 0 to 9 and stops when attempt reaches 10.
        if (!syncing && state.client.isChanged && attempt < 10) {
            syncing = true
            // Captured before sending, so the sent flags set on success reflect whether a token
            // and GPS id existed when this request was built.
            val hasToken = !TextUtils.isEmpty(state.client.token)
            val hasGps = !TextUtils.isEmpty(state.client.gpsAdid)
            RegisterDeviceRequest(context, state.client).send(
                object : ApiCallback<DeviceInfo> {
                    override fun onSuccess(result: DeviceInfo) {
                        state.client.clientHash = result.clientHash
                        state.saveViewSettings(result.viewSettings, true)
                        if (hasToken) state.client.isTokenSend = true
                        if (hasGps) state.client.isGpsAdidSent = true
                        state.save()
                        callback?.postResult(result)
                        // Cleared before recursing; otherwise the next round would see syncing set
                        // and stop at once.
                        syncing = false
                        // Another round goes out only if the client still reports changes, and the
                        // same callback receives that round's result too.
                        syncDevice(callback, attempt + 1)
                        // Runs after the hash from this response is stored, since sendDeviceUpdate
                        // needs a non-empty hash.
                        sendDeviceUpdate()
                    }

                    override fun onError(e: Exception?) {
                        callback?.postException(e)
                        // Errors clear the flag without retrying; the next update call starts a
                        // fresh chain from attempt 0.
                        syncing = false
                    }

                    override fun onErrorCodes(errorCodes: List<Int>) {
                        callback?.postErrorCodes(errorCodes)
                        syncing = false
                    }
                }
            )
        }
    }

    /**
     * On success marks the Adjust id as sent; errors are ignored.
     */
    private class SyncCallback(private val appState: AppState) :
        ApiCallback<Boolean> {
        override fun onSuccess(result: Boolean) {
            appState.client.isAdidSent = true
            appState.save()
        }

        override fun onError(e: Exception?) {}

        override fun onErrorCodes(errorCodes: List<Int>) {}
    }

    private fun sendDeviceUpdate() {
        val state = AppState.get(context)
        // Only sent once the device has a hash and holds an Adjust id not yet sent.
        if (!TextUtils.isEmpty(state.client.clientHash) && state.client.needsAdid()) {
            // isAdidSent flips only in SyncCallback on success, so until a response arrives each
            // call sends the update again.
            UpdateDeviceRequest(context, state.client).send(SyncCallback(state))
        }
    }

    /**
     * Runs on a new thread. With a hash, the callback gets the stored client at once and any
     * pending sync runs without it. Without one, the callback waits for registration and gets the
     * server's DeviceInfo for each successful round, or the error; if syncDevice's guard skips the
     * request, this call posts nothing.
     */
    fun fetchDevice(callback: ResultCallback<DeviceInfo>) {
        runInBackground(Runnable {
            val state = AppState.get(context)
            // Move a hash stored by an older version into the client info
            if (TextUtils.isEmpty(state.client.clientHash) && !TextUtils.isEmpty(state.clientHash)) {
                // The isEmpty check above rules out null here.
                state.client.clientHash = state.clientHash!!
                state.clientHash = null
                state.save()
            }
            if (!TextUtils.isEmpty(state.client.clientHash)) {
                syncDevice(null, 0)
                sendDeviceUpdate()
                callback.postResult(state.client)
            } else {
                syncDevice(callback, 0)
            }
        })
    }

    fun clearToken() {
        // Runs on the caller's thread and sends nothing itself.
        val state = AppState.get(context)
        // Set to empty rather than null; fetchDevice then treats the device as unregistered.
        state.client.clientHash = ""
        state.save()
    }

    fun updateAdid(adid: String) {
        runInBackground(Runnable {
            val state = AppState.get(context)
            // Empty or unchanged ids are ignored; a new one is saved with isGpsAdidSent reset,
            // then syncDevice runs subject to its guard.
            if (!TextUtils.isEmpty(adid) && adid != state.client.gpsAdid) {
                state.client.gpsAdid = adid
                state.client.isGpsAdidSent = false
                state.save()
                syncDevice(null, 0)
            }
        })
    }

    fun updateToken(token: String, isHuawei: Boolean = false) {
        // Example: Huawei token "abc" with no stored token becomes "hwi:abc"; a Huawei token
        // arriving while a non-Huawei token is stored changes nothing; a non-Huawei token always
        // overwrites.
        if (!TextUtils.isEmpty(token)) {
            runInBackground(Runnable {
                val state = AppState.get(context)
                // Huawei tokens are stored with a "hwi:" prefix
                if (isHuawei && (TextUtils.isEmpty(state.client.token) || state.client.token.startsWith(
                        "hwi:"
                    ))
                ) {
                    state.client.token = "hwi:$token"
                    state.client.isTokenSend = false
                } else if (!isHuawei) {
                    state.client.token = token
                    state.client.isTokenSend = false
                }
                // When neither branch ran, isTokenSend keeps its old value, so a sync starts only
                // if the stored token was never sent.
                if (!state.client.isTokenSend) {
                    state.save()
                    syncDevice(null, 0)
                }
            })
        }
    }

    fun updateTracker(adid: String, trackerName: String) {
        runInBackground(Runnable {
            val state = AppState.get(context)
            // trackerName is updated only together with a new, non-empty adid.
            if (!TextUtils.isEmpty(adid) && adid != state.client.adid) {
                state.client.adid = adid
                state.client.trackerName = trackerName
                // A new tracker id has not been sent yet; SyncCallback marks it sent.
                state.client.isAdidSent = false
                state.save()
                // Without a hash this sends nothing; the update then goes out after the next
                // successful registration in syncDevice.
                sendDeviceUpdate()
            }
        })
    }

    companion object {
        /**
         * Process-wide, so syncs started from different instances still exclude one another.
         */
        private var syncing = false
    }
}
