/*
 * Decides from stored counters whether to show a rating dialog.
 */
package com.alvira.datingapp.model

import android.content.Context
import com.alvira.datingapp.util.AdvertisingIdHelper
import com.google.gson.annotations.SerializedName

class RatingPrompt {

    @SerializedName("appStart")
    var appStart = 0

    @SerializedName("purchases")
    var purchases = 0

    @SerializedName("rating")
    var rating = 0

    @SerializedName("canShowDialog")
    var canShowDialog = true

    /**
     * Needs Play Services, canShowDialog and at least two purchases. When payment is set the
     * purchase count must be even, so 4 passes and 3 fails; otherwise appStart must be a multiple
     * of 5, so 10 passes.
     */
    fun shouldShowDialog(context: Context, payment: Boolean = false): Boolean {
        return if (!AdvertisingIdHelper.isPlayServicesAvailable(context) || !canShowDialog) {
            false
        } else purchases >= 2 && (payment && purchases % 2 == 0 || !payment && appStart % 5 == 0)
    }

}
