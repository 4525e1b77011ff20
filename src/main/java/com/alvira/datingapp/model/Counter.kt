/*
 * Holds an integer count under an integer id, read from the JSON keys id and count.
 */
package com.alvira.datingapp.model

import com.google.gson.annotations.SerializedName

class Counter {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("count")
    var count: Int = 0
}
