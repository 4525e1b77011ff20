/*
 * Holds profile attributes from JSON, mostly integer codes defaulting to 0, with interests as
 * integers and languages as strings.
 */
package com.alvira.datingapp.model

import com.google.gson.annotations.SerializedName

class Profile {

    @SerializedName("height")
    var height = 0

    /**
     * Declared val, so only Gson's reflection sets it and Kotlin code cannot reassign it.
     */
    @SerializedName("relationship")
    val relationship = 0

    @SerializedName("figure")
    var figure = 0

    @SerializedName("childs")
    var childs = 0

    @SerializedName("smoker")
    var smoker = 0

    @SerializedName("alcoholic")
    var alcoholic = 0

    @SerializedName("qualification")
    var qualification = 0

    @SerializedName("occupation")
    var occupation = 0

    @SerializedName("gender")
    var gender = 0

    @SerializedName("aboutMe")
    var aboutMe: String? = ""

    @SerializedName("interests")
    var interests = ArrayList<Int>()

    @SerializedName("language")
    var language = ArrayList<String>()

}
