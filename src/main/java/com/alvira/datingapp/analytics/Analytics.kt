/*
 * Sends app analytics to three places: the app's own server, Adjust, and Firebase for sign-ups.
 * Callers use trackEvent, trackPurchase or trackRegistration. trackEvent starts a background
 * thread that wraps the event in an EventLog and stores it through the track DAO. Once that buffer
 * is full, it uploads the whole batch with TrackEventsRequest. Purchases skip the plain Adjust
 * event in trackEvent and instead go through sendAdjustRevenue, which attaches price and order
 * details.
 */
package com.alvira.datingapp.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.alvira.datingapp.model.EventLog
import com.alvira.datingapp.model.Purchase2
import com.alvira.datingapp.model.User
import com.alvira.datingapp.filters.Gender
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.network.ApiCallback
import com.alvira.datingapp.network.request.TrackEventsRequest
import com.alvira.datingapp.storage.db.AppDatabase
import com.alvira.datingapp.util.DateHelpers
import com.google.firebase.analytics.FirebaseAnalytics

class Analytics {

    companion object {

        private fun storeEvent(context: Context, event: EventLog) {
            val dao = AppDatabase.getDatabase(context).getTrackDbDao()
            // Once enough events are buffered, upload them all; restore them if the upload fails
            if (dao.count() >= 9) {
                // With 9 rows already stored, the 9 buffered events plus this new one form a batch
                // of 10. The table is emptied before the request is sent.
                val events = ArrayList(dao.listAll())
                events.add(event)
                dao.clear()
                TrackEventsRequest(context, events).send(object : ApiCallback<Boolean> {
                    override fun onSuccess(result: Boolean) {}
                    override fun onError(e: Exception) {
                        dao.replaceAll(events)
                    }

                    override fun onErrorCodes(errorCodes: List<Int>) {}

                })
            } else {
                dao.add(event)
            }
        }

        private fun bufferEvent(context: Context, eventName: String, params: Array<out AnalyticsParam>) {
            val event = EventLog()
            event.logEvent(eventName, params)
            storeEvent(context, event)
        }

        fun trackEvent(context: Context?, event: AnalyticsEvent, vararg params: AnalyticsParam) {
            Thread {
                // A null context skips the own-server buffer but still lets the Adjust part run.
                if (context != null && !event.ownToken.isBlank()) {
                    bufferEvent(context, event.ownToken, params)
                }
                // PURCHASE is left out here because trackPurchase reports it to Adjust itself,
                // through sendAdjustRevenue with the same token. Events with a blank adjustToken,
                // such as APP_START, go only to the buffer.
                if (event != AnalyticsEvent.PURCHASE && !event.adjustToken.isBlank()) {
                    Adjust.trackEvent(AdjustEvent(event.adjustToken))
                }
            }.start()
        }

        /**
         * Builds one Adjust revenue event under the given token, with user id, a send-time
         * millisecond timestamp, store and SKU as partner parameters. orderId and transactionId
         * are added only when non-empty. With no current user, userId is passed as null.
         */
        private fun sendAdjustRevenue(activity: Activity, purchase: Purchase2, token: String?) {
            val user = UserRepository(activity).getCurrentUser()
            val userId = user?.userId
            val orderId = purchase.orderId

            val adjustEvent = AdjustEvent(token)
            adjustEvent.setRevenue(purchase.price, purchase.packageName)
            adjustEvent.addPartnerParameter("userId", userId)
            adjustEvent.addPartnerParameter("timestamp", System.currentTimeMillis().toString())
            adjustEvent.addPartnerParameter("type", purchase.store)
            adjustEvent.addPartnerParameter("sku", purchase.productId)
            if (!TextUtils.isEmpty(orderId)) {
                adjustEvent.addPartnerParameter("orderId", orderId)
            }
            if (!TextUtils.isEmpty(purchase.purchaseToken)) {
                adjustEvent.addPartnerParameter("transactionId", purchase.purchaseToken)
            }
            Adjust.trackEvent(adjustEvent)
        }

        /**
         * Runs on its own thread, and trackEvent starts yet another one, so the buffered buyCoins
         * event and the Adjust revenue events have no fixed order between them.
         */
        fun trackPurchase(activity: Activity, purchase: Purchase2) {
            Thread {

                trackEvent(
                    activity,
                    AnalyticsEvent.PURCHASE,
                    AnalyticsParam("salesId", purchase.productId)
                )

                sendAdjustRevenue(activity, purchase, AnalyticsEvent.PURCHASE.adjustToken)
                // The developer payload, when present, is reported as an additional Adjust event token
                if (!TextUtils.isEmpty(purchase.developerPayload)) {
                    sendAdjustRevenue(activity, purchase, purchase.developerPayload)
                }
                Analytics.notifyPurchase(activity, purchase)
            }.start()
        }

        private fun notifyPurchase(activity: Activity, purchase: Purchase2) {
        }

        fun trackRegistration(context: Context, user: User) {
            trackEvent(context, AnalyticsEvent.REGISTER)
            // The age check is inclusive: a male user aged exactly 35 also gets
            // REGISTER_MALE_OVER_35, which shares REGISTER's Adjust token, so Adjust receives that
            // token twice.
            if (DateHelpers.getAgeFromBirthDate(user.birthday) >= 35 && user.gender === Gender.MALE) {
                trackEvent(context, AnalyticsEvent.REGISTER_MALE_OVER_35)
            }
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "registration")
            bundle.putString("userId", user.userId)
            val firebaseAnalytics: FirebaseAnalytics? = FirebaseAnalytics.getInstance(context)
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle)
            }
        }
    }

}
