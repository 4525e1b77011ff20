/*
 * Gson-serialized placement choices, each read and written as its lowercase string value.
 */
package com.alvira.datingapp.views.screens

import com.google.gson.annotations.SerializedName

enum class Placement {
  @SerializedName(value = "hide")
  HIDE,
  @SerializedName(value = "top")
  TOP,

  @SerializedName(value = "bottom")
  BOTTOM,

  @SerializedName(value = "left")
  LEFT
}
