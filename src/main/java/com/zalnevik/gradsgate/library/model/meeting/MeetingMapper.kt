/*
 * Gson fills data from the JSON "freeSlots" array; it stays null if absent.
 */
package com.zalnevik.gradsgate.library.model.meeting

import com.google.gson.annotations.SerializedName

class MeetingMapper {

    @SerializedName("freeSlots")
    val data: List<String>? = null

}
