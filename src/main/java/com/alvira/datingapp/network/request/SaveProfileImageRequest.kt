/*
 * Uploads profile images as numbered file parts in list order, and StringListParser reads the
 * reply as a list of strings.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.network.parsers.StringListParser

class SaveProfileImageRequest(context: Context, images: ArrayList<String>) : ApiRequest<List<String>>(context, "POST", "/user/saveProfileImage", StringListParser()) {

    init {
        var i = 0
        val n = images.size
        while (i < n) {
            // The keys start at 1: images[0] becomes file1 and images[2] becomes file3.
            this.addFile("file" + (i + 1), images[i])
            i++
        }
    }
}
