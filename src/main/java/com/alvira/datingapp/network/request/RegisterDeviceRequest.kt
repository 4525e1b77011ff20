/*
 * Registers the device with a GET whose parameters all come from populateCommonParams, and parses
 * the reply into a DeviceInfo. NewConnectRequest calls the same companion helper, so registration
 * and login send identical device fields. Any change to that helper affects both requests.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import android.text.TextUtils
import com.alvira.datingapp.model.DeviceInfo
import com.alvira.datingapp.network.parsers.DeviceInfoParser
import com.alvira.datingapp.util.CryptUtils
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.util.DensityUtils
import com.alvira.datingapp.util.DeviceUtils
import java.util.Locale

class RegisterDeviceRequest(context: Context, client: DeviceInfo) : ApiRequest<DeviceInfo>(context, "GET", "/auth/registerDevice", DeviceInfoParser(), false) {
    init {
        RegisterDeviceRequest.populateCommonParams(context, client, this)
    }

    companion object {

        // Adds the device and client parameters shared by registration and login requests.
        fun <T> populateCommonParams(context: Context, client: DeviceInfo, req: ApiRequest<T>) {
            // The fixed fields come first, and they always come from the device and its locale,
            // density and timezone, not from the client object.
            req.addString("deviceId", DeviceUtils.getAndroidId(context))
            req.addInt("osClient", 2)
            req.addInt("whitelabelId", 16)
            req.addString("versionApp", "g_" + 57)
            req.addString("locale", Locale.getDefault().language)
            req.addInt("pixelDensity", DensityUtils.getDensityDpi(context))
            req.addString("timezone", DateHelpers.getTimeZoneOffset())
            req.addInt("backendVersion", 13)
            req.addBoolean("isWebDownload", false)

            // TextUtils.isEmpty treats null and "" the same, so a missing client value leaves its
            // parameter out entirely rather than sending a blank one.
            if (!TextUtils.isEmpty(client.token)) {
                req.addString("registerId", client.token)
            }
            if (!TextUtils.isEmpty(client.gpsAdid)) {
                // The advertising id is MD5-hashed and then upper-cased before it is added, so
                // this helper never sends the raw gpsAdid.
                req.addString("gps_adid_upper_md5", CryptUtils.encryptMd5(client.gpsAdid).toUpperCase())
            }
            if (!TextUtils.isEmpty(client.adid)) {
                req.addString("adid", client.adid)
            }
            if (!TextUtils.isEmpty(client.trackerName)) {
                req.addString("trackerName", client.trackerName)
            }
        }
    }
}
