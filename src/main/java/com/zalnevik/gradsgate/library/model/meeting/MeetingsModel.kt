/*
 * Gson maps one meeting's id, email, mentor name and calendar flag into nullable strings. Equality
 * and hashing depend on id alone.
 */
package com.zalnevik.gradsgate.library.model.meeting

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MeetingsModel : Serializable {

    @SerializedName("ID")
    var id: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("mentor_name")
    var mentor_name: String? = null

    @SerializedName("is_calendar_connected")
    var is_calendar_connected: String? = null

    override fun equals(other: Any?): Boolean {
        // Only the id is compared, so two models whose ids are both null count as equal.
        if (other?.javaClass == MeetingsModel::class.java && (other as MeetingsModel).id == id) {
            return true
        }
        return super.equals(other)
    }

    override fun hashCode(): Int = id?.hashCode() ?: 0
}
