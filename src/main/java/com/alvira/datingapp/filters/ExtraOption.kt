/*
 * Extra options that Gson serializes under the same string as their key. isActivateable is true
 * only for GHOST and ICEBREAKER.
 */
package com.alvira.datingapp.filters

import com.google.gson.annotations.SerializedName

enum class ExtraOption(val key: String) {

	@SerializedName("messages")
	MESSAGE("messages"),
	@SerializedName("kisses")
	KISS("kisses"),
	@SerializedName("presents")
	GIFT("presents"),
	@SerializedName("gif")
	GIF("gif"),
	@SerializedName("ghost")
	GHOST("ghost"),
	@SerializedName("icebreaker")
	ICEBREAKER("icebreaker")

	;

	fun isActivateable(): Boolean = this == GHOST || this == ICEBREAKER

}
