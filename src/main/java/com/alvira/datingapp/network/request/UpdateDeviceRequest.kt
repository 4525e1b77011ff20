/*
 * Posts the device's details to /auth/updateDevice. Its parameters are filled by
 * RegisterDeviceRequest.populateCommonParams, and the answer is parsed as a Boolean.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.model.DeviceInfo
import com.alvira.datingapp.network.parsers.BooleanParser

class UpdateDeviceRequest(context: Context, client: DeviceInfo) : ApiRequest<Boolean>(context, "POST", "/auth/updateDevice", BooleanParser()) {

    init {
        RegisterDeviceRequest.populateCommonParams(context, client, this)
    }
}
