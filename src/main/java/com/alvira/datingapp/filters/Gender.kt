/*
 * In Gson, genders serialize as their numeric id strings. fromName matches constant names
 * case-insensitively, so "male" gives MALE, while "any" or any other name gives UNKNOWN, which
 * reuses the female placeholder image.
 */
package com.alvira.datingapp.filters

import androidx.annotation.DrawableRes
import com.appspartner.flirtme.R
import com.google.gson.annotations.SerializedName

enum class Gender(val id: Int, val key: String, @DrawableRes val defaultImageResId: Int) {

	@SerializedName("1")
	FEMALE(1, "female", R.mipmap.placeholder_user_female),
	@SerializedName("2")
	MALE(2, "male", R.mipmap.placeholder_user_male),
	@SerializedName("3")
	UNKNOWN(3, "any", R.mipmap.placeholder_user_female),
	;

	companion object {
		fun fromName(name: String) : Gender {
			return if (name.equals(FEMALE.name, true)) FEMALE
			else if (name.equals(MALE.name, true)) MALE
			else UNKNOWN
		}
	}

}
