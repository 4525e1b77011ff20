/*
 * Maps each about-me profile attribute to its icon, header and option list, and converts between a
 * Profile's stored codes and string keys. Option arrays hold entries of the form key|title.
 * getOptionMap parses those entries and caches them per type. getValuesFromProfile reads keys
 * through getKeysFromProfile and looks up their titles in that map. A key of "0" is dropped when
 * reading, and it is written when a single-value type is given no keys.
 */
package com.alvira.datingapp.filters

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.appspartner.flirtme.R
import com.alvira.datingapp.model.Profile
import java.util.TreeMap

/**
 * multiselect is true only for INTERESTS and LANGUAGES, and these are also the only types that
 * setToProfile lets stay empty.
 */
enum class AboutMeType(
	@DrawableRes val iconResId: Int,
	@StringRes val titleResId: Int,
	@ArrayRes val selectionResId: Int,
	val multiselect: Boolean

) {

	GENDER(R.drawable.male_female, R.string.profile_aboutme_header_gender, R.array.profile_aboutme_genders, false),
	INTERESTS(R.mipmap.interests, R.string.profile_aboutme_header_interests, R.array.profile_aboutme_interests, true),
	/**
	 * HEIGHT has no array resource; getSelectionArray generates its options, so its selectionResId
	 * of 0 is never read.
	 */
	HEIGHT(R.mipmap.height, R.string.profile_aboutme_header_height, 0, false),
	FIGURE(R.mipmap.figure, R.string.profile_aboutme_header_figure, R.array.profile_aboutme_figures, false),
	CHILDREN(R.mipmap.children, R.string.profile_aboutme_header_children, R.array.profile_aboutme_childrens, false),
	SMOKING(R.mipmap.smoker, R.string.profile_aboutme_header_smoking, R.array.profile_aboutme_smokings, false),
	ALCOHOL(R.mipmap.alcohol, R.string.profile_aboutme_header_alcohol, R.array.profile_aboutme_alcohols, false),
	QUALIFICATION(R.mipmap.qualification, R.string.profile_aboutme_header_qualification, R.array.profile_aboutme_qualifications, false),
	OCCUPATION(R.mipmap.occupation, R.string.profile_aboutme_header_occupation, R.array.profile_aboutme_occupations, false),
	LANGUAGES(R.mipmap.language, R.string.profile_aboutme_header_language, R.array.profile_aboutme_languages, true),
	;

	fun getKeysFromProfile(profile: Profile) : ArrayList<String> {
		val keys = when (this) {
			GENDER -> arrayListOf(profile.gender.toString())
			INTERESTS -> ArrayList(profile.interests.map { it.toString() })
			HEIGHT -> arrayListOf(profile.height.toString())
			FIGURE -> arrayListOf(profile.figure.toString())
			CHILDREN -> arrayListOf(profile.childs.toString())
			SMOKING -> arrayListOf(profile.smoker.toString())
			ALCOHOL -> arrayListOf(profile.alcoholic.toString())
			QUALIFICATION -> arrayListOf(profile.qualification.toString())
			OCCUPATION -> arrayListOf(profile.occupation.toString())
			LANGUAGES -> profile.language
		}
		// Removes the first "0", so a GENDER of 0 yields an empty list rather than a key with no
		// option entry.
		if (keys.indexOf("0") >= 0) {
			keys.remove("0")
		}
		return keys
	}

	fun setToProfile(profile: Profile,  keys: ArrayList<String>) {
		// Mutates the caller's list: an empty selection for a single-value type becomes ["0"], so
		// keys[0] below cannot fail and the field is reset to 0.
		if (keys.isEmpty() && this != INTERESTS && this != LANGUAGES) {
			keys.add("0")
		}
		when (this) {
			GENDER -> profile.gender = keys[0].toInt()
			// Every key must parse as an integer, or toInt throws NumberFormatException.
			INTERESTS -> profile.interests = ArrayList(keys.map { it.toInt() } )
			HEIGHT -> profile.height = keys[0].toInt()
			FIGURE -> profile.figure = keys[0].toInt()
			CHILDREN -> profile.childs = keys[0].toInt()
			SMOKING -> profile.smoker = keys[0].toInt()
			ALCOHOL -> profile.alcoholic = keys[0].toInt()
			QUALIFICATION -> profile.qualification = keys[0].toInt()
			OCCUPATION -> profile.occupation = keys[0].toInt()
			LANGUAGES -> profile.language = keys
		}
	}

	companion object {

		/**
		 * Parsed option maps are filled once per type and kept for the life of the process, so
		 * later calls ignore the context they are given.
		 */
		private val map = HashMap<AboutMeType, TreeMap<String, String>>()

		fun getOptionMap(context: Context, aboutMeType: AboutMeType) : TreeMap<String, String> {
			if (!AboutMeType.map.containsKey(aboutMeType)) {
				// Keys sort as strings, so "10" precedes "2"; height keys are all three digits and
				// stay in numeric order.
				val optionMap = TreeMap<String, String>()
				aboutMeType.getSelectionArray(context).forEach {
					// Splits at the first "|", so "3|Never" gives key "3" and title "Never";
					// entries without "|" are skipped.
					val index = it.indexOf("|")
					if (index > -1) {
						val key = it.substring(0, index)
						val title = it.substring(index + 1)
						optionMap[key] = title
					}
				}
				AboutMeType.map[aboutMeType] = optionMap
			}
			return AboutMeType.map[aboutMeType]!!
		}

	}

	fun getValuesFromProfile(context: Context, profile: Profile) : ArrayList<String> {
		val values = ArrayList<String>()
		val optionKeys = getKeysFromProfile(profile)
		val optionMap = getOptionMap(context, this)
		// Values follow the profile's key order, and keys that have no option entry are dropped
		// silently.
		optionKeys.forEach {
			if (optionMap.containsKey(it)) {
				val value = optionMap[it]
				values.add(value!!)
			}
		}
		return values
	}

	fun getSelectionArray(context: Context) : Array<String> {
		return if (this == HEIGHT) {
			// Holds 121 slots, one per centimetre from 100 to 220, with each value stored at index
			// h - 100.
			Array(121) { i -> "" }.apply {
				for (h in 100..220) {
					val key = h.toString()
					// For example, 175 becomes "175|1.75 m"; the decimal separator follows the
					// default locale.
					val label = String.format("%.2f", h.toFloat() / 100.0)
					set(h - 100, "$key|$label m")
				}
			}
		} else {
			context.resources.getStringArray(selectionResId)
		}
	}

	fun getTitle(context: Context) : String {
		return context.getString(titleResId)
	}

}
