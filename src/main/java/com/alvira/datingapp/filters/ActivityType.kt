/*
 * Activity kinds that Gson reads and writes under their SerializedName strings. Paired variants
 * such as VISIT and GET_VISIT share one backendType, so that string alone does not tell them
 * apart.
 */
package com.alvira.datingapp.filters

import com.google.gson.annotations.SerializedName

enum class ActivityType(val backendType: String) {

	@SerializedName("NONE")
	NONE("none"),

	@SerializedName("VISITED")
	VISIT("profile"),
	@SerializedName("GET_VISIT")
	GET_VISIT("profile"),

	@SerializedName("LIKED")
	LIKE("like"),
	@SerializedName("GET_LIKED")
	GET_LIKE("like"),

	@SerializedName("DISLIKED")
	DISLIKE("dislike"),
	@SerializedName("GET_DISLIKED")
	GET_DISLIKE("dislike"),

	@SerializedName("MATCHED")
	MATCH("matched"),

	@SerializedName("BLOCKED")
	BLOCK("block"),
	@SerializedName("GET_BLOCKED")
	GET_BLOCKED("block"),

	@SerializedName("FAVORITED")
	FAVORITE("fav"),
	@SerializedName("SEND_FAVORITE")
	SEND_FAVORITE("fav"),

}
