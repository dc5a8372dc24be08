package com.zalnevik.gradsgate.library.model.meeting

import com.google.gson.annotations.SerializedName

class MeetingsListMapper {

    /**
     * Read from JSON key data; null when the key is absent.
     */
    @SerializedName("data")
    val data: List<MeetingsModel>? = null

}
