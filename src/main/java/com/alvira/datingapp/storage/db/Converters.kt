/*
 * Room type converters that store enums and string lists as text and read them back.
 */
package com.alvira.datingapp.storage.db

import androidx.room.TypeConverter
import com.alvira.datingapp.filters.ActivityType
import com.alvira.datingapp.filters.ExtraOption
import com.alvira.datingapp.filters.Gender
import com.alvira.datingapp.views.screens.Screen

class Converters {

    @TypeConverter
    fun genderToString(gender: Gender): String {
        return gender.toString()
    }

    @TypeConverter
    fun relationStateToString(state: ActivityType): String {
        return state.toString()
    }

    @TypeConverter
    fun notificationTypeToString(type: ExtraOption): String {
        return type.toString()
    }

    /**
     * Joins with commas, so [a, b] is stored as "a,b". An element that itself contains a comma
     * comes back as several elements.
     */
    @TypeConverter
    fun listToString(list: ArrayList<String>): String {
        return list.joinToString(",")
    }

    @TypeConverter
    fun targetToString(target: Screen): String {
        return target.toString()
    }

    /**
     * valueOf needs the exact constant name and throws IllegalArgumentException for any other
     * stored text. Reading back therefore relies on the matching toString converter having written
     * that name.
     */
    @TypeConverter
    fun stringToGender(gender: String): Gender {
       return Gender.valueOf(gender)
    }

    @TypeConverter
    fun stringToRelationState(state: String): ActivityType {
        return ActivityType.valueOf(state)
    }

    @TypeConverter
    fun stringToNotificationType(type: String): ExtraOption {
        return ExtraOption.valueOf(type)
    }

    @TypeConverter
    fun stringToList(list: String): ArrayList<String> {
        // A blank column gives an empty list, so an empty list stored as "" reads back empty,
        // while "a,b" splits back into [a, b].
        return if(list.isNotBlank()) ArrayList(list.split(",")) else ArrayList()
    }

    @TypeConverter
    fun stringToTarget(target: String): Screen {
        return Screen.valueOf(target)
    }
}
