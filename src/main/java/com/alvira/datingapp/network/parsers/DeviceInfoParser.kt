/*
 * Maps the content element onto DeviceInfo, creating a new Gson instance on each call.
 */
package com.alvira.datingapp.network.parsers

import com.alvira.datingapp.model.DeviceInfo
import com.google.gson.Gson
import com.google.gson.JsonElement

class DeviceInfoParser : BaseParser<DeviceInfo>() {
    override fun parse(data: JsonElement): DeviceInfo {
        return Gson().fromJson(data, DeviceInfo::class.java)
    }
}
